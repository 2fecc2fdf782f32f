/*
 * Static network helpers for checking connectivity, reading response bodies as text, fetching
 * images as Bitmaps and sending form-encoded POSTs over HttpURLConnection. The URL-based helpers
 * (getJSONString, getimage, getimagebyBit, httpPost) catch every exception, disconnect in finally
 * and return null on failure, so callers must check for null. The stream readers throw IOException
 * instead. Every network call here blocks, so these belong off the main thread.
 */
package com.tortalin.ntuc.httpUtil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.HttpEntity;

public class HttpManager {
	
	/**
	 * Returns true as soon as any network in getAllNetworkInfo is CONNECTED, not only the active
	 * one. Returns false when there is no ConnectivityManager or no list is returned.
	 */
	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
		if(cm == null){
			return false;
		}else{
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if(info != null){
				for(int i=0;i<info.length;i++){
					if(info[i].getState() == NetworkInfo.State.CONNECTED){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the entity body as UTF-8 text; no JSON is parsed here.
	 */
	public static String parseJSONObject(HttpEntity ent) throws IOException{
		InputStream instream = ent.getContent();
		String result = convertStreamToString(instream);
		return result;
	}
	
	public static String convertStreamToString(InputStream is) throws IOException{
		/*
		 * To convert the InputStream to String we use the
		 * Reader.read(char[] buffer) method. We iterate until the
		 * Reader return -1 which means there's no more data to
		 * read. We use the StringWriter class to produce the string.
		 */
		String result = "";
	    // A null stream yields the empty string. The finally closes a non-null stream even when
	    // decoding fails.
	    if (is != null) {
	        Writer writer = new StringWriter();
	        char[] buffer = new char[1024];
	        try {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"));
	            int n;
	            while ((n = reader.read(buffer)) != -1) {
	                writer.write(buffer, 0, n);
	            }
	        } finally {
	            is.close();
	        }
	        result = writer.toString();
	    }
	    return result;
	}
	
	/**
	 * Returns the body only for HTTP 200; any other status or any exception gives null.
	 */
	public static String getJSONString(String url) {
		String jsonString = null;
		HttpURLConnection linkConnection = null;
		InputStream linkinStream = null;
		try {
			// Only spaces are escaped: "a b.json" becomes "a%20b.json", and other characters pass
			// through unchanged.
			url = url.replace(" ", "%20");
			Log.d("check final url",url);
			URL linkurl = new URL(url);
			linkConnection = (HttpURLConnection) linkurl.openConnection();
			if (linkConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				linkinStream = linkConnection.getInputStream();

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int i;
				while (true) {
					i = linkinStream.read();
					if (i == -1) {
						break;
					}
					baos.write(i);
				}
				byte[] data = baos.toByteArray();
				// Decodes with the platform default charset, unlike the fixed UTF-8 of
				// convertStreamToString.
				jsonString = new String(data);
			}
		} catch (Exception e) {
			Log.d("http exception",e.toString());
		} finally {
			if (linkinStream != null) {
				try {
					linkinStream.close();
				} catch (Exception e) {

				}
			}
			if (linkConnection != null) {
				linkConnection.disconnect();
			}
		}
		return jsonString;
	}

	public static Bitmap getimage(String urlstring) {
		Bitmap imageBitmap = null;
		HttpURLConnection imageConnection = null;
		InputStream inStream = null;
		try {
			URL imageUrl = new URL(urlstring);
			imageConnection = (HttpURLConnection) imageUrl.openConnection();
			imageConnection.setDoInput(true);
			imageConnection.connect();
			inStream = imageConnection.getInputStream();
			// decodeStream returns null for data it cannot decode, so a non-image body also ends
			// as null.
			imageBitmap = BitmapFactory.decodeStream(inStream);
			inStream.close();
			imageConnection.disconnect();
		} catch (Exception e) {

		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {

				}
			}
			if (imageConnection != null) {
				imageConnection.disconnect();
			}
		}
		return imageBitmap;
	}

	public static Bitmap getimagebyBit(String urlstring) {
		Bitmap imageBitmap = null;
		HttpURLConnection imageConnection = null;
		InputStream inStream = null;
		try {
			URL imageUrl = new URL(urlstring);
			imageConnection = (HttpURLConnection) imageUrl.openConnection();
			imageConnection.setDoInput(true);
			imageConnection.connect();
			inStream = imageConnection.getInputStream();
			int length = imageConnection.getContentLength();
			byte[] imgData = null;

			// With a known Content-Length the body is collected into an array of exactly that
			// size: 2048 bytes read in 512-byte chunks land at offsets 0, 512, 1024 and 1536. A
			// body longer than the header makes arraycopy throw, which is caught and yields null.
			// A length of -1 (unknown) decodes from the stream instead.
			if (length != -1) {
				imgData = new byte[length];
				byte[] temp = new byte[512];
				int readLen = 0;
				int destPos = 0;
				while ((readLen = inStream.read(temp)) > 0) {
					System.arraycopy(temp, 0, imgData, destPos, readLen);
					destPos += readLen;
				}
				imageBitmap = BitmapFactory.decodeByteArray(imgData, 0,
						imgData.length);
			} else {
				imageBitmap = BitmapFactory.decodeStream(inStream);
			}
			inStream.close();
			imageConnection.disconnect();
		} catch (Exception e) {

		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {

				}
			}
			if (imageConnection != null) {
				imageConnection.disconnect();
			}
		}

		return imageBitmap;
	}
	
	public static boolean isOnline(Context context) {
		boolean isOnline = false;
	    try {
	    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo is null when no network is active; the resulting exception is
		    // caught and gives false. A connecting network counts as online.
		    isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } catch (Exception e) {
	    	return isOnline;
	    }
	    return isOnline;
	 }
	
	public static String httpPost(String urlString, HashMap<String, String> map)
	{
		String result = null;
		HttpURLConnection connection = null;
		try{
			URL url = new URL(urlString);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
	        connection.setDoOutput(true);
	        connection.setRequestMethod("POST");
	        connection.setUseCaches(false);
	
	        // Parameters are encoded before connect, so a null map or value fails before any
	        // connection is opened and the method returns null.
	        String param = parameterBuilder(map);
			
			connection.connect();
	        // Let's write the output.
	        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
	        dos.write(param.getBytes());
	        dos.flush();
	        dos.close();
	
	        // Let's read the response 
	        InputStream ios = connection.getInputStream();
	        
	        ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int i;
			while (true) {
				i = ios.read();
				if (i == -1) {
					break;
				}
				baos.write(i);
			}
			byte[] data = baos.toByteArray();
			// Decoded with the platform default charset.
			result = new String(data);
			ios.close();
		}catch(Exception e){
			Log.d("post exception",e.toString());
		}finally{
			if (connection != null)
				connection.disconnect();
		}
		return result;
	}
	
	/**
	 * Joins pairs as key=value with & between them. Values are URL-encoded as UTF-8 but keys are
	 * not, so {"q":"a b"} becomes "q=a+b". Pair order follows HashMap iteration, not insertion
	 * order.
	 */
	private static String parameterBuilder(HashMap<String, String> map) throws Exception
	{
        Iterator it = map.keySet().iterator();
        StringBuffer sbuffer = new StringBuffer();
        try{
            int i=0;
            while (it.hasNext()) {
                String key = (String) it.next();
                String value = URLEncoder.encode(map.get(key), "UTF-8");
                // i counts pairs, so only the first pair is written without a leading &.
                if(i > 0)
                {
                	sbuffer.append("&" + key + "=").append(value);
                }
                else
                {
                	sbuffer.append(key + "=").append(value);
                }
                i++;
            }
        } catch(Exception e){
            throw e;
        }
        return sbuffer.toString();
  }
	
	public static class NetworkDownException extends Exception {
		private static final long serialVersionUID = 1L;

		public NetworkDownException() {
			super("Not connected to the internet.");
		}
	}

}
