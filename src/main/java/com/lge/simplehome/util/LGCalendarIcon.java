/*
 * Draws a square calendar launcher icon showing today's weekday name and day of month on top of a
 * background drawable. The constructor reads sizes, offsets and drawables from resources once.
 * makeCalendarBitmap then picks a background and text colours by theme style and draws the
 * background, weekday and date in that order on one canvas. Theme drawables and cozy offsets are
 * loaded only when the theme feature is on, and the same feature check decides whether the style
 * string is looked at during drawing.
 */
package com.lge.simplehome.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.lge.simplehome.R;
import com.lge.simplehome.feature.LGFeatureConfig;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class LGCalendarIcon {

	/**
	 * ARGB colour pairs per theme: the day colour is used for the weekday line, the date colour
	 * for the day-of-month number.
	 */
	private final int norDayTextColor = 0xFF747474;
	private final int norDateTextColor = 0xFF000000;
	private final int bizDayTextColor = 0xFF7C7C7C;
	private final int bizDateTextColor = 0xFF414141;
	private final int cozyDayTextColor = 0xFFFFFFFF;
	private final int cozyDateTextColor = 0xFF000000;
	/**
	 * Despite its name, this colour is only applied as the text shadow in the marshmallow style.
	 */
	private final int cozyShadowColor = 0xBFA42E98;
	private final int marshDayTextColor = 0xCCFFFFFF;
	private final int marshDateTextColor = 0xCCFFFFFF;
	
	private int mIconSize;
	private int mIconDayTextSize;
	private int mIconDateTextSize;
	private int mIconDayTextYoffset;
	private Drawable mCalendarNorDrawable;
	/**
	 * Background picked by the last makeCalendarBitmap call; it is reassigned on every call and
	 * read only within that same call.
	 */
	private Drawable mCalendarDrawable;
	
	private int mIconCozyXoffset;
	private int mIconCozyYoffset;
	private Drawable mCalendarBizDrawable;
	private Drawable mCalendarCozyDrawable;
	private Drawable mCalendarMarshDrawable;
	private int mCozyIconDateTextSize;
	
	public final String CALENDAR_PACKAGENAME = "com.android.calendar";
	public final String CALENDAR_DEFAULT = "calendar_default";
	
	public LGCalendarIcon(Context context) {
	 	mIconSize = (int)context.getResources().getDimension(R.dimen.app_icon_size);
	 	mIconDayTextSize = (int)context.getResources().getDimension(R.dimen.calendar_daytext_size);
	 	mIconDateTextSize = (int)context.getResources().getDimension(R.dimen.calendar_datetext_size);
	 	mIconDayTextYoffset = (int)context.getResources().getDimension(R.dimen.calendar_daytext_yoffset);
	    mCalendarNorDrawable = context.getResources().getDrawable(R.drawable.ic_launcher_calendar);
	    // Theme-only resources stay null and the cozy offsets stay 0 when the theme feature is
	    // off, so later drawing must fall back to the normal drawable in that case.
	    if (LGFeatureConfig.isFEATURE_USE_THEME()){
	 	    mIconCozyXoffset = (int)context.getResources().getDimension(R.dimen.calendar_cozy_xoffset);
	    	mIconCozyYoffset = (int)context.getResources().getDimension(R.dimen.calendar_cozy_yoffset);
	        mCalendarBizDrawable = context.getResources().getDrawable(R.drawable.ic_launcher_calendar_biz);
	        mCalendarCozyDrawable = context.getResources().getDrawable(R.drawable.ic_launcher_calendar_cozy);
	        mCalendarMarshDrawable = context.getResources().getDrawable(R.drawable.ic_launcher_calendar_marsh);
	        mCozyIconDateTextSize = (int)context.getResources().getDimension(R.dimen.calendar_cozy_datetext_size);
	    }
	 }
	
	/**
	 * Returns null when the icon size dimension is 0; otherwise returns a new ARGB_8888 bitmap of
	 * mIconSize by mIconSize. With the theme feature on, style must be non-null because it is
	 * compared with equals on every branch.
	 */
	public Bitmap makeCalendarBitmap(String style) {
        Bitmap b = null;
        int w = mIconSize;
        int h = mIconSize;
 
        if (w != 0 && h != 0) {
            b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
 
            Canvas c = new Canvas(b);

            // Exact string matches select the biz, cozywall or marshmallow background; any other
            // style, and every style when the feature is off, gets the normal background.
            if (LGFeatureConfig.isFEATURE_USE_THEME()){
                if (style.equals("com.lge.launcher2.theme.biz")){
                	mCalendarDrawable = mCalendarBizDrawable;
                }
                else if (style.equals("com.lge.launcher2.theme.cozywall")){
                	mCalendarDrawable = mCalendarCozyDrawable;
                }
                else if (style.equals("com.lge.launcher2.theme.marshmallow")){
                	mCalendarDrawable = mCalendarMarshDrawable;
                }else{//normal and other styles
                	mCalendarDrawable = mCalendarNorDrawable;
                }
            }else{
            	mCalendarDrawable = mCalendarNorDrawable;
            }
            
            // Drawing is skipped when the chosen drawable is null, leaving a transparent
            // background under the text.
            if (mCalendarDrawable != null) {
                mCalendarDrawable.setBounds(0, 0, w, h);
                mCalendarDrawable.draw(c);
            }
            
            //full day name for Korean and Japanese, short name otherwise
            SimpleDateFormat sdfday = null;
            // Matches only when the default locale equals one of these four exactly, so a Korean
            // or Japanese language with another region still gets the short "EEE" form.
            if (Locale.KOREA.equals(Locale.getDefault()) 
                    || Locale.KOREAN.equals(Locale.getDefault())
                    || Locale.JAPAN.equals(Locale.getDefault()) 
                    || Locale.JAPANESE.equals(Locale.getDefault())) {
                sdfday = new SimpleDateFormat("EEEE");
            } else {
                sdfday = new SimpleDateFormat("EEE");
            }
            Date d_now = new Date();
            String dayofweek = sdfday.format(d_now);
            // Not zero-padded, so the text is "1" to "31".
            String date = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
            Paint p = new Paint();
            p.setTextAlign(Paint.Align.CENTER);
            p.setAntiAlias(true);
            
            if (LGFeatureConfig.isFEATURE_USE_THEME()){
                if (style.equals("com.lge.launcher2.theme.biz")){
                    p.setColor(bizDayTextColor);
                }
                else if (style.equals("com.lge.launcher2.theme.cozywall")){
                    // The skew stays on the canvas, so the date drawn later in this call is
                    // slanted too.
                    c.skew(0, (float) 0.15);//slant a little bit for drawText
                	p.setColor(cozyDayTextColor);
                }
                else if (style.equals("com.lge.launcher2.theme.marshmallow")){
                    // The shadow stays on the paint, so the marshmallow date text also gets it.
                    p.setShadowLayer(4, 0, 0, cozyShadowColor);
                    p.setColor(marshDayTextColor);
                }else{//normal and other styles
                    p.setColor(norDayTextColor);
                }
            }else{
            	p.setColor(norDayTextColor);
            }
            
            p.setTextSize(mIconDayTextSize);
            // Baselines are centred horizontally at w / 2; for a 96 px icon the weekday baseline
            // is 96 * 2 / 5 = 38 minus the day offset (integer division).
            if (dayofweek != null) {
                if (LGFeatureConfig.isFEATURE_USE_THEME()){
                    if (style.equals("com.lge.launcher2.theme.cozywall")){
                        c.drawText(dayofweek, w / 2 - mIconCozyXoffset, h * 2 / 5 - mIconCozyYoffset, p);
                    }
                    else{
                        c.drawText(dayofweek, w / 2, h * 2 / 5 - mIconDayTextYoffset, p);
                    }
                }else{
                    c.drawText(dayofweek, w / 2, h * 2 / 5 - mIconDayTextYoffset, p);
                }
            }
            
            if (LGFeatureConfig.isFEATURE_USE_THEME()){
                if (style.equals("com.lge.launcher2.theme.biz")){
                    p.setColor(bizDateTextColor);
                }
                else if (style.equals("com.lge.launcher2.theme.cozywall")){
                    p.setColor(cozyDateTextColor);
                }
                else if (style.equals("com.lge.launcher2.theme.marshmallow")){
                    p.setColor(marshDateTextColor);
                }else{//normal and other styles
                    p.setColor(norDateTextColor);
                }
            }else{
                p.setColor(norDateTextColor);
            }
            // The default font family in bold is used for the date only, because the weekday was
            // already drawn with the regular paint.
            p.setTypeface(Typeface.create((String)null, Typeface.BOLD));
            if (date != null) {
                if (LGFeatureConfig.isFEATURE_USE_THEME()){
                    if (style.equals("com.lge.launcher2.theme.cozywall")){
                        // Cozywall is the only style that uses its own date text size and shifts
                        // the date by the cozy x and y offsets.
                        p.setTextSize(mCozyIconDateTextSize);//just this case
                        c.drawText(date, w / 2 - mIconCozyXoffset, h * 5 / 6 - mIconCozyYoffset, p);
                    }
                    else{
                        p.setTextSize(mIconDateTextSize);
                        // For a 96 px icon the date baseline is 96 * 5 / 6 = 80, with no vertical
                        // offset.
                        c.drawText(date, w / 2, h * 5 / 6, p);
                    }
                }else{
                    p.setTextSize(mIconDateTextSize);
                    c.drawText(date, w / 2, h * 5 / 6, p);
                }
            }
        }        
        return b;
    }
}
