/*
 * Static helpers shared by the screens: logging, layout scaling, asset bitmap loading, canvas
 * drawing, serialized record files, a file-name filter and mail sending. CalcLayoutRate must run
 * first (Main calls it in onCreate), because GetLayoutPos, GetScrPos, LoadAsBitmap and
 * LoadRectBitmap all multiply by SCR_RATE, which stays 1 until then. The file and asset helpers
 * catch every exception, log it, and return false or null, so callers check the result instead of
 * catching.
 */
package jp.co.daldaro.android.othello;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import jp.co.daldaro.android.othello.Game.Kifu;

/**
 * Shared helpers. Layout positions are given in a 320-unit-wide space and scaled by SCR_RATE.
 */
public class UnbUtil {
	static final String TAG = "Othello";

	/**
	 * Screen width divided by 320. For example, a 1080-pixel-wide screen gives 3.375, so layout
	 * position 100 becomes 337 through GetLayoutPos or 337.5 through GetScrPos.
	 */
	public static float SCR_RATE = 1.0f;
	/**
	 * Raw pixel height, not scaled; it stays 480 until CalcLayoutRate runs.
	 */
	public static int DISPLAY_HEIGHT = 480;

	public static void TRACE(String s, Object... params) {
		// With no params the string is logged as it is, so a '%' in it needs no escaping; only
		// with params does it go through String.format.
		Log.d(TAG, params.length == 0 ? s : String.format(s, params));
	}

	public static void CalcLayoutRate(Activity act) {
		DisplayMetrics dm = act.getResources().getDisplayMetrics();
		SCR_RATE = dm.widthPixels / 320.0f;
		DISPLAY_HEIGHT = dm.heightPixels;
	}

	public static int GetLayoutPos(int pos) {
		// The cast truncates toward zero, so fractions of a pixel are dropped.
		return (int)(pos * SCR_RATE);
	}

	public static float GetScrPos(int pos) {
		return pos * SCR_RATE;
	}

	public static Bitmap LoadAsBitmapN(Context context, String name) {
		try {
			InputStream in = context.getAssets().open(name);
			// decodeStream can also return null without throwing on data it cannot decode, so
			// callers may get null either way.
			Bitmap bmp = BitmapFactory.decodeStream(in);
			in.close();
			return bmp;
		} catch (Exception e) {
			TRACE("LoadAsBitmap " + name + " " + e);
			return null;
		}
	}

	public static Bitmap LoadAsBitmapExN(Context context, String name) {
		return LoadAsBitmapN(context, name);
	}

	public static Bitmap LoadAsBitmap(Context context, String name) {
		Bitmap bmp = LoadAsBitmapN(context, name);
		// If the asset failed to load, bmp is null and getWidth throws here rather than returning
		// null.
		return Bitmap.createScaledBitmap(bmp, GetLayoutPos(bmp.getWidth()), GetLayoutPos(bmp.getHeight()), true);
	}

	public static Bitmap LoadAsBitmapEx(Context context, String name) {
		return LoadAsBitmap(context, name);
	}

	/**
	 * Cuts x, y, w, h in layout units out of a bitmap that LoadAsBitmap has already scaled.
	 */
	public static Bitmap LoadRectBitmap(Bitmap bmp, int x, int y, int w, int h) {
		// Each value is scaled and truncated on its own; with a rate of 3.375, x 10 becomes 33 and
		// w 30 becomes 101.
		return Bitmap.createBitmap(bmp, GetLayoutPos(x), GetLayoutPos(y), GetLayoutPos(w), GetLayoutPos(h));
	}

	public static Bitmap LoadRectBitmapN(Bitmap bmp, int x, int y, int w, int h) {
		// Pixel coordinates as given, for bitmaps loaded unscaled by LoadAsBitmapN.
		return Bitmap.createBitmap(bmp, x, y, w, h);
	}

	public static void drawBitmap(Canvas canvas, Bitmap bmp, int x, int y, Paint paint) {
		// A null bitmap from a failed load is skipped without error.
		if (bmp != null) {
			canvas.drawBitmap(bmp, x, y, paint);
		}
	}

	/**
	 * y is the top of the text, not its baseline.
	 */
	public static void drawText(Canvas canvas, String str, int x, int y, Paint paint) {
		// ascent is negative, so subtracting it moves the baseline down: y 40 with ascent -12
		// draws at baseline 52.
		canvas.drawText(str, x, y - paint.ascent(), paint);
	}

	public static boolean SaveObjectFile(Context context, String path, Object obj) {
		try {
			// path is a full file path, and an existing file there is replaced. Everything
			// reachable from obj must be Serializable, or writeObject throws and false is
			// returned.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path));
			out.writeObject(obj);
			out.close();
			return true;
		} catch (Exception e) {
			TRACE("SaveObjectFile " + path + " " + e);
			return false;
		}
	}

	public static Object ReadObjectFile(Context context, String path) {
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(path));
			// Returns whatever object the file holds, and callers cast it, for example to Kifu. A
			// missing or unreadable file gives null.
			Object obj = in.readObject();
			in.close();
			return obj;
		} catch (Exception e) {
			TRACE("ReadObjectFile " + path + " " + e);
			return null;
		}
	}

	public static FilenameFilter getFileExtensionFilter(final String ext) {
		return new FilenameFilter() {
			public boolean accept(java.io.File dir, String name) {
				// Suffix match, case-sensitive: ".dat" accepts "medal.dat" but not "MEDAL.DAT".
				return name.endsWith(ext);
			}
		};
	}

	public static void SendMail(Context context, Kifu kifu) {
		// A bare "mailto:" leaves the recipient to the user. startActivity throws
		// ActivityNotFoundException when no app handles it.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT, kifu.m_saveTitle);
		// The body is the record's mail text followed directly by getKifuString's text, with no
		// separator added.
		intent.putExtra(Intent.EXTRA_TEXT, kifu.getMailString(context) + kifu.getKifuString());
		context.startActivity(intent);
	}
}
