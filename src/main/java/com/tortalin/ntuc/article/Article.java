/*
 * Holds one article's text fields and sends them between Android components as a Parcel, writing
 * and reading all eleven strings in one fixed order. It also derives values from the thumbnail and
 * picture paths: a cache key with slashes turned into underscores, a picture id made from the file
 * name plus any CACHEID query value, and absolute URLs that put the portal host in front of
 * relative paths.
 */
package com.tortalin.ntuc.article;

import android.os.Parcel;
import android.os.Parcelable;

public class Article implements Parcelable {

	/**
	 * Every field is a public string that may be null, and the parcel methods handle the fields in
	 * the order they are declared here.
	 */
	public String a_title;
	public String a_thumb;
	public String a_video;
	public String a_content;
	public String a_picture;
	public String a_date;
	public String a_description;
	public String a_sharelink;
	public String a_category;
	public String a_content_id;
	public String a_status;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(a_title);
		dest.writeString(a_thumb);
		dest.writeString(a_video);
		dest.writeString(a_content);
		dest.writeString(a_picture);
		dest.writeString(a_date);
		dest.writeString(a_description);
		dest.writeString(a_sharelink);
		dest.writeString(a_category);
		dest.writeString(a_content_id);
		dest.writeString(a_status);
	}

	/**
	 * Android finds this static field by the name CREATOR when it rebuilds an Article from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Article> CREATOR = new Parcelable.Creator<Article>() {

		@Override
		public Article createFromParcel(Parcel in) {
			// Reads the strings back in exactly the order writeToParcel wrote them, because a
			// mismatch would shift every later field into the wrong member.
			Article article = new Article();
			article.a_title = in.readString();
			article.a_thumb = in.readString();
			article.a_video = in.readString();
			article.a_content = in.readString();
			article.a_picture = in.readString();
			article.a_date = in.readString();
			article.a_description = in.readString();
			article.a_sharelink = in.readString();
			article.a_category = in.readString();
			article.a_content_id = in.readString();
			article.a_status = in.readString();

			return article;
		}

		@Override
		public Article[] newArray(int size) {
			return new Article[size];
		}
	};

	/**
	 * Uses a_thumb if it is set and otherwise a_picture, and gives null only when both are null.
	 * An empty thumbnail string is still used rather than skipped. For example, "/img/a.jpg"
	 * becomes "_img_a.jpg".
	 */
	public String generateCacheid() {
		String idString = null;

		if (a_thumb != null) {
			idString = new String(a_thumb);

		} else if (a_picture != null) {
			idString = new String(a_picture);

		}
		if (idString == null)
			return null; // neither thumbnail nor picture

		return idString.replaceAll("/", "_");

	}

	/**
	 * Traced example: "/files/pic.jpg?x=1&CACHEID=42" splits into the path "/files/pic.jpg" and
	 * the parameters x=1 and CACHEID=42, giving the name "pic" and the cache id "42", so the
	 * result is "pic42". A null or blank picture returns null.
	 */
	public String generatePicid() {
		if (a_picture != null && !a_picture.trim().equalsIgnoreCase("")) {
			String idString = new String(a_picture);
			if (idString.indexOf("?") < 0)
				idString += "?"; // no query: an empty one, so no CACHEID
			// split into path and query
			int sindex = idString.indexOf("?");
			String ipath = idString.substring(0, sindex);

			String[] params = idString.substring(sindex + 1, idString.length())
					.split("&");
			String cacheid = "";
			for (String s : params) {
				String temp[] = s.split("=");
				// The key is matched without regard to case, and the first CACHEID found wins
				// because of the break.
				if (temp[0].equalsIgnoreCase("CACHEID")) {
					cacheid = temp[1];
					break;
				}

			}

			// file name from path
			int index = ipath.lastIndexOf("/");
			// The name is the text between the last "/" and the last "." in the path; with no
			// slash, index is -1, so the name starts at position 0.
			int dindex = ipath.lastIndexOf(".");
			String name = ipath.substring(index + 1, dindex);

			// Removes each listed punctuation character from the joined name and cache id, for
			// example every dot.
			return new StringBuilder(name).append(cacheid)
					.toString()
					.replaceAll(
							"[\\.\\^\\!\\@\\#\\$\\%\\(\\)\\{\\}\\:\\,]",
							"");

		}
		return null;
	}

	/**
	 * A value that starts with "http" (which includes https) is returned as a copy. A value with a
	 * leading "/" is joined straight onto the host, and any other value gets a "/" put in between,
	 * so "img/a.jpg" becomes the host followed by "/img/a.jpg". A null or blank thumbnail returns
	 * null.
	 */
	public String generateThumbUrl() {

		if (a_thumb != null && !a_thumb.trim().equalsIgnoreCase("")) {
			if (a_thumb.startsWith("http")) {
				return new String(a_thumb);
			}

			else if (a_thumb.startsWith("/")) {
				return new String("http://www.labour-portal.example" + a_thumb);

			} else {
				return new String("http://www.labour-portal.example/" + a_thumb);
			}

		}

		return null;
	}

	/**
	 * Applies the same three prefix rules as generateThumbUrl, this time to a_picture.
	 */
	public String generatePicUrl() {
		if (a_picture != null && !a_picture.trim().equalsIgnoreCase("")) {
			if (a_picture.startsWith("http")) {
				return new String(a_picture);
			}

			else if (a_picture.startsWith("/"))
				return new String("http://www.labour-portal.example" + a_picture);
			else {
				return new String("http://www.labour-portal.example/" + a_picture);
			}

		}
		return null;
	}
}
