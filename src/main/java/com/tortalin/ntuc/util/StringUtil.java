/*
 * Static helpers for display text and asset access: distance and timestamp formatting, reading
 * asset files or streams into strings, URL encoding, and MIME type lookup by file extension. No
 * state is shared between methods. The timestamp and asset readers return null on parse or I/O
 * errors instead of throwing.
 */
package com.tortalin.ntuc.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.location.Location;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.tortalin.ntuc.App;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class StringUtil {

	// a query value URL-encoded (an email's plus sign, a name's space or ampersand); null stays null
	public static String encode(String value) {
		try {
			return value == null ? null : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this is not expected in practice.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Takes kilometres. Below 1 it truncates to whole metres with no space, so "0.4567" gives
	 * "456metres". Otherwise it shows up to two decimals, so "2.5" gives "2.5km" and "3" gives
	 * "3km". Null or non-numeric input throws.
	 */
	public static String distanceFormat(String distanceString) {
		double distance = Double.parseDouble(distanceString);
		String distanceText;

		if (distance < 1) {
			int _distance = (int) (distance * 1000);

			distanceText = String.valueOf(_distance) + "metres";

		} else {
			distanceText = new DecimalFormat("#.##").format(distance) + "km";
		}

		return distanceText;
	}
	
	/**
	 * Gives the same output as distanceFormat but takes metres, dividing by 1000 first: "500"
	 * gives "500metres" and "2500" gives "2.5km".
	 */
	public static String distanceFormatMetres(String distanceString) {
		double distance = Double.parseDouble(distanceString)/1000;
		String distanceText;

		if (distance < 1) {
			int _distance = (int) (distance * 1000);

			distanceText = String.valueOf(_distance) + "metres";

		} else {
			distanceText = new DecimalFormat("#.##").format(distance) + "km";
		}

		return distanceText;
	}
	
	/**
	 * Straight-line distance in metres from the position stored on App to the given point, suited
	 * to distanceFormatMetres.
	 */
	public static double getDistanceUpate(double lat,double lng,App app) {

		float[] fdistance = new float[1];
		Location.distanceBetween(app.getLat(), app.getLng(), lat, lng, fdistance);
		double distance = fdistance[0];

		return distance;
	}
	
	
	/**
	 * Parses the date in the default time zone and reports only the largest unit, counting months
	 * as 30 days. So 26 hours gives "1 day ago", 65 days gives "2 months ago" and 90 minutes gives
	 * "1 hour ago". Under a minute, or a future time, yields an empty string; a parse failure
	 * yields null.
	 */
	public static String getTimeDuration(String sdate) {
		String s = null;
        try{

            //yyyy/MM/dd HH:mm:ss
               Date ldate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(sdate);
               Calendar thatDay = Calendar.getInstance();
               thatDay.setTime(ldate);
               
     
               
               Calendar today = Calendar.getInstance();

               long diff = today.getTimeInMillis() - thatDay.getTimeInMillis();
               
               long day = diff / (24 * 60 * 60 * 1000);
               // Hours and minutes are the remainders left after the whole days and hours are
               // taken out.
               long hour = (diff / (60 * 60 * 1000) - day * 24);
               long min    = ((diff/(60 * 1000))-day*24 * 60 - hour * 60);
   
               
               s="";
               if(day>0){
               if((day/30)>0){
                int m = (int) day/30;
                
                   s= m==1 ? String.valueOf(m)+ " month ago" : String.valueOf(m)+" months ago";
   
               }else {                 
                   s=day==1 ? String.valueOf(day)+" day ago" : String.valueOf(day)+ " days ago";   
               }
               }else if(hour>0){
                   s=hour==1 ? String.valueOf(hour)+" hour ago" : String.valueOf(hour)+ " hours ago";   
               }
               else if(min>0){
                   s=min==1 ? String.valueOf(min)+" minute ago" : String.valueOf(min)+ " minutes ago";   
               }
        }catch(Exception e){
            Log.d("StringUtil", e.toString());
            return null;
        }
        return s;
	}
	
	/**
	 * Turns the "yyyy/MM/dd HH:mm:ss" form into day, short month name and year in the default
	 * locale; returns null if the input does not parse.
	 */
	public static String converTimeStamp(String sdate) {
		String s;
        try{

              
        	   SimpleDateFormat s1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        	   SimpleDateFormat s2 = new SimpleDateFormat("dd MMM yyyy");
               Date date = s1.parse(sdate);

               s = s2.format(date);
              
        
        }catch(Exception e){
            Log.d("StringUtil", e.toString());
            return null;
        }
        return s;
	}
	
	/**
	 * As converTimeStamp, with a 12-hour time and AM/PM marker appended.
	 */
	public static String converTimeStampFull(String sdate) {
		String s;
        try{

              
        	   SimpleDateFormat s1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        	   SimpleDateFormat s2 = new SimpleDateFormat("dd MMM yyyy hh:mm a");
               Date date = s1.parse(sdate);

               s = s2.format(date);
              
        
        }catch(Exception e){
            Log.d("StringUtil", e.toString());
            return null;
        }
        return s;
	}
	
	public static String converTimeStampFull2(String sdate) {
		String s;
        try{

              
        	   // The input must end in a numeric zone offset such as "+0800"; the output is shown
        	   // in the device's time zone.
        	   SimpleDateFormat s1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");
        	   SimpleDateFormat s2 = new SimpleDateFormat("dd MMM yyyy hh:mm a");
               Date date = s1.parse(sdate);

               s = s2.format(date);
              
        
        }catch(Exception e){
            Log.d("StringUtil", e.toString());
            return null;
        }
        return s;
	}

	/**
	 * Reads a named asset into a string; returns null if it cannot be opened or read.
	 */
	public static String getTempString(Context context,String name) {
		AssetManager assetManager = context.getAssets();
		String s = null;

		InputStream inputStream = null;
		try {
			inputStream = assetManager.open(name);
			s = slurp(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return s;
	}
	
	
	/**
	 * getTempString for the fixed asset "text.css".
	 */
	public static String getTempCSS(Context context) {
		AssetManager assets = context.getAssets();
		  String s = null;
		  
		try {
			InputStream inputStream = assets.open("text.css");
			 s = slurp(inputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
	 
	 
	  return s;
	 }

	/**
	 * Reads one byte at a time and decodes with the platform default charset. The stream is closed
	 * only when reading succeeds, and an IOException gives null.
	 */
	public static String slurp(InputStream in) {
		int j;
		String s = null;

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			while ((j = in.read()) != -1) {
				baos.write(j);
			}
			byte[] data = baos.toByteArray();
			s = new String(data);
			in.close();
		} catch (IOException e) {

		}
		return s;
	}
	
	
	
	
	public static String getMIMEType(String url) //get mime type from the url's file extension
	{
	   int   fileindex = url.lastIndexOf("/");
	   String file =   url.substring(fileindex+1, url.length());  // e.g. token.ttf
	   
	   int eindex = file.lastIndexOf(".");

	   // With no dot, eindex is -1 and the whole file name becomes the extension. Query strings
	   // are kept, so "a/b.png?x=1" looks up "png?x=1".
	   String extentsion = file.substring(eindex+1, file.length());
	 
	   
	   MimeTypeMap map = MimeTypeMap.getSingleton();
	   
	   Log.d("mime type", String.valueOf(map.getMimeTypeFromExtension(extentsion)));
	   return map.getMimeTypeFromExtension(extentsion);

	}

	
	public static String getMimeTypeFromFilePath(String filepath){
		MimeTypeMap map = MimeTypeMap.getSingleton();
		String path;
		try {
			path = URLEncoder.encode("file://" + filepath, "UTF-8");
		} catch (Exception e) {
			path = "file://" + filepath;
		}
		path = path.replace("%2F", "/").replace("%3A", ":").replace("+", "%20");
		Log.i("Utils", path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);
		// If the URL parser finds no extension, this falls back to a plain lowercased parse of the
		// path.
		if ("".equals(extension)) {
			extension = StringUtil.getFileExtensionFromPath(path);
		}
	
		
		String mime = map.getMimeTypeFromExtension(extension);
		return mime;
		
	}
	
	
	/**
	 * Returns the lowercased text after the last dot only when that dot follows the last slash. So
	 * "/dir.v2/readme" gives "", and a name with no dot also gives "".
	 */
	public static String getFileExtensionFromPath(String filepath){
		String extension = "";
		int dot = filepath.lastIndexOf(".");
		int slash = filepath.lastIndexOf("/");
		if (dot > slash) {
			extension = filepath.substring(dot + 1, filepath.length())
					.toLowerCase();
		}
		return extension;
		
	}
	
	
	/**
	 * Unlike slurp, this decodes as UTF-8 in 1024-char chunks and lets IOException propagate. The
	 * stream is closed even on failure, and a null stream gives an empty string.
	 */
	public static String convertStreamToString(InputStream is)throws IOException {
	String s = "";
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
	s = writer.toString();
	}
		return s;
	}
}
