/*
 * InputStream that decompresses deflate data from a source stream through a JZlib ZStream,
 * refilling a 512-byte input buffer whenever the inflater has used it up. read(byte[], int, int)
 * does the work; the single-byte read and skip go through it, and close closes only the source.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jzlib.JZlib;
import com.jcraft.jzlib.ZStream;

public final class InflateStream extends InputStream {

	private ZStream zstream;

	private int available;

	private byte[] inBuffer;

	private byte[] singleByte;

	private boolean started;

	private boolean eof;

	private InputStream source;

	private int bufferSize;

	public InflateStream(InputStream inputStream, boolean nowrap) {
		this.zstream = new ZStream();
		this.bufferSize = 512;
		this.available = 0;
		this.inBuffer = new byte[this.bufferSize];
		this.singleByte = new byte[1];

		this.source = inputStream;

		// zlib wrapper, or raw deflate data with nowrap
		this.zstream.inflateInit(nowrap);

		this.started = false;

		// The inflater reads straight from inBuffer, and avail_in 0 makes the first read fetch
		// from the source.
		this.zstream.next_in = this.inBuffer;
		this.zstream.next_in_index = 0;
		this.zstream.avail_in = 0;
	}

	public final int read() throws IOException {
		if (read(this.singleByte, 0, 1) == -1) {
			return -1;
		}

		// Masking turns the signed byte into 0..255, so a byte of all ones is not mistaken for the
		// end-of-stream value -1.
		return this.singleByte[0] & 255;
	}

	public final int read(byte[] buffer, int start, int length)
			throws IOException {
		int status = 0;
		if (length == 0)
			return 0;

		// Output goes straight into the caller's array, and avail_out counts down as bytes are
		// produced.
		this.zstream.next_out = buffer;
		this.zstream.next_out_index = start;
		this.zstream.avail_out = length;
		// Loops while nothing has been produced and zlib reports progress, so a call returns as
		// soon as at least one byte is available.
		do {
			// Refills only when the previous chunk is fully used and the source has not yet
			// reported end of input.
			if ((this.zstream.avail_in == 0) && (!this.eof)) {
				this.zstream.next_in_index = 0;

				this.zstream.avail_in = this.source.read(this.inBuffer, 0,
						this.bufferSize);

				if (this.zstream.avail_in == -1) {
					this.zstream.avail_in = 0;
					this.eof = true;
				}

			}

			status = this.zstream.inflate(JZlib.Z_NO_FLUSH);

			// At source end, a buffer error with no progress possible is reported as end of stream
			// (-1) rather than as an exception.
			if ((this.eof) && (status == JZlib.Z_BUF_ERROR)) {
				return -1;
			}

			if ((status != JZlib.Z_OK) && (status != JZlib.Z_STREAM_END)) {
				throw new StreamException(new StringBuffer(
						String.valueOf("in")).append("flating: ").append(
						this.zstream.msg).toString());
			}

			// End of input with nothing produced on this call returns -1; partial output is
			// returned first, and -1 comes on the next call.
			if (((this.eof) || (status == JZlib.Z_STREAM_END)) && (this.zstream.avail_out == length)) {
				return -1;
			}
		} while ((this.zstream.avail_out == length) && (status == JZlib.Z_OK));

		return length - this.zstream.avail_out;
	}

	/**
	 * Reads at most 512 bytes per call, so the result can be below numBytes before end of stream;
	 * end of stream gives 0.
	 */
	public final long skip(long numBytes) throws IOException {
		int count = 512;

		if (numBytes <= 0) {
			return 0;
		}

		if (numBytes < 512) {
			count = (int) numBytes;
		}

		byte[] skipBuffer = new byte[count];

		int skipped = read(skipBuffer);

		return skipped < 0 ? 0 : skipped;
	}

	public final void close() throws IOException {
		this.source.close();
	}

}
