/*
 * Downloads a URL into the app's resource cache folder, using the cache id as the file name, and
 * reports progress and the end result through the subclass's abstract callbacks. A file already
 * present counts as done, with no network access. Bytes go to a .part file that is renamed into
 * place only after a complete read. Progress is published in steps of 20 percent, and
 * onPostExecute then calls update with 100 and a view intent, or calls notifyFailUpload.
 * notifyFailUpload is also called from doInBackground, off the main thread.
 */
package com.tortalin.ntuc.task;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.tortalin.ntuc.util.FunctionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class FileDownloadTask extends AsyncTask<Void, Integer, Boolean> {
	private static final int MAX_BUFFER_SIZE = 1024;
	/**
	 * Set by cancelself and checked after each read, so the loop stops at the next chunk.
	 */
	private boolean mInterrupt = false;
	private String mId;
	private File mData = null;
	private File mTargetFolder;
	private Context mContext;
	private String mUrl;
	public static final int DOWNLOADING = 0;
	public static final int COMPLETE = 1;
	public static final int STOPPED = 2;
	public static final int F_EXIST = 10;
	private int taskid;
	public static final String TAG = "DownloadRemoteSourceFileTask";
	private String mimeType;
	/**
	 * Last percent published; starting at -1 lets 0 be published once.
	 */
	private int tempProgress = -1;
	
	public String getcacheid() {
		return mId;
	}
	
	/**
	 * Because cancel is also called, AsyncTask skips onPostExecute, so the subclass then hears
	 * only what doInBackground itself reports.
	 */
	public void cancelself() {
		mInterrupt = true;
		cancel(true);
	}
	
	public int getTaskID() {
		return taskid;
	}
	
	public FileDownloadTask(final Context context, final String url,
			final String cacheId , int taskid, String mimeType) {
		mContext = context;
		mUrl = url;
		mId = cacheId;
		mTargetFolder = FunctionUtil.getResouceCacheFolder(context);
		this.taskid = taskid;
		this.mimeType = mimeType;
	}

	protected abstract void notifyFailUpload(String mid, int taskid);

	protected abstract void OpenFile(String mid, int taskid, int F_STATUS,
			Intent intent);

	protected abstract void update(final String id, int progress, int taskid,
			Intent intent);

	@Override
	protected Boolean doInBackground(Void... ph) {
		InputStream is = null;
		OutputStream os = null;
		File part = null;
		HttpURLConnection c = null;
		try {
			if (mUrl == null) {
				Log.e("DownloadFileTask", "Download failure (empty url) from "
						+ mContext.getClass().getName());

				notifyFailUpload(mId, taskid);

				return false;

			}

			mData = new File(mTargetFolder, mId);

			if (mData.exists()) {
				// exist: told in onPostExecute
				return true;
			}
			
			c = (HttpURLConnection) new URL(mUrl).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			c.connect();
			
			// This is -1 when the server gives no length; percent then stays negative, never
			// passes the check below, and no progress is published before the end.
			double downloadLength = c.getContentLength();
			double downloadSize = 0;
			is = c.getInputStream();
			
			// into a file of its own until the whole download is in, so a broken one is never taken for it
			part = new File(mTargetFolder, mId + ".part");
			os = new FileOutputStream(part);
			int readLength;
			boolean end = false;
			while (!end) {
				byte[] buffer;

				// a full buffer also when the length is unknown (-1) or all in, so the read can give -1
				if ((downloadLength - downloadSize) > MAX_BUFFER_SIZE || downloadLength <= downloadSize) {
					buffer = new byte[MAX_BUFFER_SIZE];
				} else {
					// Sized to the bytes left: with 2500 bytes announced, the reads ask for 1024,
					// 1024 and then 452.
					buffer = new byte[(int) (downloadLength - downloadSize)];
				}
				readLength = is.read(buffer);
				if(readLength == -1){
					// With a known length, an end of stream before all bytes arrive is a failed
					// download; with length -1 this check always holds and ends the loop.
					if(downloadSize >= downloadLength){
						break;
					}else{
						notifyFailUpload(mId, taskid);
						return false;
					}
				}
				
				if (mInterrupt) {
					notifyFailUpload(mId, taskid);
					return false;
				}
				os.write(buffer, 0, readLength);
				downloadSize += readLength;
				int percent = (int) ((downloadSize / downloadLength) * 100);
				// Only multiples of 20 above the last one are sent: 2500 bytes in reads of 1024
				// give 40, then 81 is skipped, then 100.
				if ((percent % 20 == 0) && (percent > tempProgress)) {
					tempProgress = percent;
					Log.d("show progress", Integer.toString(percent));
					publishProgress(percent);
				}

			}
			c.disconnect();
			os.close();
			if (!part.renameTo(mData))
				throw new IOException("cannot keep " + mData);
			// download complete: told in onPostExecute
			return true;
		} catch (Exception e) {
			notifyFailUpload(mId, taskid);
			Log.d("DownloadFileTask", e.toString());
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
			// After a successful rename the part file is gone and this does nothing; after a
			// failure it removes the partial data.
			if (part != null)
				part.delete();
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// on the main thread after the progress updates, so a late one cannot replace it
		if (result)
			update(mId, 100, taskid, getDoneIntent());
		else
			notifyFailUpload(mId, taskid); // told again here, after any late progress
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// Intermediate updates carry no intent; only onPostExecute passes one.
		update(mId, values[0], taskid, null);

	}

	public File getData() {
		return mData;
	}

	/**
	 * Any mime type containing epub becomes the epub type. With no mime type the URL's extension
	 * decides: a URL ending in .epub gets that type, and other files get the URI with no type.
	 */
	protected Intent getDoneIntent() {
		Uri uri = Uri.fromFile(getData());
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		if (mimeType != null) {
			if (mimeType.contains("epub")) {
				intent.setDataAndType(uri, "application/epub+zip");
			} else {
				intent.setDataAndType(uri, mimeType);
			}

		} else {
			String Extenson = MimeTypeMap.getFileExtensionFromUrl(mUrl);
			if (Extenson.equalsIgnoreCase("epub")) {
				intent.setDataAndType(uri, "application/epub+zip");
			} else
				intent.setData(uri);
		}

		return intent;
	}
}
