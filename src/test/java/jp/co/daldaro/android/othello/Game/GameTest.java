package jp.co.daldaro.android.othello.Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.OthelloTestBase;
import jp.co.daldaro.android.othello.Scene_Game;
import jp.co.daldaro.android.othello.UnbUtil;
import jp.co.daldaro.android.othello.app_othello;
import jp.co.daldaro.android.othello_free.R;

/** Play, hint, take back, pass, game end and review on the game screen. */
public class GameTest extends OthelloTestBase {

	/** Black wipes white out with its 9th move, g8 (13-0). Squares are column a-h, row 1-8 from the top. */
	private static final String WIPEOUT = "d3c3e6d6b3f7d7c4g8";
	/** After black's b3 (move 11) white has no move; black then plays g6. */
	private static final String PASS = "e6f6d3d6f5d2c2f4d1b1b3";

	private static File autosave() {
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "autosave.dat");
	}

	private static Kifu saved() {
		return (Kifu)UnbUtil.ReadObjectFile(RuntimeEnvironment.getApplication(), autosave().getPath());
	}

	private static void pref(String key, Object v) {
		android.content.SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
		if (v instanceof Float) {
			e.putFloat(key, (Float)v);
		} else {
			e.putInt(key, (Integer)v);
		}
		e.commit();
	}

	/** Writes the first tesu moves of a record as the autosave, then starts Main, which resumes it. */
	private void resume(String moves, int tesu, int vsType, int stop) {
		Kifu k = new Kifu();
		for (int i = 0; i < tesu; i++) {
			k.m_coord[i] = (char)((moves.charAt(2 * i + 1) - '1') * 8 + moves.charAt(2 * i) - 'a');
		}
		k.m_tesu = tesu;
		k.m_vsType = vsType;
		k.m_stop = stop;
		UnbUtil.SaveObjectFile(RuntimeEnvironment.getApplication(), autosave().getPath(), k);
		start();
	}

	/** Waits until the record holds tesu moves and no CPU search or flip animation runs. */
	private void settle(int tesu) {
		GameView gv = game();
		waitUntil(() -> gv.m_tesu == tesu && gv.m_StoneAnime_Th == null && !gv.m_Thinking);
	}

	private static void tap(View v) {
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static boolean kifuBarShown(Scene_Game s) {
		return s.m_ToolBar_Btn2[0].getParent().getParent() == s;
	}

	@Test
	public void touchPlaysAgainstCpuAndAutosaves() {
		start();
		GameView gv = game();
		touch(2, 3);
		assertEquals(1, gv.m_tesu);
		assertEquals(2 + 8 * 3, gv.m_kifu.m_coord[0]);
		assertEquals(4, app_othello.CR_GetColorCount(1));
		assertEquals(1, app_othello.CR_GetColorCount(2));
		// Touches stay blocked while the flip animation runs, even on a square legal for white.
		assertNotNull(gv.m_StoneAnime_Th);
		touch(2, 4);
		assertEquals(1, gv.m_tesu);

		settle(2);
		assertEquals(1, app_othello.CR_GetColorToMove());
		assertEquals(6, app_othello.CR_GetColorCount(1) + app_othello.CR_GetColorCount(2));
		assertTrue(Main.getSceneGame().m_ToolBar_Btn[2].isEnabled());
		Kifu k = saved();
		assertEquals(2, k.m_tesu);
		assertEquals(gv.m_kifu.m_coord[1], k.m_coord[1]);

		// d1 is legal for black after 8 moves; a touch on the score panel 30 units above it plays nothing.
		resume(PASS, 8, 1, 0);
		assertEquals(1, app_othello.CR_IsMoveLegal(pos(3, 0)));
		touchLayout(12 + 37 * 3 + 18, 40);
		assertEquals(8, game().m_tesu);
		assertEquals(0, app_othello.CR_GetColor(pos(3, 0)));
	}

	@Test
	public void humanAgainstHumanBothMoveByTouchAndTakeBackIsOneMove() {
		pref("vsType", 1);
		start();
		GameView gv = game();
		touch(2, 3);
		settle(1);
		touch(2, 4);
		settle(2);
		assertEquals(2, app_othello.CR_GetColor(pos(2, 4)));
		assertEquals(1, app_othello.CR_GetColorToMove());
		assertEquals(2, saved().m_tesu);

		click(Main.getSceneGame().m_ToolBar_Btn[2]);
		assertEquals(1, gv.m_tesu);
		assertEquals(0, app_othello.CR_GetColor(pos(2, 4)));
		assertEquals(2, app_othello.CR_GetColorToMove());
		assertEquals(1, saved().m_useMatta);
		assertFalse(gv.m_Thinking);
	}

	@Test
	public void hintShowsLegalMoveMarksRecordAndFirstTouchOnlyDismisses() {
		start();
		GameView gv = game();
		Scene_Game scene = Main.getSceneGame();
		click(scene.m_ToolBar_Btn[1]);
		assertFalse(scene.m_ToolBar_Btn[1].isEnabled());
		waitUntil(() -> gv.m_bhint_Disp);
		assertEquals(1, app_othello.CR_IsMoveLegal(pos(gv.m_hint_x, gv.m_hint_y)));
		assertEquals(1, gv.m_isHint);
		assertEquals(1, saved().m_isHint);
		idle(100);
		assertTrue(gv.m_hint_alpha > 0);

		touch(gv.m_hint_x, gv.m_hint_y);
		assertFalse(gv.m_bhint_Disp);
		assertEquals(0, gv.m_tesu);
		assertEquals(0, app_othello.CR_GetColor(pos(gv.m_hint_x, gv.m_hint_y)));
		assertTrue(scene.m_ToolBar_Btn[1].isEnabled());
	}

	@Test
	public void takeBackAgainstCpuUndoesBothMoves() {
		start();
		GameView gv = game();
		touch(2, 3);
		settle(2);
		click(Main.getSceneGame().m_ToolBar_Btn[2]);
		assertEquals(0, gv.m_tesu);
		assertEquals(2, app_othello.CR_GetColorCount(1));
		assertEquals(2, app_othello.CR_GetColorCount(2));
		assertEquals(2, gv.m_PutBlack);
		assertEquals(2, gv.m_PutWhite);
		assertEquals(1, app_othello.CR_GetColorToMove());
		Kifu k = saved();
		assertEquals(0, k.m_tesu);
		assertEquals(1, k.m_useMatta);
	}

	@Test
	public void passAnimationThenOtherSideMovesAndRecordResumes() {
		resume(PASS, 10, 1, 0);
		GameView gv = game();
		touch(1, 2);
		waitUntil(() -> gv.m_pass_flag);
		assertEquals(2, gv.m_pass_color);
		assertEquals(11, gv.m_tesu);
		// Black is to move in the engine already, but touches wait for the animation.
		touch(6, 5);
		idle(300);
		assertEquals(11, gv.m_tesu);
		// The GL renderer, which never draws under Robolectric, advances this once per frame up to 22.
		gv.m_pass_anime_cnt = 22;
		waitUntil(() -> !gv.m_pass_flag);
		assertEquals(12, gv.m_tesu);
		assertEquals((char)0xffff, gv.m_kifu.m_coord[11]);

		touch(6, 5);
		settle(13);
		assertEquals(1, app_othello.CR_GetColor(pos(6, 5)));
		int black = app_othello.CR_GetColorCount(1);
		Kifu k = saved();
		assertEquals(13, k.m_tesu);
		assertEquals((char)0xffff, k.m_coord[11]);

		// The saved record with its pass resumes to the same position, white to move.
		start();
		assertEquals(13, game().m_tesu);
		assertEquals(black, app_othello.CR_GetColorCount(1));
		assertEquals(2, app_othello.CR_GetColorToMove());

		// In review, stepping forward over the pass hands the move to black, who plays g6.
		k.m_stop = 1;
		UnbUtil.SaveObjectFile(RuntimeEnvironment.getApplication(), autosave().getPath(), k);
		start();
		click(Main.getSceneGame().m_ToolBar_Btn2[1]);
		click(Main.getSceneGame().m_ToolBar_Btn2[1]);
		click(Main.getSceneGame().m_ToolBar_Btn2[3]);
		assertEquals(12, game().m_tesu);
		assertEquals(1, app_othello.CR_GetColorToMove());
		click(Main.getSceneGame().m_ToolBar_Btn2[3]);
		assertEquals(black, app_othello.CR_GetColorCount(1));
	}

	@Test
	public void lastMoveShowsResultTapClosesItToReviewAndNewGame() {
		resume(WIPEOUT, 8, 0, 0);
		GameView gv = game();
		Scene_Game scene = Main.getSceneGame();
		touch(6, 7);
		waitUntil(() -> gv.m_WinLoseView != null);
		WinLoseView wl = gv.m_WinLoseView;
		assertSame(scene, wl.getParent());
		assertEquals(GameView.RESULT_YOUWIN, wl.m_win_type);
		assertEquals(1, gv.m_stop);
		assertEquals(0, gv.m_win);
		assertEquals(13, gv.m_PutBlack);
		assertEquals(0, gv.m_PutWhite);
		Kifu k = saved();
		assertEquals(1, k.m_stop);
		assertEquals(9, k.m_tesu);

		// A tap before the timed sequence ends is ignored.
		tap(wl);
		assertSame(wl, gv.m_WinLoseView);
		idle(1000);
		assertTrue(wl.m_end);
		tap(wl);
		assertNull(gv.m_WinLoseView);
		assertNull(wl.getParent());
		assertTrue(kifuBarShown(scene));
		assertEquals(0x02, Main.getApp().m_medal.GetFlag(0) & 0x03);
		assertEquals(1, Main.getApp().m_prefs.extra);
		assertTrue(Main.getApp().m_prefs.bNew);
		assertNotNull(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog && main.getString(R.string.A_new_board_stone_has_been_added)
				.equals(String.valueOf(shadowOf((AlertDialog)d).getTitle()))).findFirst().orElse(null));

		// Ads show: the ad dialog comes first, its close opens the new-game screen.
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		ad.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(100, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void reviewStepsThroughRecordAndPlaysAtStoredSpeed() {
		pref("playSpeed", 4f);
		resume(WIPEOUT, 9, 0, 1);
		GameView gv = game();
		Scene_Game scene = Main.getSceneGame();
		assertTrue(kifuBarShown(scene));
		assertFalse(scene.m_ToolBar_Btn[1].isEnabled());
		assertFalse(scene.m_ToolBar_Btn[2].isEnabled());

		click(scene.m_ToolBar_Btn2[0]);
		assertEquals(0, gv.m_tesu);
		assertEquals(2, app_othello.CR_GetColorCount(2));
		click(scene.m_ToolBar_Btn2[3]);
		assertEquals(1, gv.m_tesu);
		assertEquals(4, app_othello.CR_GetColorCount(1));
		click(scene.m_ToolBar_Btn2[1]);
		assertEquals(0, gv.m_tesu);
		click(scene.m_ToolBar_Btn2[4]);
		assertEquals(9, gv.m_tesu);
		assertEquals(13, app_othello.CR_GetColorCount(1));
		assertFalse(scene.m_ToolBar_Btn2[2].isEnabled());
		click(scene.m_ToolBar_Btn2[0]);

		click(scene.m_ToolBar_Btn2[2]);
		assertEquals(2, gv.m_stop);
		assertFalse(kifuBarShown(scene));
		// A tap during a move stops play once that move is done.
		touch(0, 0);
		assertEquals(2, gv.m_stop);
		waitUntil(() -> gv.m_stop == 1);
		idle(600);
		assertEquals(1, gv.m_tesu);
		assertTrue(kifuBarShown(scene));

		click(scene.m_ToolBar_Btn2[2]);
		settle(2);
		// playSpeed 4 gives 0.5 s between moves.
		idle(400);
		assertEquals(2, gv.m_tesu);
		idle(120);
		assertEquals(3, gv.m_tesu);
		waitUntil(() -> gv.m_stop == 1);
		assertEquals(9, gv.m_tesu);
		assertEquals(0, app_othello.CR_GetColorCount(2));
		assertTrue(kifuBarShown(scene));
		assertTrue(scene.m_ToolBar_Btn2[1].isEnabled());
		assertFalse(scene.m_ToolBar_Btn2[3].isEnabled());
	}
}
