/*
 * Launcher activity that keeps the settings, the medals and the one live Scene_Game, reachable
 * statically through getApp, get and getSceneGame. onCreate loads the settings, medals and sound
 * effects, asks billing about the "removeads" purchase, chooses m_loadType and builds the first
 * screen with SetScreen. startSetting shows a full-screen ad first while ads are on, or else calls
 * nextScene, which opens NewGame as request 100. onActivityResult takes only result code 1:
 * requests 100 and 200 store their choice and rebuild the screen, and 300 hands the saved record
 * to the running game.
 */
package jp.co.daldaro.android.othello;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import jp.co.daldaro.android.othello.Game.GameView;
import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;
import jp.co.daldaro.android.unbads.UnbAds;

import unbalance.APPDATA;

/**
 * Launcher. It holds the settings, the medals and the game screen, and moves between the game
 * and the new-game, load and save screens (request codes 100, 200 and 300).
 */
public class Main extends MyActivity {
	/**
	 * Set in onCreate, so getApp and get return null before the activity is created.
	 */
	static Main m_app = null;
	/**
	 * Cleared in onCreate so the first SetScreen has no earlier screen to Release.
	 */
	static Scene_Game m_scene_game = null;

	public PREFS m_prefs = new PREFS();
	public Medal m_medal = new Medal();
	/**
	 * 0 after a new-game result, 1 at start when GameView reports an autosave, 2 after a load
	 * result; it must be set before SetScreen builds the screen.
	 */
	public int m_loadType;
	public String m_loadpath;
	/**
	 * Set only by the billing callback. If that answer comes after SetScreen, the current screen
	 * keeps its banner until the next SetScreen.
	 */
	public boolean m_removeads = false;
	public boolean m_inapp_init = false;

	FrameLayout m_layout;
	AdView m_adView = null;
	SoundPool m_soundPool;
	/**
	 * Sound IDs indexed like SE_RES, so playSE accepts n from 0 to 10.
	 */
	int[] m_se = new int[11];

	static final int[] SE_RES = {
		R.raw.se00, R.raw.se01, R.raw.se02, R.raw.se03, R.raw.se04, R.raw.se05,
		R.raw.se06, R.raw.se07, R.raw.se08, R.raw.se09, R.raw.se10 };

	public static Main getApp() {
		return m_app;
	}

	public static Main get() {
		return m_app;
	}

	public static Scene_Game getSceneGame() {
		return m_scene_game;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		m_app = this;
		m_scene_game = null;

		// Must run before any layout code, which scales positions by SCR_RATE.
		UnbUtil.CalcLayoutRate(this);
		m_prefs.load();
		m_medal.load(this);

		m_soundPool = new SoundPool.Builder().setMaxStreams(4).setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME).build()).build();
		for (int i = 0; i < SE_RES.length; i++) {
			// SoundPool.load works asynchronously, so a sound played right after start may not be
			// ready yet.
			m_se[i] = m_soundPool.load(this, SE_RES[i], 1);
		}

		((APPDATA)getApplication()).appContainer.trivialDriveRepository.billingDataSource()
			.getPurchaseAsync("removeads", purchases -> {
				// Any purchase turns ads off. An empty list leaves both flags false.
				if (purchases.size() > 0) {
					m_removeads = true;
					m_inapp_init = true;
				}
				return 0;
			});

		m_loadType = GameView.isAutoSaveKifu() ? 1 : 0;

		m_layout = new FrameLayout(this);
		// The FrameLayout stacks its children in order, so the banner added after the game screen
		// draws on top of it.
		setContentView(m_layout);
		SetScreen(1);
	}

	/**
	 * Replaces the game screen with a new one; GameView reads m_loadType to choose the game.
	 */
	public void SetScreen(int id) {
		UnbUtil.TRACE("SetScreen %d", id);
		if (m_scene_game != null) {
			// Release the old screen before it is replaced.
			m_scene_game.Release();
		}
		m_layout.removeAllViews();
		m_scene_game = new Scene_Game(this);
		m_layout.addView(m_scene_game);
		// Cleared so that, with ads off, no stale banner is shown or hidden by AmazonAdStart and
		// AmazonAdStop, which both skip a null view.
		m_adView = null;
		if (!m_removeads) {
			m_adView = ((APPDATA)getApplication()).getAdViewEx(this);
			m_layout.addView(m_adView);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (m_scene_game != null) {
			m_scene_game.Pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The settings screen writes the stored values; take them before anything saves.
		m_prefs.load();
		if (m_scene_game != null) {
			m_scene_game.Resume();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After release the pool cannot play, so playSE must not be called from here on.
		m_soundPool.release();
	}

	/**
	 * id: 1 toolbar, 2 after a result, 3 back to title. The full-screen ad comes first while ads
	 * show; its close leads to nextScene.
	 */
	public void startSetting(int id) {
		// UnbAds keeps the id so the ad's close can pass it on to nextScene.
		UnbAds.obj().m_settingID = id;
		if (!m_removeads) {
			m_scene_game.showRectAd2();
		} else {
			nextScene(id);
		}
	}

	public void nextScene(int id) {
		Intent intent = new Intent(this, NewGame.class);
		intent.putExtra("vs", m_prefs.vsType);
		intent.putExtra("teban", m_prefs.teban);
		intent.putExtra("level", m_prefs.comLevel);
		intent.putExtra("handicap", m_prefs.handicap);
		// NewGame receives the raw per-level medal flag bytes.
		intent.putExtra("medal", m_medal.m_flag);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		UnbUtil.TRACE("Main onActivityResult %d %d", requestCode, resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Cancel or any other result code changes nothing, and data is never read in that case, so
		// a null Intent is fine.
		if (resultCode != 1) {
			return;
		}
		switch (requestCode) {
		case 100:
			m_prefs.vsType = data.getIntExtra("vs", 0);
			m_prefs.teban = data.getIntExtra("teban", 0);
			m_prefs.comLevel = data.getIntExtra("level", 0);
			m_prefs.handicap = data.getIntExtra("handicap", 0);
			// A new game belongs to no saved file, so the stored file name is cleared before the
			// settings are saved.
			m_prefs.saveFile = "";
			m_prefs.save();
			m_loadType = 0;
			SetScreen(1);
			break;
		case 200:
			m_loadpath = data.getStringExtra("kifu_filename");
			// The rebuilt screen loads the record found at m_loadpath.
			m_loadType = 2;
			m_prefs.saveFile = m_loadpath;
			m_prefs.save();
			SetScreen(1);
			break;
		case 300:
			m_prefs.saveFile = data.getStringExtra("kifu_filename");
			m_prefs.save();
			// The game keeps running, with only its record replaced and no new screen built.
			m_scene_game.SetKifu((Kifu)data.getSerializableExtra("kifu_obj"));
			break;
		}
	}

	public void playSE(int n) {
		if (m_prefs.soundSE) {
			// The effect plays at full volume on both sides, priority 0, no loop, normal rate.
			m_soundPool.play(m_se[n], 1.0f, 1.0f, 0, 0, 1.0f);
		}
	}

	public void AmazonAdStart(android.app.Activity act) {
		if (m_adView != null && !m_removeads) {
			m_adView.setVisibility(View.VISIBLE);
		}
	}

	public void AmazonAdStop() {
		if (m_adView != null) {
			// GONE also frees the space the banner took in the layout.
			m_adView.setVisibility(View.GONE);
		}
	}

	public void RestoreBanner() {
		AmazonAdStart(this);
	}
}
