/*
 * Makes skip keep calling the wrapped stream's skip and fall back to reading one byte at a time,
 * until n bytes are passed or the stream ends.
 */
package com.brilara.tcgutils.model;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream for bitmap decoding whose skip keeps going until the requested bytes are skipped
 * or the end of the stream is reached, as a single skip of the wrapped stream may skip less.
 */
public class FlushedInputStream extends FilterInputStream {

	public FlushedInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public long skip(long n) throws IOException {
		// For n of zero or less the loop never runs and 0 is returned.
		long totalBytesSkipped = 0L;
		// Example for n = 10: an inner skip of 4, then 0 with one byte still readable, then 5,
		// gives totals of 4, 5 and 10.
		while (totalBytesSkipped < n) {
			long bytesSkipped = in.skip(n - totalBytesSkipped);
			if (bytesSkipped == 0L) {
				// Nothing skipped: read one byte to tell a slow stream from its end
				if (read() < 0) {
					// At the end of the stream the total so far is returned, which may be less
					// than n.
					break;
				}
				bytesSkipped = 1;
			}
			totalBytesSkipped += bytesSkipped;
		}
		return totalBytesSkipped;
	}
}
