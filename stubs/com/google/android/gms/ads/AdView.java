/*
 * Stand-in for the ad SDK's banner view, which is not rebuilt here: a plain grey box that says
 * "AD" where the banner would be. It loads and shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("AD");
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}
}
