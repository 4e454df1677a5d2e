/*
 * Builds glow, outline and shadow bitmaps from icon bitmaps using paints held in static fields.
 * initializeBlur must run first: it sets blurPx and the mask filters, and before that call blurPx
 * is 0 and the paints have no filters. Every public method first pads the icon through
 * createOutlineIconBitmap, then takes its alpha through a mask-filtered paint and draws that alpha
 * tinted into a new bitmap of the padded size. When drawing fails, each one returns the padded
 * copy instead of the effect.
 */
package com.lge.simplehome.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.TableMaskFilter;
import android.util.DisplayMetrics;

public class LGIconUtilities {
	
	private static final Paint mBlurPaint = new Paint();
	private static final Paint mGlowColorPressedPaint = new Paint();
	private static final Paint mAlphaClipPaint = new Paint();
	   
	public static float blurPx = 0.0f;
	
	public static void initializeBlur(Context context) {
		
		Resources r = context.getResources();
		DisplayMetrics metrics = r.getDisplayMetrics();

		// The blur radius scales with screen density; for example, density 2 gives 10 px.
		blurPx = 5f * metrics.density;

		mBlurPaint.setColor(0x88444444);             
		mBlurPaint.setMaskFilter(new BlurMaskFilter(blurPx, BlurMaskFilter.Blur.NORMAL));

		mGlowColorPressedPaint.setColor(0xFF02ECE9);		

		// Used only as the alpha extraction filter in applyShadowBlur.
		MaskFilter mask = TableMaskFilter.CreateClipTable(0, 10000);
        mAlphaClipPaint.setMaskFilter(mask);
        
	}
	
	/**
	 * The result holds only the tinted glow, not the icon itself. It returns null if padding fails
	 * and the padded icon if the glow step throws. isPressed is not read.
	 */
	public static Bitmap createSelectedBitmap(Bitmap src, boolean isPressed) {

		Bitmap mask = createOutlineIconBitmap(src);//icon Bitmap
		if(mask == null) {
			return null;
		}

		Bitmap result = null;

		int[] xy = new int[2];
		try {
			result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas dest = new Canvas(result);

			// extractAlpha applies the blur paint's mask filter and writes into xy where the
			// blurred alpha must be placed, so that the spread lines up with the icon.
			Bitmap extractedAlpha = mask.extractAlpha(mBlurPaint, xy);

			dest.drawBitmap(extractedAlpha, xy[0], xy[1], mGlowColorPressedPaint);
			extractedAlpha.recycle();
			mask.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			return mask;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return mask;
		}		
		return result;
	}

	private static Bitmap createOutlineIconBitmap(Bitmap origBitmap) {
		Bitmap result = null;
		try {
			int origWidth = origBitmap.getWidth();
			int origHeigth = origBitmap.getHeight();

			// Pads (int) blurPx on every side so the blur has room to spread. For example, a 96 px
			// icon with blurPx 10 becomes 116 px, and (116 - 96) / 2 places it at 10, 10.
			result = Bitmap.createBitmap(origWidth + (int) blurPx * 2, origHeigth + (int) blurPx * 2, Bitmap.Config.ARGB_8888);
			Canvas dest = new Canvas(result);
			int w = result.getWidth();
			int iw = origBitmap.getWidth();
			int x = (w - iw) / 2;

			int h = result.getHeight();
			int ih = origBitmap.getHeight();
			int y = (h - ih) / 2;   

			dest.drawBitmap(origBitmap,x, y, null);   
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return null;
		}
		return result;
	}
	
	public static Bitmap addOutlineBitmap(Bitmap in, boolean isPressed) {
		
		Bitmap src = createOutlineIconBitmap(in);
		if(src == null) {
			return null;
		}

		Bitmap out = null;

		int[] xy = new int[2];
		try {
			out = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas dest = new Canvas(out);
			Bitmap extractedAlpha = src.extractAlpha(mBlurPaint, xy);
			dest.drawBitmap(extractedAlpha, xy[0], xy[1], mGlowColorPressedPaint);
			// Draws the icon over its glow; the glow paint's stroke width is never set here, so
			// the x offset stays at its default.
			dest.drawBitmap(src, -mGlowColorPressedPaint.getStrokeWidth(), 0, mGlowColorPressedPaint);
			extractedAlpha.recycle();
			src.recycle();
			src = null;
			xy = null;
		} catch (Exception e) {
			e.printStackTrace();
			return src;
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			return src;
		}		
		return out;
		
	}
	
	/**
	 * Returns only the blurred grey shadow of the icon's clipped alpha. If drawing throws, out is
	 * never replaced, so the padded copy is returned.
	 */
	public static Bitmap applyShadowBlur(Bitmap src) {
		
		Bitmap out = createOutlineIconBitmap(src);
		if(out == null) {
			return null;
		}
		
		int[] xy = new int[2];
		
		try {
			Bitmap result = Bitmap.createBitmap(out.getWidth(), out.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas dest = new Canvas(result);
			Bitmap extractedAlpha = out.extractAlpha(mAlphaClipPaint, xy);
			dest.drawBitmap(extractedAlpha, xy[0], xy[1], mBlurPaint);
			extractedAlpha.recycle();
			out.recycle();	
			out = result;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();		
		}
		return out;
	}
	
}
