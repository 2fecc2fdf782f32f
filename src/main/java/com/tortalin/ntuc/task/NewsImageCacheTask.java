package com.tortalin.ntuc.task;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.tortalin.ntuc.util.FunctionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;

/**
 * Caches the picture of a news article in a file named by its cache id (downloaded once)
 * and gives back image_path (file uri), image_width and image_height, the size sampled down
 * towards reqWidth x reqHeight. The result is null when the picture could not be had.
 */
public class NewsImageCacheTask extends AsyncTask<String, Integer, Hashtable<String, String>> {
	private static final int MAX_BUFFER_SIZE = 1024;
	private Context mContext;
	protected String cacheid;
	private int reqWidth = 0;
	private int reqHeight = 0;

	public NewsImageCacheTask(Context context, String url, String taskId) {
		mContext = context;
		cacheid = taskId;
	}

	public String getID() {
		return cacheid;
	}

	public void setReqWidth(int reqWidth) {
		this.reqWidth = reqWidth;
	}

	public void setReqHeight(int reqHeight) {
		this.reqHeight = reqHeight;
	}

	@Override
	protected Hashtable<String, String> doInBackground(String... params) {
		String url = params[0];
		// cacheid names the file, so the same id always maps to the same cache entry.
		File imageFile = new File(FunctionUtil.getResouceCacheFolder(mContext), cacheid);

		// A cached file skips the download entirely.
		if (!imageFile.exists() && !download(url, imageFile)) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imageFile.getPath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			// Deleting the file lets the next run download again instead of failing on the same
			// file.
			imageFile.delete(); // not a picture
			return null;
		}

		// Only the reported size is reduced. The file itself stays at full size.
		int sampleSize = calculateInSampleSize(options.outWidth, options.outHeight);
		Hashtable<String, String> result = new Hashtable<String, String>();
		result.put("image_path", Uri.fromFile(imageFile).toString());
		// Integer division, so 1600x1200 with sample size 4 is reported as 400x300.
		result.put("image_width", Integer.toString(options.outWidth / sampleSize));
		result.put("image_height", Integer.toString(options.outHeight / sampleSize));
		return result;
	}

	private int calculateInSampleSize(int width, int height) {
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles while both halved sides stay at or above the request. A zero request keeps
			// 1.
			while ((width / (sampleSize * 2)) >= reqWidth && (height / (sampleSize * 2)) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	private boolean download(String url, File imageFile) {
		// Writing to .tmp beside the target means a half-written file never carries the cache id's
		// name.
		File tempFile = new File(imageFile.getPath() + ".tmp");
		HttpURLConnection c = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			c = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = c.getInputStream();
			os = new FileOutputStream(tempFile);
			byte[] buffer = new byte[MAX_BUFFER_SIZE];
			int readLength;
			while ((readLength = is.read(buffer)) != -1) {
				// A cancelled task stops between chunks, and the finally removes the partial temp
				// file.
				if (isCancelled()) {
					return false;
				}
				os.write(buffer, 0, readLength);
			}
			os.close();
			os = null;
			// A failed rename reports failure, and the temp file is then deleted.
			return tempFile.renameTo(imageFile);
		} catch (Exception e) {
			Log.d("NewsImageCacheTask", e.toString());
			return false;
		} finally {
			try {
				if (os != null)
					os.close();
				if (is != null)
					is.close();
			} catch (Exception e) {
			}
			if (c != null)
				c.disconnect();
			tempFile.delete();
		}
	}
}
