/*
 * Renders text into an offscreen ARGB bitmap so it can be uploaded as an OpenGL texture or copied
 * out as raw bytes. All state is static and shared: one Paint, one Canvas/Bitmap pair and one
 * bounds Rect. Callers call begin() first, then drawText/drawString, then texSubImage2D() or
 * getBytes(), then end(). The measuring helpers (setTextBounds, getTextWidth, getTextHeight) only
 * need the Paint, so they also work outside begin/end, but they change its text size.
 */
package jp.co.daldaro.android.othello.Game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;

import javax.microedition.khronos.opengles.GL10;

class DC {
	/**
	 * Alignment codes read by preparePaint and drawText; they map to Paint.Align values.
	 */
	static final int ALIGN_LEFT   = 0;
	static final int ALIGN_CENTER = 1;
	static final int ALIGN_RIGHT  = 2;

	/**
	 * Both stay null until begin() and are set back to null by end(), so drawing outside that
	 * window throws NullPointerException.
	 */
	static Canvas     m_canvas       = null;
	static Bitmap     m_bitmap       = null;
	static Typeface   m_stylePlain   = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
	static Typeface   m_styleBold    = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
	static Typeface   m_styleItalic  = Typeface.create(Typeface.SANS_SERIF, Typeface.ITALIC);
	static Paint      m_paint        = new Paint();
	/**
	 * Holds the result of the last setTextBounds call, read through
	 * getBoundsWidth/getBoundsHeight.
	 */
	static Rect       m_bounds       = new Rect();

	class Font {
		static final int STYLE_PLAIN = 1;
		static final int STYLE_BOLD = 2;
		static final int STYLE_ITALIC = 3;
	}

	static void init()
	{
		m_paint.setAntiAlias(true);
	}

	/**
	 * Sets colour, typeface, size and alignment on the shared Paint; a style or align value not
	 * listed leaves the previous typeface or alignment in place.
	 */
	static void preparePaint(int color, int style, int size,
			int align)
	{
		m_paint.setColor(color);
		switch(style) {
		case Font.STYLE_PLAIN:
			m_paint.setTypeface(m_stylePlain);
			break;
		case Font.STYLE_BOLD:
			m_paint.setTypeface(m_styleBold);
			break;
		case Font.STYLE_ITALIC:
			m_paint.setTypeface(m_styleItalic);
			break;
		}
		m_paint.setTextSize(size);
		switch(align) {
		case ALIGN_LEFT:
			m_paint.setTextAlign(Paint.Align.LEFT);
			break;
		case ALIGN_CENTER:
			m_paint.setTextAlign(Paint.Align.CENTER);
			break;
		case ALIGN_RIGHT:
			m_paint.setTextAlign(Paint.Align.RIGHT);
			break;
		}
	}

	/**
	 * Both adjust hooks return their input unchanged; all line-height and baseline maths passes
	 * through them.
	 */
	static int adjustLineH(int lineH) {
		return lineH;
	}

	static int adjustLineY(int y) {
		return y;
	}

	/**
	 * Bounds start at (0,0); width becomes the widest line and height is line height times the
	 * line count. For "ab\ncd" the height is 2×lineH; for "ab\n" it is 1×lineH, because a trailing
	 * newline adds no line. An empty string leaves the bounds at 0×0.
	 */
	static void setTextBounds(String text, int size)
	{
		m_paint.setTextSize(size);

		// Line height is the rounded-up ascent plus the rounded-up descent; ascent is negative in
		// Paint, hence the sign flip.
		int lineH = (int)Math.ceil(-m_paint.ascent()) +
				(int)Math.ceil(m_paint.descent());
		lineH = adjustLineH(lineH);

		m_bounds.setEmpty();

		int  nextlineStrOfs = 0;
		int  lineStrIdx   = 0;
		while ((lineStrIdx = text.indexOf("\n", nextlineStrOfs)) >= 0)
		{
			String strLine = text.substring(nextlineStrOfs, lineStrIdx);

			int  lineW = (int)Math.ceil(m_paint.measureText(strLine));
			if (m_bounds.right < lineW) {
				m_bounds.right = lineW;
			}

			m_bounds.bottom += lineH;

			nextlineStrOfs = lineStrIdx+1;

		}

		if (nextlineStrOfs < text.length())
		{
			String strLine = text.substring(nextlineStrOfs);

			int  lineW = (int)Math.ceil(m_paint.measureText(strLine));
			if (m_bounds.right < lineW) {
				m_bounds.right = lineW;
			}

			m_bounds.bottom += lineH;
		}
	}

	static int getBoundsWidth() { return m_bounds.width(); }
	static int getBoundsHeight() { return m_bounds.height(); }

	static int getTextWidth(String text, int size)
	{
		m_paint.setTextSize(size);

		return (int)Math.ceil(m_paint.measureText(text));
	}

	static int getTextHeight(String text, int size)
	{
		m_paint.setTextSize(size);

		int  lineH = (int)Math.ceil(-m_paint.ascent()) + (int)Math.ceil(m_paint.descent());
		lineH = adjustLineH(lineH);

		return lineH;
	}

	/**
	 * Each call makes a fresh transparent bitmap; calling it again before end() drops the old
	 * bitmap without recycling it.
	 */
	static void begin(int width, int height)
	{
		m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		m_bitmap.eraseColor(Color.TRANSPARENT);
		m_canvas = new Canvas(m_bitmap);
	}

	static void drawText(String text, int x, int y, int width, int height, int color,
			int style, int size, int align)
	{
		preparePaint(color, style, size, align);

		int  lineH   = (int)Math.ceil(-m_paint.ascent())+(int)Math.ceil(m_paint.descent());
		lineH = adjustLineH(lineH);

		// Paint aligns text around x itself, so x moves to the anchor that the alignment expects:
		// for CENTER with x=10, width=100, drawing happens at x=60.
		switch(align) {
		case ALIGN_LEFT:
			break;
		case ALIGN_CENTER:
			x += width/2;
			break;
		case ALIGN_RIGHT:
			x += width/1;
			break;
		}

		// Canvas.drawText takes a baseline, so y moves down by the ascent to make the given y the
		// top of the first line.
		y += adjustLineY((int)Math.ceil(-m_paint.ascent()));

		// \nごとに描画
		int  nextlineStrOfs = 0;
		int  lineStrIdx   = 0;

		while ((lineStrIdx = text.indexOf("\n", nextlineStrOfs)) >= 0)
		{
			String strLine = text.substring(nextlineStrOfs, lineStrIdx);
			m_canvas.drawText(strLine, x, y, m_paint);
			y += lineH;

			nextlineStrOfs = lineStrIdx+1;
		}

		if (nextlineStrOfs < text.length()) {
			String strLine = text.substring(nextlineStrOfs);
			m_canvas.drawText(strLine, x, y, m_paint);
		}
	}

	static void drawString(String text, int x, int y, int color,
			int style, int size)
	{
		preparePaint(color, style, size, ALIGN_LEFT);

		// Same top-to-baseline shift as drawText, but only a single line with left alignment.
		y += adjustLineY((int)Math.ceil(-m_paint.ascent()));

		m_canvas.drawText(text, x, y, m_paint);
	}

	static void texSubImage2D()
	{
		// Uploads the bitmap to the currently bound 2D texture at level 0, offset (0,0); the
		// texture must already be allocated at least this large.
		GLUtils.texSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0, m_bitmap);
	}

	static void getBytes(ByteBuffer buffer)
	{
		m_bitmap.copyPixelsToBuffer(buffer);
	}

	/**
	 * Frees the bitmap's pixels; calling end() twice, or before begin(), throws
	 * NullPointerException on m_bitmap.
	 */
	static void end()
	{
		m_canvas = null;
		m_bitmap.recycle();
		m_bitmap = null;
	}

	static void TRACE(String format, Object... args) {}
}
