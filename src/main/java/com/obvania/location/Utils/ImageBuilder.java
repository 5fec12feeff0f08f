/*
 * Draws a white square bitmap with an outlined x by y rectangle centered in it, using the
 * stroke-only paint set up in the constructor. The side of the square is the larger of x and y
 * plus m on each side. Any exception, such as from an invalid size, yields null.
 */
package com.obvania.location.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvania.location.Model.BTS;

import java.util.List;

public class ImageBuilder {
	protected Paint _Paint = new Paint();
	
	public ImageBuilder()
	{
		_Paint.setAntiAlias(true);
		_Paint.setColor(Color.parseColor("#5B7B68"));
		_Paint.setStyle(Paint.Style.STROKE);
		_Paint.setStrokeWidth(5);
	}
	
	public Bitmap CreateMap(Bitmap icon, List<BTS> list, int x, int y, int m)
	{
		try
		{
			int size = 0;
			if (x > y)
				size = x;
			else
				size = y;
			
			size += m * 2;
			
	        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);  
	        Canvas canvas = new Canvas(bitmap);  
	        
	        canvas.drawColor(Color.parseColor("#ffffff"));
	        
	        // Example: x 200, y 100 and m 10 give a side of 220 and a rectangle from (10,60) to
	        // (210,160).
	        canvas.drawRect((size-x) / 2, (size-y) / 2, (size-x) /2 + x, (size-y) /2  + y, _Paint);
	        
	        return bitmap;
		}
		catch(Exception ex)
		{
			return null;
		}
	}
	
	
	
}
