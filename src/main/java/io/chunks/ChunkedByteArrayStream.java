package io.chunks;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Output stream that stores bytes in a list of fixed 1024-byte arrays instead of one growing
 * array, so growth never copies bytes already written. Writes and toByteArray are synchronized on
 * this.
 */
public class ChunkedByteArrayStream extends OutputStream {
	/**
	 * Default buffer size
	 */
	private final static int DEFAULT_BUFFER_SIZE = 1024;

	/**
	 * An empty array 
	 */
	private static final byte[] EMPTY_BYTES = new byte[0];

    private int bufferIndex;

    /**
     * Offset of the current buffer. (number of bytes)
     */
    private int baseOffset;

	/**
	 * current buffer
	 */
	private byte [] currentBuffer;

	/**
	 * The number of bytes written
	 */
	private int count;
	
	/**
	 * Bytes array buffer
	 */
	private List buffers = new ArrayList();
	
	/**
	 * Create a new byte array output stream.
	 */
	public ChunkedByteArrayStream() {
		this(DEFAULT_BUFFER_SIZE);
	}
	
	/**
	 * Create a new byte array output stream. Buffers are always allocated
	 * in chunks of 1024 bytes; the size is only validated.
	 * 
	 * @param size the requested initial size
	 * @exception IllegalArgumentException if size is negative
	 */
	public ChunkedByteArrayStream(final int size) {
		if (size < 0) {
			throw new IllegalArgumentException("Negative initial size: " + size);
		}
		// The first chunk is allocated here, so write never sees a null currentBuffer.
		allocateBuffer(size);
	}
	
	private byte[] getBuffer(int index) {
		return (byte[])buffers.get(index);
	}
	
	/**
     * Makes a new buffer available either by allocating
     * a new one or re-cycling an existing one.
     *
     * @param newcount the total number of bytes required
     */
    private void allocateBuffer(final int newcount)
    {
        // Recycling old buffer or create a new one
        if (bufferIndex < buffers.size() - 1)
        {
            //Recycling old buffer
            baseOffset += currentBuffer.length;
            bufferIndex++;
            currentBuffer = getBuffer(bufferIndex);
        }
        else
        {
            // Create a new buffer of fixed size
            if (currentBuffer == null)
            {
                baseOffset = 0;
            }
            else
            {
                Math.max(
                    currentBuffer.length << 1,
                    newcount - baseOffset);
                // baseOffset grows by the full length of the previous chunk, which is full
                // whenever a new one is needed.
                baseOffset += currentBuffer.length;
            }

            bufferIndex++;
            // Chunks are always 1024 bytes, whatever newcount asks for.
            currentBuffer = new byte[DEFAULT_BUFFER_SIZE];
            buffers.add(currentBuffer);
        }
    }

	
	/**
	 * Create the whole contents of this buffer as a byte array.
	 * 
	 * @return buffer
	 */
	public synchronized byte[] toByteArray() {
		int remaining=count;
		int pos = 0;
		byte[] buf = null;
		// Zero bytes written returns the shared empty array, not a new one.
		if (remaining != 0){
			buf = new byte[count];
			for (int i = 0; i < buffers.size(); i++){
				byte[] subbuf = getBuffer(i);
				// Only the last chunk is partly filled, so copy no more than the bytes still owed.
				int c = Math.min(subbuf.length, remaining);
				System.arraycopy(subbuf, 0, buf, pos, c);
				pos += c;
				remaining -= c;
				if (remaining == 0){
					break;
				}
			}
		}else{
			buf = EMPTY_BYTES;
		}
		return buf;
	}
	
	/**
	 * Closing a <code>ChunkedByteArrayStream</code> has no effect.
	 */
	@Override
	public void close() {
		// Nothing to do
	}
	
	
	/**
     * Returns the contents of the buffer as a String, decoded with the
     * platform's default character encoding.
     */
    @Override
    public String toString()
    {
        return new String(toByteArray());
    }
    
	/* (non-Javadoc)
	 * @see java.io.OutputStream#write(int)
	 */
	@Override
	public synchronized void write(int b) {
		// Position inside the current chunk. baseOffset is the total length of earlier chunks,
		// e.g. count 2050 with baseOffset 2048 gives position 2.
		int inBufferPos = count - baseOffset;
        // When the chunk is full, a new one is opened before writing, so a byte never lands past
        // its end.
        if (inBufferPos == currentBuffer.length)
        {
            allocateBuffer(count + 1);
            inBufferPos = 0;
        }
        currentBuffer[inBufferPos] = (byte) b;
        count++;
	}

	@Override
	public void write(byte[] b, int off, int len) {
		// off + len < 0 catches int overflow of the sum.
		if ((off < 0) || (off > b.length) || (len < 0) ||
                (off + len > b.length) || (off + len < 0)) {
            throw new IndexOutOfBoundsException();
        } else if (len == 0) {
            return;
        }
		synchronized (this){
		    int newcount = count + len;
		    int remaining = len;
		    int inBufferPos = count - baseOffset;
		    while (remaining > 0)
		    {
		        int part = Math.min(remaining, currentBuffer.length - inBufferPos);
		        // The source index skips bytes already copied. For example, 1500 bytes into an
		        // empty chunk copy 1024 from off, then 476 from off + 1024 into a new chunk.
		        System.arraycopy(b, off + len - remaining, currentBuffer, inBufferPos, part);
		        remaining -= part;
		        // A chunk is opened only while bytes remain. A write that exactly fills a chunk
		        // leaves it full, and the next write opens one.
		        if (remaining > 0)
		        {
		            allocateBuffer(newcount);
		            inBufferPos = 0;
		        }
		    }
		    // count is set once, after all copies and still inside the lock.
		    count = newcount;
		}
	}
}
