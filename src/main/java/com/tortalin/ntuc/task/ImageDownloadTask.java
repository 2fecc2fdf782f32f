/*
 * Fetches an image from the URL passed to execute and decodes it into a Bitmap, returning null on
 * cancellation, on error or when the body is too long. Spaces in the URL become %20 before it is
 * parsed. When the server states a length, the body is gathered in memory and checked against that
 * length before decoding; otherwise the stream is decoded directly. Cancellation is checked before
 * connecting and after each read, through both mInterrupt, which onCancelled sets, and
 * isCancelled.
 */
package com.tortalin.ntuc.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class ImageDownloadTask extends AsyncTask<String, Integer, Bitmap>{
	protected boolean mInterrupt = false;
	@Override
	protected Bitmap doInBackground(String... params) {
		return getBitmap(params[0]);
	}
	
	private Bitmap getBitmap(String URL) {
		Bitmap bitmap = null;
		bitmap = getimagebyBit(URL);
		return bitmap;
	}
		
	@Override
	protected synchronized void onCancelled() {
		super.onCancelled();
		mInterrupt = true;
	}
	
	private Bitmap getimagebyBit(String urlstring) {
		InputStream inStream = null;
		Bitmap imageBitmap = null;
		HttpURLConnection imageConnection = null;
			try {
				String nurl = urlstring.replace(" ", "%20");
				URL imageUrl = new URL(nurl);
				if (mInterrupt || this.isCancelled()) {
					return null;
				}
				
				imageConnection = (HttpURLConnection) imageUrl.openConnection();
				imageConnection.setConnectTimeout(10000);
				imageConnection.setReadTimeout(10000);
				imageConnection.setDoInput(true);
				imageConnection.connect();
				inStream = imageConnection.getInputStream();
				int length = imageConnection.getContentLength();
				if (length != -1) {
					ByteArrayOutputStream imgStream = new ByteArrayOutputStream();
					byte[] temp = new byte[512];
					int readLen = 0;
					long desPos = 0;
					while ((readLen = inStream.read(temp)) > 0) {
						if (mInterrupt || this.isCancelled()) {
							return null;
						}
						// A body longer than the stated length is rejected: with length 1000, two
						// 512-byte reads reach 1024 and return null.
						if (desPos + readLen > length) {
							return null;
						}
						imgStream.write(temp, 0, readLen);
						desPos += readLen;
					}
					if (mInterrupt || this.isCancelled()) {
						return null;
					}
					// imgData is sized from the stated length, so the copy below fits only because
					// the check in the loop keeps received from being longer.
					byte[] imgData = new byte[length];
					byte[] received = imgStream.toByteArray();
					System.arraycopy(received, 0, imgData, 0, received.length);
					imageBitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
				} else {
					// no length given (sent in chunks): read the picture to the stream's end
					imageBitmap = BitmapFactory.decodeStream(inStream);
				}
				return imageBitmap;

			} catch (Exception e) {
				// Any exception leaves imageBitmap null, so the method returns null after the
				// finally block.
				try {
					if (inStream != null) {
						inStream.close();
					}
				} catch (Exception ef) {
				}
			} finally {
				
				try {
					if (inStream != null) {
						inStream.close();
					}
				} catch (Exception e) {
				}

				if (imageConnection != null) {
					imageConnection.disconnect();
				}
			}
			return imageBitmap;
	}
}
