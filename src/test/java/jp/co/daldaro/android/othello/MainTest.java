/*
 * Starts Main and checks a fresh game: all seven toolbar buttons are enabled, black is to move
 * from the four-stone opening, and there are four legal moves. It then writes an autosaved record
 * of one move and checks that the next start resumes it, with white to move and black holding four
 * stones.
 */
package jp.co.daldaro.android.othello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import jp.co.daldaro.android.othello.Game.GameView;
import jp.co.daldaro.android.othello.Game.Kifu;

public class MainTest extends OthelloTestBase {

	@Test
	public void startsNewGameThenResumesAutosave() {
		start();
		Scene_Game scene = Main.getSceneGame();
		assertEquals(7, scene.m_ToolBar_Btn.length);
		for (int i = 0; i < 7; i++) {
			assertTrue(scene.m_ToolBar_Btn[i].isEnabled());
		}
		assertEquals(1, app_othello.CR_GetColorToMove());
		assertEquals(2, app_othello.CR_GetColorCount(1));
		assertEquals(2, app_othello.CR_GetColorCount(2));
		int legal = 0;
		for (int p = 0; p < 100; p++) {
			legal += app_othello.CR_IsMoveLegal(p);
		}
		assertEquals(4, legal);

		// A game in progress is autosaved; the next start resumes it.
		Kifu kifu = new Kifu();
		// Record coordinates are y * 8 + x, so 26 is column 2, row 3, the same square the game
		// tests touch first.
		kifu.Kifu_setKifu(0, (char)(2 + 8 * 3), 0);
		kifu.m_tesu = 1;
		kifu.m_vsType = 1;
		UnbUtil.SaveObjectFile(main, GameView.getAutoSaveFilePath(), kifu);
		start();
		assertEquals(1, game().m_tesu);
		assertEquals(2, app_othello.CR_GetColorToMove());
		assertEquals(4, app_othello.CR_GetColorCount(1));
	}
}
