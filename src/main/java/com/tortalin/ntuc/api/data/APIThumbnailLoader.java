package com.tortalin.ntuc.api.data;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tortalin.ntuc.util.FunctionUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

/**
 * Loads thumbnails one after the other in the background into cache files named by their
 * cache id (sampled down towards the requested size), then shows each on its ImageView if
 * that view still shows the same item. pause() holds the queue (while a list scrolls), play()
 * releases it.
 */
public class APIThumbnailLoader {
	public static final String TAG = "APIThumbnailLoader";
	private static final int MAX_BUFFER_SIZE = 1024;

	private final Activity mContext;
	/**
	 * Written on the worker thread and read from others, hence the synchronized map.
	 */
	private final Map<String, String> mCacheMap = Collections.synchronizedMap(new HashMap<String, String>());
	/**
	 * mQueue is also the lock for mPaused and mRunning. All three change only while it is held.
	 */
	private final LinkedList<Thumbnail> mQueue = new LinkedList<Thumbnail>();
	private boolean mPaused = false;
	private boolean mRunning = false;

	// the adapter's rows are told apart by isImageViewPositionId
	public APIThumbnailLoader(Activity context, BaseAdapter adapter) {
		this(context);
	}

	public APIThumbnailLoader(Activity context) {
		mContext = context;
	}

	// whether the view still shows the item the thumbnail was asked for
	protected boolean isImageViewPositionId(ImageView iv, int position, String cacheId) {
		// Always true here, so every loaded thumbnail is set on its view. A subclass can compare
		// the view's current item instead.
		return true;
	}

	// cache id -> local file path
	public Map getCacheMap() {
		return mCacheMap;
	}

	public void loadThumbnail(ImageView iv, String url, String cacheId, int reqWidth, int reqHeight) {
		// Position -1 stands for no position.
		loadThumbnail(-1, iv, url, cacheId, reqWidth, reqHeight);
	}

	public void loadThumbnail(int position, ImageView iv, String url, String cacheId, int reqWidth, int reqHeight) {
		synchronized (mQueue) {
			// a recycled view only waits for its newest thumbnail
			Iterator<Thumbnail> iterator = mQueue.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().imageView == iv) {
					iterator.remove();
				}
			}
			// The new request goes to the back of the queue, and thumbnails load in request order.
			mQueue.add(new Thumbnail(position, iv, url, cacheId, reqWidth, reqHeight));
		}
		// Called after the lock is released, since next takes the lock itself.
		next();
	}

	public void pause() {
		synchronized (mQueue) {
			mPaused = true;
		}
	}

	public void play() {
		synchronized (mQueue) {
			mPaused = false;
		}
		next();
	}

	private void next() {
		synchronized (mQueue) {
			// Because mRunning is set under the lock, at most one worker runs, however many
			// threads call next.
			if (mRunning || mPaused || mQueue.isEmpty()) {
				return;
			}
			mRunning = true;
		}
		new Thread(worker).start();
	}

	private final Runnable worker = new Runnable() {
		public void run() {
			while (true) {
				Thumbnail thumbnail;
				synchronized (mQueue) {
					// mRunning is cleared under the same lock that saw the queue empty. A
					// thumbnail added afterwards therefore finds it false, and next starts a new
					// worker.
					if (mPaused || mQueue.isEmpty()) {
						mRunning = false;
						return;
					}
					thumbnail = mQueue.removeFirst();
				}
				// Loaded outside the lock, so callers can queue and pause while a download runs.
				// pause takes effect only after the current thumbnail.
				thumbnail.load();
			}
		}
	};

	private class Thumbnail {
		final int position;
		final ImageView imageView;
		final String url;
		final String cacheId;
		final int reqWidth;
		final int reqHeight;

		Thumbnail(int position, ImageView imageView, String url, String cacheId, int reqWidth, int reqHeight) {
			this.position = position;
			this.imageView = imageView;
			this.url = url;
			this.cacheId = cacheId;
			this.reqWidth = reqWidth;
			this.reqHeight = reqHeight;
		}

		void load() {
			APIDataRequestHandler handler = new APIDataRequestHandler() {
				@Override
				public void onResponse(File render) {
					final String path = render.getPath();
					// The path is recorded even when the view has moved on to another item.
					mCacheMap.put(cacheId, path);
					mContext.runOnUiThread(new Runnable() {
						public void run() {
							if (isImageViewPositionId(imageView, position, cacheId)) {
								// Set on the UI thread, because the worker must not touch views.
								imageView.setImageURI(Uri.parse(path));
							}
						}
					});
				}

				@Override
				public void onException(Exception error) {
					// A failed thumbnail is only logged, and the view keeps what it showed.
					Log.d(TAG, "thumbnail " + cacheId + ": " + error.toString());
				}
			};

			handler.before();
			try {
				File file = new File(FunctionUtil.getResouceCacheFolder(mContext), cacheId);
				// An existing file is reused without a request. Only finished pictures ever take
				// that name.
				if (!file.exists()) {
					download(file);
				}
				handler.onResponse(file);
			} catch (Exception e) {
				handler.onException(e);
			}
			handler.after();
		}

		private void download(File file) throws Exception {
			// a file of its own: the list and the detail screen may fetch the same thumbnail at once
			File tempFile = File.createTempFile(file.getName(), ".tmp", file.getParentFile());
			HttpURLConnection c = null;
			InputStream is = null;
			OutputStream os = null;
			try {
				// Only spaces are escaped. The rest of url is passed as given.
				c = (HttpURLConnection) new URL(url.replace(" ", "%20")).openConnection();
				// Ten seconds each to connect and to wait between reads.
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new Exception("HTTP " + c.getResponseCode() + " for " + url);
				}
				is = c.getInputStream();
				os = new FileOutputStream(tempFile);
				byte[] buffer = new byte[MAX_BUFFER_SIZE];
				int readLength;
				while ((readLength = is.read(buffer)) != -1) {
					os.write(buffer, 0, readLength);
				}
				os.close();
				os = null;

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(tempFile.getPath(), options);
				// A body that does not decode as a picture fails here, before anything takes the
				// cache name.
				if (options.outWidth <= 0 || options.outHeight <= 0) {
					throw new Exception("not a picture: " + url);
				}
				int sampleSize = 1;
				if (reqWidth > 0 && reqHeight > 0) {
					// Doubles while both halved sides stay at or above the request. For example,
					// 1600x1200 asked at 400x300 gives 4 and a 400x300 picture. A zero request
					// keeps 1.
					while ((options.outWidth / (sampleSize * 2)) >= reqWidth
							&& (options.outHeight / (sampleSize * 2)) >= reqHeight) {
						sampleSize *= 2;
					}
				}
				if (sampleSize > 1) {
					// keep only the sampled down picture, written over the temp file too
					options = new BitmapFactory.Options();
					options.inSampleSize = sampleSize;
					Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getPath(), options);
					os = new FileOutputStream(tempFile);
					// PNG is lossless, so the quality 100 is ignored.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
					bitmap.recycle();
					os.close();
					os = null;
				}
				// only a whole picture takes the cache id's name, in one step
				if (!tempFile.renameTo(file)) {
					throw new Exception("cannot keep " + file);
				}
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
				// After a rename there is no temp file left to delete. After a failure this
				// removes the partial file.
				tempFile.delete();
			}
		}
	}
}
