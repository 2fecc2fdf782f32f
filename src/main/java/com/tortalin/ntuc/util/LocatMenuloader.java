/*
 * Loads a JSON array from a named asset file by reading the asset's bytes into a string and then
 * parsing that string.
 */
package com.tortalin.ntuc.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;

public class LocatMenuloader {
	
	private Context context;
	private String filename;

	public LocatMenuloader(Context context, String filename) {
		this.context = context;
		this.filename = filename;
	}
	
	/**
	 * Returns null on any failure, whether the asset is missing, unreadable or not a JSON array,
	 * since every exception is swallowed.
	 */
	public JSONArray getLocaljson() {
		AssetManager assetManager = context.getAssets();
		JSONArray menuArray = null;

        try {
            InputStream inputStream = assetManager.open(filename);
            String jString = slurp(inputStream);
            menuArray = new JSONArray(jString);
        }catch(Exception e){}
        
        return menuArray;
	}
	
	
	
	/**
	 * Reads one byte at a time and decodes with the platform default charset; on IOException it
	 * returns null and leaves the stream open.
	 */
	public String slurp(InputStream in) {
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


}
