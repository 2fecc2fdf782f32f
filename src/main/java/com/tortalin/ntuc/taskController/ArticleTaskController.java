/*
 * Renders one article of ArticleActivity's list into its WebView. execute takes the list index as
 * text and moves to the UI thread. showArticle then sets the title and date views and fills the
 * article template with a body built by getBody. The body shows the picture when the activity's
 * cache knows its file, and otherwise asks NewsImageQueueService for it. It shows the description
 * with a "Read more" link until the activity's loaamore flag asks for the full content.
 */
package com.tortalin.ntuc.taskController;

import android.content.Intent;

import com.tortalin.ntuc.article.Article;
import com.tortalin.ntuc.controller.ArticleController;
import com.tortalin.ntuc.service.NewsImageQueueService;
import com.tortalin.ntuc.ui.ArticleActivity;
import com.tortalin.ntuc.util.StringUtil;
import com.tortalin.taskController.TaskController;

import java.util.Hashtable;

public class ArticleTaskController extends TaskController {

	private static final String TEMPLATE = "article.html";
	private static final String LOADMORE_URL = "com.tortalin.news_loadmore";

	public ArticleTaskController(ArticleController controller) {
		super(controller);
	}

	@Override
	public ArticleController getController() {
		return (ArticleController) ncontroller;
	}

	@Override
	public ArticleActivity getContext() {
		return (ArticleActivity) mContext;
	}

	/**
	 * show the article at the given index of the activity's list
	 * 
	 * @param url
	 *            the index as a string
	 */
	@Override
	public void execute(String url) {
		final int index;
		try {
			// A non-numeric index is ignored and nothing is shown.
			index = Integer.parseInt(url);
		} catch (Exception e) {
			return;
		}
		// may be called from the javascript thread (load more)
		getContext().runOnUiThread(new Runnable() {
			public void run() {
				showArticle(index);
			}
		});
	}

	/**
	 * A null list or an out-of-range index leaves the current page unchanged.
	 */
	private void showArticle(int index) {
		ArticleActivity context = getContext();
		if (context.nArrayList == null || index < 0
				|| index >= context.nArrayList.size())
			return;

		Article article = context.nArrayList.get(index);

		context.setButtonView();
		context.ntitle_view.setText(article.a_title);
		context.nptime_view.setText(getDate(article.a_date));

		String html = StringUtil.getTempString(context, TEMPLATE);
		String css = StringUtil.getTempCSS(context);
		String body = getBody(article, index);
		// Without the template file, the bare body is loaded. With the template, a missing
		// stylesheet becomes an empty string.
		if (html == null) {
			html = body;
		} else {
			html = html.replace("#CSS#", css == null ? "" : css).replace(
					"#CONTENT#", body);
		}

		// The asset base url lets the template refer to files under assets by relative paths.
		context.carticle.loadDataWithBaseURL("file:///android_asset/", html,
				"text/html", "UTF-8", null);
	}

	private String getBody(Article article, int index) {
		ArticleActivity context = getContext();
		StringBuffer body = new StringBuffer();

		// picture: shown when cached, otherwise asked from the image service
		String picid = getPicid(article);
		if (picid != null) {
			Hashtable<String, String> info = context.getCacheInfo(picid);
			// The cache entry is used only when it has image_path, and size attributes are added
			// only when both width and height are known.
			if (info != null && info.get("image_path") != null) {
				body.append("<div class=\"picture\"><img src=\"");
				body.append(info.get("image_path"));
				body.append("\"");
				if (info.get("image_width") != null
						&& info.get("image_height") != null) {
					body.append(" width=\"").append(info.get("image_width"))
							.append("\" height=\"")
							.append(info.get("image_height")).append("\"");
				}
				body.append(" /></div>");
			} else {
				requestPicture(article, picid, index);
			}
		}

		// video: played through the VideoPlayer interface of the activity
		if (!isEmpty(article.a_video)) {
			body.append("<div class=\"video\"><a href=\"");
			body.append(article.a_video);
			body.append("\" onclick=\"VideoPlayer.onPlayClick('");
			// Backslashes are doubled before quotes are escaped, so the JavaScript string literal
			// stays closed. For example, it's becomes it\'s. Escaping quotes first would double
			// the backslash that step adds.
			body.append(article.a_video.replace("\\", "\\\\").replace("'",
					"\\'"));
			body.append("');return false;\">Play video</a></div>");
		}

		// text: the description first, the whole content after "load more"
		boolean hasContent = !isEmpty(article.a_content);
		boolean hasDescription = !isEmpty(article.a_description);
		body.append("<div class=\"content\">");
		// With no description the full content shows at once, or an empty div when neither text
		// exists.
		if (context.loaamore || !hasDescription) {
			body.append(hasContent ? article.a_content
					: (hasDescription ? article.a_description : ""));
		} else {
			body.append(article.a_description);
			// The link is left out when the content would only repeat the description.
			if (hasContent && !article.a_content.equals(article.a_description)) {
				body.append("<p class=\"more\"><a href=\"");
				body.append(LOADMORE_URL);
				body.append("\" onclick=\"Anchor.onLoadClick(this.href);return false;\">Read more</a></p>");
			}
		}
		body.append("</div>");

		return body.toString();
	}

	private void requestPicture(Article article, String picid, int index) {
		ArticleActivity context = getContext();
		Intent intent = new Intent(context, NewsImageQueueService.class);
		intent.putExtra("task_id", picid);
		intent.putExtra("url", article.generatePicUrl());
		intent.putExtra("reqwidth", context.screenwidth);
		intent.putExtra("reqheight", context.screenheight);

		// the picture of the article left is no longer needed
		int last = context.lastIndex;
		// The previous picture request is cancelled only when that index is still in the list and
		// its picture id differs from this one.
		if (last >= 0 && last != index && last < context.nArrayList.size()) {
			String lastid = getPicid(context.nArrayList.get(last));
			if (lastid != null && !lastid.equalsIgnoreCase(picid))
				intent.putExtra("cancel_task", lastid);
		}
		context.startService(intent);
	}

	// no picture when its url cannot give a cache id
	private String getPicid(Article article) {
		try {
			return article.generatePicid();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Tries both timestamp formats in turn and shows the raw text when neither one parses.
	 */
	private String getDate(String date) {
		if (date == null)
			return "";
		String s = StringUtil.converTimeStampFull(date);
		if (s == null)
			s = StringUtil.converTimeStampFull2(date);
		return s == null ? date : s;
	}

	/**
	 * Also treats the text "null", in any case and with spaces around it, as empty; org.json's
	 * getString returns that text for JSON null.
	 */
	private boolean isEmpty(String s) {
		return s == null || s.trim().equalsIgnoreCase("")
				|| s.trim().equalsIgnoreCase("null");
	}
}
