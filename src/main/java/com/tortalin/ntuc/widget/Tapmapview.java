/*
 * Broadcasts a "tortalin.ntuc.mapviewtouch" intent from a MapView one second after a finger lifts,
 * unless another touch has begun since. onTouchEvent sets isMoving to false on ACTION_UP and to
 * true on every other action. The timer thread reads it through the volatile field.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.maps.MapView;

import java.util.Timer;
import java.util.TimerTask;

public class Tapmapview extends MapView
{
	Context context;
	volatile boolean isMoving;
	
	
	public Tapmapview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}
	
	public Tapmapview(Context context, String key)
	{
		super(context, key);
		this.context = context;
	}
	
	public boolean dispatchMotionEvent(MotionEvent event)
	{
		
		
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		
		if(event.getAction() ==event.ACTION_UP)
		{
			
			isMoving = false;
			// Each lift starts its own Timer thread, and the task cancels that timer after its
			// single run.
			Timer t =new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
				
					broadcastTouchEnd();
					t.cancel();
				}
			}, 1000);
			
		}
		else
		{
			isMoving = true;
		}
	
		
		
		return super.onTouchEvent(event);
	}
	private void broadcastTouchEnd()
	{
		// For example, a lift at 0 ms followed by a touch-down at 400 ms makes isMoving true at
		// the 1000 ms check, so nothing is sent; the next lift schedules a fresh check.
		if(!isMoving)
		{
		Intent mapviewIntent =new Intent("tortalin.ntuc.mapviewtouch");
		context.sendBroadcast(mapviewIntent);
		}
		
		
	}
}
