/*
 * Draws a horizontal stacked bar chart from a JSON array. onMeasure records the size the parent
 * offers, and setData stores the array and asks for a redraw. onDraw then fills the whole view
 * with a white rounded background. Inside a 5-pixel margin it lays one filled rectangle per array
 * entry from left to right. Each rectangle's width is that entry's "percent" share of the inner
 * width, and its fill is the entry's "color" int.
 */
package com.tortalin.ntuc.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatView extends View {

    public int width, height;
    int areaWidth, areaHight;
    private Paint bgpaint = new Paint();
    private RectF bgRect;
    public JSONArray voteArray;

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context) {
        super(context);
    }

    /**
     * The array is kept as given and a redraw is requested; a null array leaves only the white
     * background on the next draw.
     */
    public void setData(JSONArray array) {
        voteArray = array;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // The spec sizes are stored in the public fields that onDraw uses, whatever the measure
        // mode.
        height = MeasureSpec.getSize(heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        this.setMeasuredDimension(width, height);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        areaWidth = width - 10;
        areaHight = height - 10;
        // each_area is the pixel width of one percent, for example width 210 gives areaWidth 200
        // and each_area 2.0, so an entry with percent 30 becomes a 60-pixel bar.
        float each_area = areaWidth / 100.0f;

        bgpaint.setColor(Color.WHITE);
        bgpaint.setStyle(Paint.Style.FILL);
        bgpaint.setAntiAlias(true);
        bgRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(bgRect, 5, 5, bgpaint);

        if (voteArray == null) {
            return;
        }
        int size = voteArray.length();

        try {
            // Each bar starts where the previous one ended, so percents summing to 100 finish
            // exactly at width - 5.
            float left = 5;

            Log.d("check view", Integer.toString(size));
            for (int i = 0; i < size; i++) {

                Paint clipPaint = new Paint();
                JSONObject voteObject = voteArray.getJSONObject(i);
                // A missing or non-integer "percent" or "color" throws here; the catch below stops
                // the loop, so bars already drawn stay and later ones are skipped.
                float area_width = voteObject.getInt("percent") * each_area;
                RectF rect = new RectF(left, 5, left + area_width, areaHight + 5);
                clipPaint.setColor(voteObject.getInt("color"));
                clipPaint.setStyle(Paint.Style.FILL);
                clipPaint.setAntiAlias(true);
                canvas.drawRect(rect, clipPaint);
                left += area_width;
            }
        } catch (Exception ex) {
            Log.d("check view exception", ex.toString());
        }

    }


}
