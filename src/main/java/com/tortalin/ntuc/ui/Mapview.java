/*
 * Places merchants, passed as a JSON array in the "items" intent extra, on a map with one pin
 * overlay per category. It zooms to fit them together with the device location that App reports.
 * The overlays and broadcast receivers live from onResume to onPause. onResume registers the
 * receivers, builds the overlays through setPinDrawable, fills them, adds them to the map and
 * frames the bounding box; onPause undoes all of this. Pin-tap broadcasts fill and show an info
 * panel with a merchant's title and street, and touches hide it.
 */
package com.tortalin.ntuc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortalin.ntuc.App;
import com.tortalin.ntuc.R;
import com.tortalin.ntuc.widget.Tapmapview;
import com.tortalin.ntuc.widget.Venuesoverlay;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Mapview extends MapActivity {
	
	MyLocationOverlay myLocationOverlay;
    MapController mapController;
    List<Overlay> mapOverlays;
    Tapmapview mapView;
    Geocoder geocoder;
    RelativeLayout infoViewBackground;
    TextView nameLabel;
    TextView descLabel;
    JSONArray merchantsArray;
    Onpintapedbroad onpintapedbroad;
    IntentFilter onpintapFilter;
    IntentFilter onmapviewtouchFilter;
    Onmapviewtouch onmapviewtouch;
    /**
     * Maps each category string to its overlay, with "nor" for merchants that have no category; it
     * is filled before items are added and emptied in onPause.
     */
    Hashtable<String, Venuesoverlay> overyLayTable = new Hashtable<String, Venuesoverlay>();
    
    private App app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
        setContentView(R.layout.mapview_page);
        infoViewBackground=(RelativeLayout)findViewById(R.id.infoview);
        nameLabel=(TextView)findViewById(R.id.nameLabel);
	    descLabel=(TextView)findViewById(R.id.descLabel);
	    
	    infoViewBackground.setVisibility(View.INVISIBLE);
	    
        mapView = (Tapmapview)findViewById(R.id.mapview);
        mapView.setBuiltInZoomControls(true);
        // Returning false leaves the touch for the map, so panning and zooming still work while
        // the panel is hidden.
        mapView.setOnTouchListener(new View.OnTouchListener()
        {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	        	// hide the info view on any touch and let the map handle the event
	        	infoViewBackground.setVisibility(View.INVISIBLE);  		  	
	       	  return false;
	        }
        });
        
        mapController = mapView.getController();    
        myLocationOverlay = new MyLocationOverlay(this, mapView);
        
        
        mapOverlays = mapView.getOverlays();
        
        try{
        	Intent startIntent = getIntent();
        	Bundle extras = startIntent.getExtras();   
        	merchantsArray = new JSONArray(extras.getString("items"));          		
        }
        catch (JSONException e) {	}
        
        app = (App) getApplication();
    }
    
    /**
     * Must run before the item loop in onResume, which looks overlays up by the same keys. A null
     * category stores a fresh default-pin overlay under "nor" each time one is met, replacing the
     * previous one while all are still empty. Any other category gets an overlay only the first
     * time it appears.
     */
    private void setPinDrawable()
    {
    	try{
    		int size = merchantsArray.length();
    		for(int i=0;i<size;i++)
        	{					                		                     			                		  
		    	// optString with a null fallback returns null when the key is absent, which routes
		    	// the merchant to the "nor" overlay.
		    	String cat = merchantsArray.getJSONObject(i).optString("field_cat_value", null);
		    	
		    	if(cat==null)
		    	{
		    		Drawable pinDrawable = getResources().getDrawable(R.drawable.map_pin);
		    		Venuesoverlay overyLay = new Venuesoverlay(this, pinDrawable);
		    		overyLayTable.put("nor", overyLay);		    		
		    	}
		    	else if(!overyLayTable.containsKey(cat))
		    	{	
		    		Drawable pinDrawable = getDrawable(cat);		    		
		    		Venuesoverlay overyLay = new Venuesoverlay(this, pinDrawable);
		    		overyLayTable.put(cat, overyLay);
		    		
		    	} 
			}
    	}
    	catch (Exception e)
    	{
    		
    	}	    	
    }
    
    /**
     * Picks the pin by prefix, and the first match wins. "Wine & Dine" gets the wine icon and
     * "Retail Shops" the retail icon. Any other text, including a different case such as "retail",
     * gets the plain map pin.
     */
    private Drawable getDrawable(String cat)
    {
    	Drawable pinDrawable = null;
    	if(cat.startsWith("Retail"))
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.retail);
    	}
    	else if(cat.startsWith("Lifestyle"))
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.lifestyle);
    	}
    	else if (cat.startsWith("Services"))
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.services);;
    	}
    	else if (cat.startsWith("Wine"))
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.winedine);;
    	}
    	else if (cat.startsWith("Health"))
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.health);
    	}		    		
    	else
    	{
    		pinDrawable = getResources().getDrawable(R.drawable.map_pin);;
    	}		    		
	    	
    	return pinDrawable;
    	
    }
        

    @Override
    protected void onResume() {
    	onpintapFilter = new IntentFilter("tortalin.ntuc.mappingtaped");
		onpintapedbroad = new Onpintapedbroad();
		registerReceiver(onpintapedbroad, onpintapFilter);
		
		onmapviewtouchFilter = new IntentFilter("tortalin.ntuc.mapviewtouch");
		onmapviewtouch = new Onmapviewtouch();
		registerReceiver(onmapviewtouch, onmapviewtouchFilter);
		
    	super.onResume();
		
        myLocationOverlay.enableMyLocation();
        myLocationOverlay.enableCompass();
        
        mapOverlays.add(myLocationOverlay);
        
        setPinDrawable();
		
		// Sentinels for the bounding box in microdegrees. latTop tracks the smallest latitude and
		// latBot the largest; lngLeft tracks the smallest longitude and lngRight the largest. The
		// first point therefore replaces all four.
		int latTop =  1000000000;
		int latBot =  -1000000000;
		int lngLeft = 1000000000; 
		int lngRight = -1000000000;
		
		if(app.isLocated()){
			int lat = (int) (app.getLat() * 1E6);
			int lng = (int) (app.getLng() * 1E6);
			
			if ( latTop > lat) {
				latTop = lat;
			}
			if ( latBot < lat) {
				latBot = lat;
			}
			
			if ( lngLeft > lng ) {
				lngLeft = lng;
			}
			if ( lngRight< lng )
				lngRight = lng;
		}
		
		int size = merchantsArray.length();
		Log.d("got size",Integer.toString(size));
		for(int i=0;i<size;i++)
    	{					                		  
		  // A JSON error skips only this merchant, and the loop goes on with the next.
		  try{
			  JSONObject watchObject = merchantsArray.getJSONObject(i);
			  Double dlat = watchObject.getDouble("latitude");
			  Double dlng = watchObject.getDouble("longitude");
			  String cat = watchObject.optString("field_cat_value", null);
			    
			  // Converts degrees to the integer microdegrees GeoPoint takes, so 1.3521 becomes
			  // 1352100. A point with either coordinate exactly 0 is neither pinned nor counted in
			  // the box.
			  int lat = (int) (dlat * 1E6);
			    int lng = (int) (dlng * 1E6);
			    
			    if(lat!=0 && lng!=0)
			    {
				    GeoPoint gPoint = new GeoPoint(lat,lng);
				    OverlayItem oItem = new OverlayItem(gPoint,watchObject.getString("full_address"),watchObject.getString("title")); 	  
				   		    			
				    // The id is stored with the item; Onpintapedbroad matches merchants by an "id"
				    // extra.
				    int id = watchObject.getInt("id");
				    if(cat == null)
				    {
				    	overyLayTable.get("nor").addOverlay(oItem, id);
				    	
				    }
				    else
				    {
				    	overyLayTable.get(cat).addOverlay(oItem, id);		    	
				    	
				    }	   
		    		
		    		if ( latTop > lat) {
		    			latTop = lat;
		    		}
		    		if ( latBot < lat) {
		    			latBot = lat;
		    		}
		    		
		    		if ( lngLeft > lng ) {
		    			lngLeft = lng;
		    		}
		    		if ( lngRight< lng )
		    			lngRight = lng;
			    }
			  
		  }
		  catch (JSONException e) {	}
		}
		
		// Overlays join the map only after they are filled. Hashtable enumeration order is
		// unspecified, so the drawing order among categories is too.
		addOveryLay();
		// With no location and no usable pin, the sentinels are untouched and latTop still exceeds
		// latBot, so the camera is left where it is.
		if (latTop > latBot) return;
		double spanRatio = 1.2;
		// The span is widened by 20% as a margin. Pins at latitudes 1300000 and 1400000 give a
		// latitude span of 120000 and a centre latitude of 1350000.
		mapController.zoomToSpan((int)((latBot - latTop) * spanRatio), (int)((lngRight - lngLeft) * spanRatio));
		mapController.animateTo(new GeoPoint(( latTop +latBot)/2 , (lngLeft + lngRight) /2 ));
		
	}
    
    private void addOveryLay()
    {
    	Enumeration<Venuesoverlay> overlays = overyLayTable.elements();
    	while(overlays.hasMoreElements())
    	{
    		mapOverlays.add(overlays.nextElement());
    	}
    }
    
    @Override
	protected void onPause() {
        // Unregisters the receivers that onResume registered. Each resume creates new receiver
        // objects, so each register must be paired with an unregister here.
        unregisterReceiver(onpintapedbroad);
        unregisterReceiver(onmapviewtouch);
	    myLocationOverlay.disableMyLocation();
	    myLocationOverlay.disableCompass();
	    // onResume adds the overlays and their pins anew
	    mapOverlays.clear();
	    overyLayTable.clear();
	    
		super.onPause();
	}
  
    
    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }
    
    /**
     * Finds the merchant whose id matches the "id" extra and puts its title and street in the
     * panel. The loop does not stop at a match, so the last match wins. The panel is shown even
     * when nothing matches or the lookup fails, keeping its previous text.
     */
    public class Onpintapedbroad extends BroadcastReceiver{
    	@Override
		public void onReceive(Context context, Intent intent) {
    		try{
    			Bundle extras = intent.getExtras();
    			int id = extras.getInt("id");
    			int size = merchantsArray.length();
    			for(int i=0;i<size;i++)
    	    	{					                		  
    				  JSONObject watchObject = merchantsArray.getJSONObject(i);
    				  if(watchObject.getInt("id")==id)
    				  {
    					  nameLabel.setText(watchObject.getString("title"));
    				      descLabel.setText(watchObject.getString("street"));
    				  }
    			}
    		}
    		catch(Exception e){}
    		if(infoViewBackground.getVisibility()==View.INVISIBLE)
    		{
    			infoViewBackground.setVisibility(View.VISIBLE);
    		}
    	}
    }
    
    /**
     * Hides the panel when a map-touch broadcast arrives, alongside the touch listener set in
     * onCreate.
     */
    public class Onmapviewtouch extends BroadcastReceiver{
    	@Override
		public void onReceive(Context context, Intent intent) {
    		if(infoViewBackground.getVisibility()==View.VISIBLE)
    		{
    			infoViewBackground.setVisibility(View.INVISIBLE);
    		}
    	}
    }
}
