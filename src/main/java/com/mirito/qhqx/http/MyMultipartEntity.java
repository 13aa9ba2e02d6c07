/*
 * Multipart entity that reports upload progress: writeTo wraps the destination in FilterOutput,
 * which counts bytes as the parent entity writes them and passes the running total to the
 * listener.
 */
package com.mirito.qhqx.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

@SuppressWarnings("deprecation")
public class MyMultipartEntity extends MultipartEntity {

	TransferListener listener;

	public MyMultipartEntity(TransferListener listener) {
		super();
		this.listener = listener;
	}

	public MyMultipartEntity(final HttpMultipartMode mode,
			final String boundary, final Charset charset,
			TransferListener listener) {
		super(mode, boundary, charset);
		this.listener = listener;
	}

	public MyMultipartEntity(final HttpMultipartMode mode,
			TransferListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		super.writeTo(new FilterOutput(outstream, this.listener));
	}

	public static interface TransferListener {
		void transferred(int num);
	}

	public static class FilterOutput extends FilterOutputStream {

		private final TransferListener listener;
		private int transferred = 0;
		private int tempTransferred = 0;

		public FilterOutput(final OutputStream out,
				final TransferListener listener) {
			super(out);
			this.listener = listener;
		}

		/**
		 * Writes straight to out instead of calling super, because FilterOutputStream's block
		 * write forwards each byte to write(int), which would count it a second time. Progress is
		 * reported after every block.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			if (this.listener != null) {
				this.listener.transferred(this.transferred);
			}
		}

		public void write(int b) throws IOException {
			super.write(b);
			this.transferred++;

			// Single-byte writes call the listener once per 1024 bytes, but the total passed is
			// still the full count.
			this.tempTransferred++;
			if (this.listener != null && this.tempTransferred >= 1024) {
				this.listener.transferred(this.transferred);
				this.tempTransferred = 0;
			}
		}
	}
}
