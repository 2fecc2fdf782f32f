package com.tortalin.ntuc.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortalin.ntuc.R;
import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.task.ImageDownloadTask;
import com.tortalin.ntuc.ui.ArticleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Gallery of the articles stored under one key of the ArticleManager; a tap
 * opens the article.
 */
public class NtucsNewsGalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	protected Activity context;
	protected int galleryid = 0;
	protected String key;

	private LayoutInflater lf;
	private ArrayList<Article> articles = new ArrayList<Article>();
	/**
	 * Thumbnails and requests are keyed by position, so both must be emptied whenever the list
	 * changes.
	 */
	private final HashMap<Integer, Bitmap> thumbs = new HashMap<Integer, Bitmap>();
	private final HashSet<Integer> requested = new HashSet<Integer>();

	public NtucsNewsGalleryAdapter(Activity context, String key) {
		this.context = context;
		this.key = key;
		lf = LayoutInflater.from(context);
	}

	/**
	 * The list is kept by reference. Clearing both maps keeps one list's thumbnails off another
	 * list's rows.
	 */
	public void setData(ArrayList<Article> data) {
		articles = data;
		thumbs.clear();
		requested.clear();
	}

	public void setGid(int gid) {
		galleryid = gid;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = lf.inflate(R.layout.news_gitem, parent, false);
			vHolder = new ViewHolder();
			vHolder.news_image = (ImageView) convertView.findViewById(R.id.news_image);
			vHolder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		Article article = articles.get(position);
		vHolder.news_title.setText(article.a_title);

		Bitmap thumb = thumbs.get(position);
		// A null thumbnail clears the image a recycled view still held.
		vHolder.news_image.setImageBitmap(thumb);
		if (thumb == null) {
			loadThumb(position, article.generateThumbUrl());
		}

		return convertView;
	}

	// download a thumbnail once, then redraw the gallery
	private void loadThumb(final int position, String url) {
		// A position stays in requested even when its download fails, so it is not retried until
		// setData.
		if (url == null || requested.contains(position))
			return;
		requested.add(position);
		// a thumbnail of a list that setData has since replaced is dropped
		final ArrayList<Article> list = articles;
		ImageDownloadTask task = new ImageDownloadTask() {
			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && list == articles) {
					thumbs.put(position, result);
					notifyDataSetChanged();
				}
			}
		};
		task.execute(url);
	}

	/**
	 * ArticleActivity receives the tapped index, the gallery id set by setGid (0 until then) and
	 * the key under which the articles are stored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(context, ArticleActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("index", position);
		bundle.putInt("g_id", galleryid);
		bundle.putString("articles_key", key);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private static class ViewHolder {
		ImageView news_image;
		TextView news_title;
	}
}
