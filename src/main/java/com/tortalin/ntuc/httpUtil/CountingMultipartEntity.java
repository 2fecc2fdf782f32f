/*
 * Builds a multipart HTTP body that reports upload progress and can be cancelled mid-send. writeTo
 * wraps the destination in a CountingOutputStream. Its writes pass bytes through, add them to a
 * running total and hand that total to the listener. interrupt() may be called from another
 * thread, and the next write then throws IOException("Interrupt!"). clearInterrupt() must be
 * called before the entity is sent again.
 */
package com.tortalin.ntuc.httpUtil;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CountingMultipartEntity extends MultipartEntity {
	private final ProgressListener listener;

	/**
	 * Receives the cumulative byte count, not the chunk size: writes of 4096 then 100 bytes report
	 * 4096 then 4196.
	 */
	public interface ProgressListener {
		void transferred(long num);
	}

	public class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
		}

		/**
		 * Overriding this passes a whole chunk to out in one call and counts it once.
		 * FilterOutputStream's default would split it into single-byte writes.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			if(mInterrupt){
				throw new IOException("Interrupt!");
			}
			out.write(b, off, len);
			this.transferred += len;
			this.listener.transferred(this.transferred);
		}

		public void write(int b) throws IOException {
			if(mInterrupt){
				throw new IOException("Interrupt!");
			}
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}

	public CountingMultipartEntity(final ProgressListener listener) {
		super();
		this.listener = listener;
	}

	public CountingMultipartEntity(final HttpMultipartMode mode,
			final ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	public CountingMultipartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			final ProgressListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}
	
	/**
	 * volatile so that a flag set on another thread is seen by the writing thread.
	 */
	private volatile boolean mInterrupt = false;
	public void interrupt(){
		mInterrupt = true;
	}
	public void clearInterrupt(){
		mInterrupt = false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// A fresh stream is made on each call, so each send counts from zero.
		super.writeTo(new CountingOutputStream(outstream, this.listener));
	}
}
