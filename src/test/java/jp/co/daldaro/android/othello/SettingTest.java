/*
 * Drives Main and the settings screen to check three things: a settings change reaches Main's
 * preferences, the remove-ads purchase button works for unpaid and paid states, and move sounds
 * follow the sound setting. startMain keeps Main's ActivityController so that openSetting and
 * closeSetting can pause, stop, restart and resume Main around Setting's own lifecycle, in the
 * order a device uses. The tests share Main's app object and the default SharedPreferences that
 * sp() reads.
 */
package jp.co.daldaro.android.othello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

public class SettingTest extends OthelloTestBase {
	/**
	 * Only startMain sets this, so openSetting and closeSetting must run after startMain rather
	 * than after start().
	 */
	ActivityController<Main> m_mc;

	/** Like start(), but keeps Main's controller so that its lifecycle can be driven. */
	private void startMain() {
		m_mc = Robolectric.buildActivity(Main.class).setup();
		main = m_mc.get();
		idle(1100);
	}

	/** Taps the settings button; Main goes behind the settings screen as on a device. */
	private ActivityController<Setting> openSetting() {
		click(Main.getSceneGame().m_ToolBar_Btn[6]);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Setting.class.getName(), intent.getComponent().getClassName());
		// Main pauses before Setting is set up and stops after it, which is the order used when
		// one activity covers another.
		m_mc.pause();
		ActivityController<Setting> sc = Robolectric.buildActivity(Setting.class, intent).setup();
		m_mc.stop();
		return sc;
	}

	/** Back from the settings screen: Main comes to the front again. */
	private void closeSetting(ActivityController<Setting> sc) {
		sc.pause();
		// Main restarts and resumes before Setting is stopped and destroyed, so Main's resume sees
		// the value that the tap already wrote.
		m_mc.restart().resume();
		sc.stop().destroy();
		idle(10);
	}

	private static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void checkboxOnSettingReachesMainAndSurvivesSave() {
		startMain();
		assertTrue(Main.getApp().m_prefs.dispCoord);
		ActivityController<Setting> sc = openSetting();
		Setting setting = sc.get();
		assertEquals("Version 1.0.0", setting.findPreference("VERSION").getTitle().toString());

		// Tap the coordinates row of the list, as the user does.
		Preference pref = setting.findPreference("dispCoord");
		ListView list = setting.getListView();
		int row = 0;
		// Walks the adapter rows until the item is the dispCoord Preference object itself, because
		// performItemClick needs that row's position.
		while (list.getAdapter().getItem(row) != pref) {
			row++;
		}
		list.performItemClick(null, row, list.getAdapter().getItemId(row));
		// The tap turns the default true into false and writes it at once; passing true as the
		// fallback means a missing key would also fail here.
		assertFalse(sp().getBoolean("dispCoord", true));

		closeSetting(sc);
		assertFalse(Main.getApp().m_prefs.dispCoord);
		// Saving Main's preferences after the resume must keep false rather than write the old
		// true back.
		Main.getApp().m_prefs.save();
		assertFalse(sp().getBoolean("dispCoord", true));
	}

	@Test
	public void purchaseButtonUnpaidThenPaid() {
		startMain();
		ActivityController<Setting> sc = openSetting();
		Setting setting = sc.get();
		LinearLayout lt = setting.findViewById(R.id.setting_layout);
		// The purchase button is found by its view id 1000.
		Button btn = lt.findViewById(1000);
		assertEquals(setting.getString(R.string.ItemName), btn.getText().toString());
		assertNotNull(findAdView(lt));
		BillingDataSource bds = ((APPDATA)setting.getApplication()).appContainer.trivialDriveRepository.billingDataSource();

		// The stand-in answers unpaid: the flow ends in PurchaseFail, nothing is granted.
		click(btn);
		assertFalse(Main.getApp().m_removeads);
		// The same button instance stays in the layout after the unpaid flow.
		assertTrue(lt.findViewById(1000) == btn);
		// No dialog tells of it, and the button stays disabled: only updateUi re-enables it.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(btn.isEnabled());
		// The store's screen covers Setting during a purchase; coming back re-enables the button.
		sc.pause().resume();
		assertTrue(btn.isEnabled());

		assertEquals(View.VISIBLE, Main.getApp().m_adView.getVisibility());

		// With the purchase recorded, launchBillingFlow leaves no error message, so the next click
		// removes the button and the AdView from the layout and hides Main's banner.
		bds.recordPurchase("removeads");
		click(btn);
		assertTrue(Main.getApp().m_removeads);
		assertNull(lt.findViewById(1000));
		assertNull(findAdView(lt));
		assertEquals(View.GONE, Main.getApp().m_adView.getVisibility());
	}

	private static AdView findAdView(LinearLayout lt) {
		for (int i = 0; i < lt.getChildCount(); i++) {
			if (lt.getChildAt(i) instanceof AdView) {
				return (AdView)lt.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void moveSoundFollowsSetting() {
		// Written before start() so that Main reads these values at launch; with vsType 1, both
		// moves below are made by touch.
		sp().edit().putInt("vsType", 1).putString("StoneAnime", "0").commit();
		start();
		ShadowSoundPool pool = shadowOf(Main.getApp().m_soundPool);
		touch(2, 3);
		idle(10);
		assertEquals(1, game().m_tesu);
		assertTrue(pool.wasResourcePlayed(R.raw.se00));

		pool.clearPlayed();
		Main.getApp().m_prefs.soundSE = false;
		int p = 0;
		// Scans the squares row by row, mapping p to x = p % 8 and y = p / 8, until CR_IsMoveLegal
		// returns 1; for example, p = 19 is square (3, 2).
		while (app_othello.CR_IsMoveLegal(pos(p % 8, p / 8)) != 1) {
			p++;
		}
		touch(p % 8, p / 8);
		idle(10);
		assertEquals(2, game().m_tesu);
		// With soundSE off, the second move must play none of the resources in Main.SE_RES.
		for (int res : Main.SE_RES) {
			assertFalse(pool.wasResourcePlayed(res));
		}
	}
}
