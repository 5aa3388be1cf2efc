/*
 * Drives the new-game flow through Robolectric. Toolbar button 4 shows the ad dialog, whose
 * positive button makes Main start NewGame for request 100, and NewGame's level button starts
 * LevelSelect for request 600. Each result is fed back by hand with receiveResult, and the test
 * then checks preferences, the new or kept game scene, and the engine's board. Other tests cover
 * resetting medals on the level screen, the board picker in the game menu, and Medal's flag
 * storage and count.
 */
package jp.co.daldaro.android.othello;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.android.othello.Game.GameView;
import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

public class NewGameTest extends OthelloTestBase {
	/** A 9-move wipe-out, (x, y) pairs: black's ninth move takes white's last stone. */
	static final int[] WIPEOUT = { 3, 2, 2, 2, 1, 2, 3, 1, 4, 0, 3, 5, 3, 6, 4, 2, 5, 3 };

	/**
	 * The request captured by the last openNewGame or openLevelSelect, whose intent is used when
	 * feeding the result back.
	 */
	IntentForResult m_request;

	static SharedPreferences sp() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Writes the first n moves of WIPEOUT as the autosave of a game against level 'level'. */
	void autosave(int n, int level) {
		Kifu kifu = new Kifu();
		for (int i = 0; i < n; i++) {
			// Converts each (x, y) pair to the record's y * 8 + x; the first move, (3, 2), becomes
			// 19.
			kifu.Kifu_setKifu(i, (char)(WIPEOUT[2 * i + 1] * 8 + WIPEOUT[2 * i]), 0);
		}
		kifu.m_tesu = n;
		kifu.m_comLevel = level;
		UnbUtil.SaveObjectFile(main, GameView.getAutoSaveFilePath(), kifu);
	}

	/** Toolbar button 4, CLOSE on the full-screen ad, then the NewGame screen that Main asked for. */
	NewGame openNewGame() {
		click(Main.getSceneGame().m_ToolBar_Btn[4]);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		m_request = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(100, m_request.requestCode);
		return Robolectric.buildActivity(NewGame.class, m_request.intent).setup().get();
	}

	LevelSelect openLevelSelect(NewGame ng) {
		click(ng.findViewById(R.id.LevelBtn));
		m_request = shadowOf(ng).getNextStartedActivityForResult();
		assertEquals(600, m_request.requestCode);
		return Robolectric.buildActivity(LevelSelect.class, m_request.intent).setup().get();
	}

	/**
	 * Depth-first, pre-order search that includes the root itself; matches are appended to out,
	 * which is returned so calls can start from a new list.
	 */
	static <T extends View> List<T> find(View v, Class<T> cls, List<T> out) {
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				find(((ViewGroup)v).getChildAt(i), cls, out);
			}
		}
		return out;
	}

	static Button button(View root, int text) {
		for (Button b : find(root, Button.class, new ArrayList<>())) {
			// Matches on the shown text against the string resource; the first match in tree order
			// wins.
			if (b.getText().toString().equals(RuntimeEnvironment.getApplication().getString(text))) {
				return b;
			}
		}
		throw new AssertionError("no button");
	}

	/** Black's last move of WIPEOUT, then a tap on the result view once its sequence has shown. */
	void winAndClose() {
		// (5, 3) is WIPEOUT's ninth move, so this needs an autosave of the first eight. The wait
		// of 1000 ms lets the result view finish its timed sequence so the tap below closes it.
		touch(5, 3);
		waitUntil(() -> game().m_WinLoseView != null);
		idle(1000);
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
		game().m_WinLoseView.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void toolbarNewGameCancelKeepsGameStartUsesChoices() {
		// Level index 4 is shown as "Level 5"; the label is the index plus one.
		sp().edit().putInt("comLevel", 4).putInt("handicap", 1).commit();
		start();
		// With a handicap the CPU (white) moves first.
		Scene_Game old = Main.getSceneGame();
		// Waits for the CPU's opening move and for toolbar button 4 to be enabled again.
		waitUntil(() -> game().m_tesu == 1 && old.m_ToolBar_Btn[4].isEnabled());

		NewGame ng = openNewGame();
		Intent in = m_request.intent;
		assertEquals(0, in.getIntExtra("vs", -1));
		assertEquals(0, in.getIntExtra("teban", -1));
		assertEquals(4, in.getIntExtra("level", -1));
		assertEquals(1, in.getIntExtra("handicap", -1));
		assertArrayEquals(main.m_medal.m_flag, in.getByteArrayExtra("medal"));
		assertTrue(((RadioButton)ng.findViewById(R.id.newgame_cpu)).isChecked());
		assertTrue(((RadioButton)ng.findViewById(R.id.newgame_teban0)).isChecked());
		assertEquals(1, ((Spinner)ng.findViewById(R.id.newgame_handicap)).getSelectedItemPosition());
		assertEquals("Level 5", ((TextView)ng.findViewById(R.id.LevelText)).getText().toString());

		click(ng.findViewById(R.id.CancelBtn));
		assertTrue(ng.isFinishing());
		// The cancel result is handed to Main; idle(1100) gives Main time to act, after which the
		// old scene and game must remain.
		shadowOf(main).receiveResult(in, shadowOf(ng).getResultCode(), shadowOf(ng).getResultIntent());
		idle(1100);
		assertSame(old, Main.getSceneGame());
		assertEquals(1, game().m_tesu);
		assertEquals(0, main.m_prefs.vsType);

		ng = openNewGame();
		click(ng.findViewById(R.id.newgame_teban1));
		click(ng.findViewById(R.id.newgame_human));
		((Spinner)ng.findViewById(R.id.newgame_handicap)).setSelection(2);
		idle(10);
		click(ng.findViewById(R.id.StartBtn));
		assertEquals(1, shadowOf(ng).getResultCode());
		// Start returns result code 1, which Main must treat as a new game.
		shadowOf(main).receiveResult(m_request.intent, 1, shadowOf(ng).getResultIntent());
		idle(1100);
		assertNotSame(old, Main.getSceneGame());
		assertEquals(1, main.m_prefs.vsType);
		assertEquals(1, main.m_prefs.teban);
		assertEquals(2, main.m_prefs.handicap);
		assertEquals(2, sp().getInt("handicap", -1));
		assertEquals(1, game().m_kifu.m_vsType);
		assertEquals(2, game().m_kifu.m_handicap);
		assertEquals(0, game().m_tesu);
		// Handicap 2 puts black stones on the corners pos(0, 0) and pos(7, 7), giving 4 black
		// stones with white to move.
		assertEquals(1, app_othello.CR_GetColor(pos(0, 0)));
		assertEquals(1, app_othello.CR_GetColor(pos(7, 7)));
		assertEquals(4, app_othello.CR_GetColorCount(1));
		assertEquals(2, app_othello.CR_GetColorToMove());
	}

	@Test
	public void levelSelectOkReturnsLevelToNewGame() {
		start();
		NewGame ng = openNewGame();
		LevelSelect ls = openLevelSelect(ng);
		assertEquals(main.m_prefs.comLevel, m_request.intent.getIntExtra("level", -1));
		// A touch on the level grid is queued to the GL thread, which never runs under
		// Robolectric: the selection is set as that queued runnable would.
		ls.m_select_level = 12;
		// The OK button returns result 1 with the level set above.
		click(button(ls.bar_layout, R.string.OK));
		assertEquals(1, shadowOf(ls).getResultCode());
		shadowOf(ng).receiveResult(m_request.intent, 1, shadowOf(ls).getResultIntent());
		assertEquals("Level 13", ((TextView)ng.findViewById(R.id.LevelText)).getText().toString());
		click(ng.findViewById(R.id.StartBtn));
		// Index 12, shown as "Level 13", is what NewGame returns.
		assertEquals(12, shadowOf(ng).getResultIntent().getIntExtra("level", -1));
	}

	@Test
	public void resetMedalsClearsOnlyAfterYesAndStaysClearedAfterCancel() {
		// A stored flag 0x82 for level index 5 is written before Main starts, so the reset has
		// something to clear.
		Medal stored = new Medal();
		stored.SetFlag(5, (byte)0x82);
		stored.save(RuntimeEnvironment.getApplication());
		start();
		// Saves eight moves against level 3, one short of the wipe-out, and restarts so the game
		// resumes from there.
		autosave(8, 3);
		start();
		NewGame ng = openNewGame();
		Intent in = m_request.intent;
		LevelSelect ls = openLevelSelect(ng);
		Button reset = button(ls.bar_layout2, R.string.RESET_MEDAL);

		click(reset);
		// The neutral button must leave the stored flags unchanged.
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL));
		Medal m = new Medal();
		m.load(ls);
		assertEquals((byte)0x82, m.GetFlag(5));

		click(reset);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
		m.load(ls);
		// The positive button zeroes all LEVEL_MAX entries.
		assertArrayEquals(new byte[Medal.LEVEL_MAX], m.m_flag);

		// Back to the game in progress without a new game: its next win must not bring the
		// cleared medals back.
		click(ng.findViewById(R.id.CancelBtn));
		// The cancel result is delivered with null data.
		shadowOf(main).receiveResult(in, shadowOf(ng).getResultCode(), null);
		winAndClose();
		m.load(main);
		// The cleared level-5 entry must stay zero after the win, while the entry for level 3, the
		// resumed game's level, gets 0x02.
		assertEquals(0, m.GetFlag(5));
		assertEquals(0x02, m.GetFlag(3));
	}

	@Test
	public void boardPickerStoresBoardAndResumesSameGame() {
		// The preference extra is set to 1 before Main reads the preferences; the board picker
		// below then shows two arrow buttons.
		sp().edit().putInt("extra", 1).commit();
		start();
		// Black to move: no CPU thread outlives the test.
		autosave(4, 0);
		start();
		assertEquals(4, game().m_tesu);
		int black = app_othello.CR_GetColorCount(1);
		Scene_Game old = Main.getSceneGame();
		click(old.m_ToolBar_Btn[0]);
		// The game menu's change button opens the board picker as an alert dialog.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.gamemenu_btn_change));
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		List<ImageButton> arrows = find(ad.getWindow().getDecorView(), ImageButton.class, new ArrayList<>());
		assertEquals(2, arrows.size());
		// The second arrow steps to board 1, which OK must store in both m_prefs and the
		// preferences.
		click(arrows.get(1));
		click(ad.getButton(DialogInterface.BUTTON_POSITIVE));
		idle(1100);

		assertEquals(1, main.m_prefs.banType);
		assertEquals(1, sp().getInt("banType", 0));
		assertNotSame(old, Main.getSceneGame());
		assertEquals(4, game().m_tesu);
		// The fourth move of WIPEOUT, (3, 1), is stored as 1 * 8 + 3 = 11.
		assertEquals((char)(1 * 8 + 3), game().m_kifu.m_coord[3]);
		assertEquals(1, app_othello.CR_GetColorToMove());
		assertEquals(black, app_othello.CR_GetColorCount(1));
		// Four plies on four opening stones make eight stones, split between the two colours.
		assertEquals(8 - black, app_othello.CR_GetColorCount(2));
	}

	@Test
	public void medalFlagsAndCount() {
		Medal m = new Medal();
		m.load(RuntimeEnvironment.getApplication());
		assertArrayEquals(new byte[Medal.LEVEL_MAX], m.m_flag);
		m.SetFlag(0, (byte)0x80);
		m.SetFlag(0, (byte)0x02);
		// Setting 0x80 and then 0x02 leaves 0x82, so SetFlag keeps bits already set.
		assertEquals((byte)0x82, m.GetFlag(0));
		m.SetFlag(1, (byte)0x80);
		m.SetFlag(29, (byte)0x01);
		// Three entries are nonzero but the count is 2: entries 0 and 1 both hold 0x80 and are
		// counted, while entry 29, holding only 0x01, is not.
		assertEquals(2, m.GetMedalCount());
		m.save(RuntimeEnvironment.getApplication());
		Medal r = new Medal();
		r.load(RuntimeEnvironment.getApplication());
		assertArrayEquals(m.m_flag, r.m_flag);
	}
}
