package lib.shared.io.util;

import io.chunks.ChunkedByteArrayStream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {

	/**
	 * Reads the stream to its end; the stream is left open.
	 */
	public static byte[] toByteArray(InputStream input) throws IOException {
		ChunkedByteArrayStream output = new ChunkedByteArrayStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = input.read(buffer)) != -1) {
			output.write(buffer, 0, n);
		}
		return output.toByteArray();
	}
}
