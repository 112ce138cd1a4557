/*
 * Builds a request with operation Noop and no further content.
 */
package com.sina.free.sm.pro.update.request;

public class NoopRequest extends XmlRequest {

    public NoopRequest() {
        super();
        addRequest();
        setOperation("Noop");
    }

}
