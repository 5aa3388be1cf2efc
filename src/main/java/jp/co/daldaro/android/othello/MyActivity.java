package jp.co.daldaro.android.othello;

import android.app.Activity;

/**
 * Base of the app's screens. m_activeCnt counts the started screens (Setting counts itself too):
 * the banner runs while one of them is on screen.
 */
public class MyActivity extends Activity {
	public static int m_activeCnt = 0;

	@Override
	protected void onStart() {
		super.onStart();
		if (m_activeCnt++ == 0) {
			Main.get().AmazonAdStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (--m_activeCnt == 0) {
			Main.get().AmazonAdStop();
		}
	}
}
