/*
 * Keeps map markers anchored at their bottom centre, each added with an integer id. Tapping one
 * broadcasts "tortalin.ntuc.mappingtaped" carrying that id as the "id" extra. addOverlay appends
 * the item and records its list position against the id. It then calls populate so ItemizedOverlay
 * reads the items again through size and createItem.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.HashMap;

public class Venuesoverlay extends ItemizedOverlay
{
	private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
	Context context;
	private HashMap<Integer,Integer> indexmap = new HashMap<Integer,Integer>();
	
	public Venuesoverlay(Context context, Drawable defaultMarker)
	{
		super(boundCenterBottom(defaultMarker));
		
		this.context = context;
	}
	
	protected OverlayItem createItem(int i)
	{
		return overlayItems.get(i);
	}
	
	public int size()
	{
		return overlayItems.size();
	}
	
	public void addOverlay(OverlayItem overlay,int id)
	{

		overlayItems.add(overlay);
		// indexOf returns the first matching position, which is the newly appended index when each
		// item is added once.
		indexmap.put(overlayItems.indexOf(overlay), id);
		populate();
	}
	
	protected boolean onTap(int index)
	{
		Intent tapIntent =new Intent("tortalin.ntuc.mappingtaped");
		// The tap index is the item's position in overlayItems, the same order createItem serves
		// them in, so it finds the id recorded when that item was added.
		int id = indexmap.get(index);
		tapIntent.putExtra("id", id);
		context.sendBroadcast(tapIntent);
		return true;
	}
}
