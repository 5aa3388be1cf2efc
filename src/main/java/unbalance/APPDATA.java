package unbalance;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import jp.co.daldaro.android.othello.TrivialDriveApplication;
import jp.co.daldaro.android.othello.UnbUtil;

/**
 * The application: the billing container, and the banner views that the screens add at their
 * bottom while ads show.
 */
public class APPDATA extends TrivialDriveApplication {
	AdView m_adView2 = null;

	AdView CreateAdView(Activity act) {
		AdView av = new AdView(act);
		av.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				UnbUtil.GetLayoutPos(50), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		return av;
	}

	public AdView getAdViewEx(Activity act) {
		return CreateAdView(act);
	}

	public AdView getAdView2(Activity act) {
		m_adView2 = CreateAdView(act);
		return m_adView2;
	}

	public AdView getAdView3(Activity act) {
		return CreateAdView(act);
	}

	/**
	 * Takes the banner that getAdView2 handed to this screen off it.
	 */
	public void AdViewRelease(Activity act) {
		if (m_adView2 != null && m_adView2.getContext() == act && m_adView2.getParent() != null) {
			((ViewGroup)m_adView2.getParent()).removeView(m_adView2);
		}
		m_adView2 = null;
	}

	/**
	 * The full-screen ad belongs to the ad SDK, which is not rebuilt: there is nothing to prepare.
	 */
	public void CreateInterAd(Context context) {
	}
}
