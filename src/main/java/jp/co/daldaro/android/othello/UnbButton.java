package jp.co.daldaro.android.othello;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.ImageButton;

/**
 * Image buttons cut from one bitmap: a normal and a pressed image. A disabled button shows the
 * normal image faded.
 */
public class UnbButton {

	/**
	 * name is an asset path without ".png"; the upper half of the image is the normal state and
	 * the lower half the pressed one.
	 */
	public static ImageButton CreateButton(Context context, String name) {
		Bitmap bmp = UnbUtil.LoadAsBitmapN(context, name + ".png");
		int w = bmp.getWidth();
		int h = bmp.getHeight() / 2;
		return CreateButtonN(context, bmp, new Rect(0, 0, w, h), new Rect(0, h, w, h));
	}

	/**
	 * Each Rect is read as x, y, width, height.
	 */
	public static ImageButton CreateButtonN(Context context, Bitmap bmp, Rect normal, Rect pressed) {
		Bitmap bmpNormal = Bitmap.createBitmap(bmp, normal.left, normal.top, normal.right, normal.bottom);
		Bitmap bmpPressed = Bitmap.createBitmap(bmp, pressed.left, pressed.top, pressed.right, pressed.bottom);

		BitmapDrawable disabled = new BitmapDrawable(context.getResources(), bmpNormal);
		disabled.setAlpha(80);

		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
		states.addState(new int[] { android.R.attr.state_pressed }, new BitmapDrawable(context.getResources(), bmpPressed));
		states.addState(new int[] {}, new BitmapDrawable(context.getResources(), bmpNormal));

		ImageButton btn = new ImageButton(context);
		btn.setBackgroundDrawable(states);
		btn.setPadding(0, 0, 0, 0);
		return btn;
	}
}
