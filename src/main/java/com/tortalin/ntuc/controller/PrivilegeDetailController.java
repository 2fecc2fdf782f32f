/*
 * Backs the privilege detail screen. It reads the shown privilege from the activity's JSON data
 * and loads its thumbnail through one APIThumbnailLoader per controller. It also opens the
 * merchants screen with that data. Refresh, showContent and ShowMap do nothing.
 */
package com.tortalin.ntuc.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.tortalin.ntuc.NtucController;
import com.tortalin.ntuc.api.data.APIThumbnailLoader;
import com.tortalin.ntuc.ui.PrivilegeDetailActivity;
import com.tortalin.ntuc.ui.PrivilegeMerchantsActivity;
import com.tortalin.ntuc.util.FunctionUtil;
import com.tortalin.ntuc.widget.TaggedImageView;

import org.json.JSONObject;

public class PrivilegeDetailController extends NtucController {
	
	private APIThumbnailLoader mThumbnailLoader;
	private PrivilegeDetailActivity activity;
	
	public PrivilegeDetailController(PrivilegeDetailActivity context) {
		this.activity = context;
		// The activity must be assigned first, because the loader is built from it.
		this.mThumbnailLoader = createThumbnailLoader();
	}

	@Override
	public void goHomepage() {
		FunctionUtil.goHome(this.activity);		
	}

	@Override
	public void Refresh(String url) {
		
	}

	@Override
	public Context getContext() {
		return this.activity;
	}

	@Override
	public void showContent(String url) {
		
	}
	
	private APIThumbnailLoader createThumbnailLoader() {
        return new APIThumbnailLoader(this.activity) {
            @Override
            protected boolean isImageViewPositionId(ImageView iv, int position, String cacheId) {            	
            	// Throws ClassCastException if the view is not a TaggedImageView; position and
            	// cacheId are ignored.
            	TaggedImageView imgv = (TaggedImageView)iv;
            	// The view matches when its id is the content id of the shown privilege
            	String cacheID = "";
            	// If the data or its content_id is missing, the exception is swallowed and the
            	// empty fallback is compared instead.
            	try{
            		cacheID = activity.getData().getString("content_id");
            	}
            	catch(Exception e){
            		
            	}
            	return cacheID.equals(imgv.getStringId());
            }
        };
    }
	
	public void showImage(TaggedImageView privilege_thumb, final String thumnailCacheId, final String thumbString, final String thumbUrl){

		// A cached entry is used as an image URI. Otherwise the view is cleared first so an
		// earlier image is not left showing. A download starts only when thumbString is non-empty,
		// though the loader is given thumbUrl.
		if(this.mThumbnailLoader.getCacheMap().containsKey(thumnailCacheId))
			privilege_thumb.setImageURI(Uri.parse((String)this.mThumbnailLoader.getCacheMap().get(thumnailCacheId)));
		else{
			if(thumbString == null || thumbString.equalsIgnoreCase("")){
				privilege_thumb.setImageDrawable(null);
			}else{
				privilege_thumb.setImageDrawable(null);
				// The requested size is 90 scaled by screen density, e.g. density 2.0 gives 180 by
				// 180.
				this.mThumbnailLoader.loadThumbnail(privilege_thumb, thumbUrl, thumnailCacheId, 
						 (int)(this.activity.density * 90.0f), 
						 (int)(this.activity.density * 90.0f));
			}
        }
	}

	public void ShowMap() {
		
		
	}

	public void showMerchantsBylocate() {
		JSONObject data;
		// Any failure, such as null data, is swallowed and no screen is started.
		try {
			data = this.activity.getData();
		
		    Intent intent = new Intent(this.activity , PrivilegeMerchantsActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("item",data.toString() );
			bundle.putInt("color", this.activity.color);
			intent.putExtras(bundle);
			this.activity.startActivity(intent);
		} catch (Exception e) {
		}			
	}
}
