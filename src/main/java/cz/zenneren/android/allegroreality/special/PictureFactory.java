package cz.zenneren.android.allegroreality.special;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import cz.zenneren.android.allegroreality.modules.map.locations.MapOverlayMarkEnum;

public class PictureFactory {
	
	/**
	 * Returns the marker bitmap with the count drawn over it.
	 * @param paResources	resources to decode the marker from
	 * @param paMarkerEnum	marker type
	 * @param paCount	number drawn into the marker
	 * @return	Marker bitmap with text, or null if the marker could not be decoded
	 */
	public static Bitmap getOverlayMarkerBitmap(Resources paResources, MapOverlayMarkEnum paMarkerEnum, int paCount) {
		
		// Returns null when the resource cannot be decoded. The caller gets no marker then.
		Bitmap b = BitmapFactory.decodeResource(paResources, paMarkerEnum.getMarkerResId());
		Bitmap bResult = null;
		
		if( b != null) {
			// Drawing needs a mutable ARGB_8888 copy. The decoded original is recycled at once
			// because only the copy is used after this.
			bResult = b.copy(Bitmap.Config.ARGB_8888, true);
			b.recycle();
			
			Canvas canvas = new Canvas(bResult);
			
			// Text fill
			Paint p = new Paint();
			p.setStyle(Paint.Style.FILL);
			p.setColor(Color.WHITE);
			p.setTextSize(18f);
			p.setAntiAlias(true);
			p.setTypeface(Typeface.MONOSPACE);
			
			// Centering text
			String text = String.valueOf(paCount);
			Rect bounds = new Rect();
			p.getTextBounds(text, 0, text.length(), bounds);
			// Centres the text bounds on the bitmap's middle. A 40 px wide marker whose text
			// bounds centre at 10 gets xPos = 20 - 10 = 10.
			int xPos = (bResult.getWidth() / 2) - bounds .centerX();
	        // Fixed baseline in pixels, independent of the bitmap height and of the 18 px text
	        // size.
	        int yPos = 27 ;
			
			canvas.drawText(Integer.toString(paCount), xPos, yPos, p);
		}
		
		return bResult;
		
	}
}
