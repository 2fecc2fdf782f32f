/*
 * A process-wide singleton over one private SharedPreferences file, where the social feeds keep
 * their session values. Reads return defaults for missing keys. Every write goes through an Editor
 * and is committed synchronously.
 */
package com.tortalin.ntuc.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class SessionStore {
	/**
	 * Name of the preferences file that all feeds share.
	 */
	final String socail_account = "Social_feed";
	private static SessionStore instance;
	private SharedPreferences mPreferences;
	private SessionStore(Context context){
		mPreferences = context.getSharedPreferences(socail_account, Context.MODE_PRIVATE);
	}
	/**
	 * Created lazily and without synchronization; the first caller's context opens the preferences
	 * used from then on.
	 */
	public static SessionStore getSingleton(Context context) {
		if (instance == null) {
			instance = new SessionStore(context);
		}
		return instance;
	}
	
	public String getString(String key){
		// Returns null when the key is absent.
		return mPreferences.getString(key, null);
	}
	public long getLong(String key){
		// Returns 0 when the key is absent.
		return mPreferences.getLong(key, 0);
	}
	public void setString(String key,String value){
		Editor editor = mPreferences.edit();
		editor.putString(key, value);
		// commit() writes synchronously and blocks the calling thread.
		editor.commit();
	}
	public void setLong(String key,long value){
		Editor editor = mPreferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	
	/**
	 * All pairs are written in a single commit.
	 */
	public void saveContent(Hashtable<String, String> paras) {
		Enumeration<String> enu = paras.keys(); 
		Editor editor = mPreferences.edit();
		while(enu.hasMoreElements()){
			String key = enu.nextElement();
			String value = paras.get(key);
			editor.putString(key, value);
		}
		editor.commit();
	}

	/**
	 * Keys that are not stored are no-ops, and all removals land in one commit.
	 */
	public void removeContent(ArrayList<String> paras) {
		int size = paras.size();
		Editor editor = mPreferences.edit();
		for (int i = 0; i < size; i++) {
			String key = paras.get(i);
			try {
				editor.remove(key);
			} catch (Exception e) {}
		}
		editor.commit();
	}
}
