package com.sina.free.sm.pro.g;

import com.sina.free.sm.pro.f.ProtocolException;
import com.sina.free.sm.pro.response.BaseResponse;

public abstract class BaseRequest {
	protected String tag = getClass().getName();

	/**
	 * Creates response handler(parser)
	 * for given instance of the Request 
	 * Should be implemented by each Request
	 * @return - ready to use response parser
	 */
	protected abstract BaseResponse createResponse();

    /**
     * A non-null error is rethrown, ending execute before the result is returned.
     */
    protected void checkResult(BaseResponse result) {
		ProtocolException error = result.getError();
		if (error != null) {
			// sneakyThrow never returns; the throw only satisfies the compiler.
			throw sneakyThrow(error);
		}		
	}

    /**
     * Executes this request. 
     * Base logic is to create a parser and
     * parse the response.
     * Should not be implemented by any Request
     */
	public BaseResponse execute() {
		final BaseResponse result = createResponse();
		checkResult(result);
		return result;
	}

    /**
     * The cast to T is erased, so a checked exception escapes without a throws clause; callers of
     * execute must still expect ProtocolException.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

}
