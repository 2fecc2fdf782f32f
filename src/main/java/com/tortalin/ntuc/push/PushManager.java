/*
 * Holds three push switches for all push, offer pushes and sound. They are loaded from the private
 * "push_manager" preferences, and each defaults to true when unset. getInstance keeps one shared
 * instance built from the first context it is given. The setters change only memory, and saveData
 * writes all three values back.
 */
package com.tortalin.ntuc.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.tortalin.ntuc.R;

public class PushManager {
	public boolean isActive;
	public boolean offer_active;
	public boolean sounde_Active;
	protected static Context mContext = null;
	private static PushManager singleton = null;
	private SharedPreferences pMPreferences;

	public static PushManager getInstance(Context context) {
		if (singleton == null) {
			singleton = new PushManager(context);
		}
		return singleton;
	}

	/**
	 * Calling the constructor directly makes a separate instance but still replaces the static
	 * mContext.
	 */
	public PushManager(Context pContext) {
		mContext = pContext;
		pMPreferences = mContext.getSharedPreferences("push_manager", Context.MODE_PRIVATE);
		isActive = pMPreferences.getBoolean(
				mContext.getString(R.string.push_able), true);
		offer_active = pMPreferences.getBoolean(
				mContext.getString(R.string.push_offer), true);
		sounde_Active = pMPreferences.getBoolean(
				mContext.getString(R.string.push_sound), true);
	}
	public void setPush(boolean push_able){
		this.isActive=push_able;
	}
	public void setOfferPush(boolean push_able){
		this.offer_active=push_able;
	}
	public void setPushSound(boolean push_able){
		this.sounde_Active=push_able;
	}
	public void saveData(){
		SharedPreferences.Editor edit = pMPreferences.edit();
		edit.putBoolean(mContext.getString(R.string.push_able), this.isActive);
		edit.putBoolean(mContext.getString(R.string.push_sound), this.sounde_Active);
		edit.putBoolean(mContext.getString(R.string.push_offer), this.offer_active);
		edit.commit();
	}
}
