/*
 * Renders a string into an OpenGL texture. create measures the text for the given size, style,
 * alignment and maximum width, and records the resulting width and height. make draws the text in
 * white onto a bitmap and uploads it to the currently bound texture. All state lives in static
 * fields, so create must run before make, and getWidth and getHeight report the size of the last
 * created text.
 */
package com.jaldania.space_building;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import javax.microedition.khronos.opengles.GL10;

public class text_render
{
	public static String text;
	public static TextPaint text_paint;
	static int width=-1,height=-1,max_width; 
	static Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;

  	public text_render () {}

 	public double create(String textToDraw, double size1,double align1, double width1 )
	{
		int size  = (int) size1;
		int align  = (int) align1;
		// bits 0-1: alignment, bits 2-4: style (bold, italic, underline)
		int style = (align&28)>>2;

      		max_width=(int) width1;
		text = textToDraw;
		// A value of 3 matches no case and keeps the previous alignment.
		switch(align&3){
			case 0:{alignment = Layout.Alignment.ALIGN_NORMAL;}break;
			case 1:{alignment = Layout.Alignment.ALIGN_OPPOSITE;}break;
			case 2:{alignment = Layout.Alignment.ALIGN_CENTER;}break;
		}
		
		text_paint = new TextPaint();
		
		switch(style&3){
			case 1:{text_paint.setTypeface(Typeface.create (Typeface.DEFAULT, Typeface.BOLD));		}break;
			case 2:{text_paint.setTypeface(Typeface.create (Typeface.DEFAULT, Typeface.ITALIC));		}break;
			case 3:{text_paint.setTypeface(Typeface.create (Typeface.DEFAULT, Typeface.BOLD_ITALIC));	}break;
		}
		
		// Style bit 4, which is align bit 16, adds the underline.
		if((style&4)== 4) text_paint.setFlags (Paint.UNDERLINE_TEXT_FLAG);
		
		text_paint.setTextSize (size);
		text_paint.setARGB (255,255,255,255);
		text_paint.setAntiAlias(true);
		text_paint.setTextAlign (Paint.Align.LEFT);

        width = (int)Math.ceil(StaticLayout.getDesiredWidth(text, text_paint));

         // A positive max width caps the layout width, so longer text wraps onto more lines; zero
         // or a negative value means no limit.
         if (max_width>0)
             if (width > max_width) width = max_width;

		StaticLayout textLayout = new StaticLayout(text,0,text.length(),text_paint, width,alignment, 1,0,false);

		height = textLayout.getHeight();

		return 1; 
	}
	public void make()
	{
        // The width is floored at 1 so a zero measured width still gives a valid bitmap.
        Bitmap bitmap = Bitmap.createBitmap (Math.max(width, 1), height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		bitmap.setPremultiplied(false);
		// Cleared to white with zero alpha, and not premultiplied, so pixels outside the glyphs
		// keep a white colour but are fully transparent.
		bitmap.eraseColor(0x00FFFFFF);
		StaticLayout textLayout = new StaticLayout(text,0,text.length(),text_paint, width,alignment, 1,0,false);
		textLayout.draw (canvas);
		// Uploads to level 0 of whatever texture is bound on the calling GL thread. The bitmap is
		// then recycled and the paint dropped, so each make needs its own create first.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		text_paint = null;
	}
 
	public double getWidth()  {return width;}
	public double getHeight() {return height;}
}
