/*
 * Checks the static app_othello engine against an independent rules implementation written here on
 * a 10-wide board of 100 cells, where playable squares sit inside a border. The tests cover the
 * opening position, flips and legality over seeded random games, the pass and game-over codes, and
 * undo of every ply. They also cover handicap corner stones, and that Othello_Think returns a
 * legal move without disturbing the position and within a time limit. Each test first resets the
 * shared static engine with CR_NewGame, since state carries over between tests.
 */
package jp.co.daldaro.android.othello;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class AppOthelloTest
{
	/**
	 * Neighbour offsets on a 10-wide board: ±1 moves along a row, ±10 moves between rows, and ±9
	 * and ±11 move diagonally.
	 */
	private static final int[] DIRS = { 1, -1, 10, -10, 9, -9, 11, -11 };

	private static int pos(int x, int y)
	{
		// Maps column x and row y (0..7) to a cell index, with y = 0 at the high end: pos(0, 0) =
		// 81, pos(7, 7) = 18 and pos(3, 3) = 54.
		return x + 1 + (8 - y) * 10;
	}

	private static int[] board()
	{
		// Snapshots all 100 cells, border included, so assertArrayEquals also checks that the
		// engine leaves the border unchanged.
		int[] b = new int[100];
		for (int p = 0; p < 100; p++)
			b[p] = app_othello.CR_GetColor(p);
		return b;
	}

	private static boolean onBoard(int p)
	{
		// Playable cells are 11..88 with column digit 1..8; indices 0..10, 89..99 and columns 0
		// and 9 form the border.
		return p > 10 && p < 89 && p % 10 != 0 && p % 10 != 9;
	}

	// independent reference: squares flipped by colour me on b at p
	private static List<Integer> flips(int[] b, int p, int me)
	{
		// In each direction, collects the run of opponent stones (3 - me turns 1 into 2 and 2 into
		// 1) and keeps it only if the run ends on one of our own stones. A run that reaches the
		// border or an empty square is dropped, so an empty result means the move is illegal.
		List<Integer> f = new ArrayList<Integer>();
		if (!onBoard(p) || b[p] != 0)
			return f;
		for (int d : DIRS)
		{
			List<Integer> line = new ArrayList<Integer>();
			int q = p + d;
			while (onBoard(q) && b[q] == 3 - me)
			{
				line.add(q);
				q += d;
			}
			if (onBoard(q) && b[q] == me)
				f.addAll(line);
		}
		return f;
	}

	private static List<Integer> legal(int[] b, int me)
	{
		List<Integer> l = new ArrayList<Integer>();
		// Scans every index, border included; flips() rejects border cells, so the list holds
		// playable legal squares in ascending order.
		for (int p = 0; p < 100; p++)
			if (!flips(b, p, me).isEmpty())
				l.add(p);
		return l;
	}

	private static void start()
	{
		app_othello.CR_NewGame();
		// A third argument of 0 places no handicap stones (see handicapCorners), so black (1)
		// moves first from the four-stone opening.
		app_othello.InitBan(1, 0, 0);
	}

	@Test
	public void openingAndOffBoardSquares()
	{
		start();
		assertEquals(2, app_othello.CR_GetColor(pos(3, 3)));
		assertEquals(1, app_othello.CR_GetColor(pos(4, 3)));
		// 64 squares minus the four opening stones leave 60 empty.
		assertEquals(60, app_othello.CR_GetColorCount(0));
		assertEquals(1, app_othello.CR_GetColorToMove());
		assertEquals(1, app_othello.CR_IsMoveLegal(pos(2, 3)));
		// Out-of-range values, border cells, an occupied square and an empty square with no flips
		// must all be rejected.
		for (int p : new int[] { -1, 0, 9, 99, 1000, Integer.MIN_VALUE, pos(3, 3), pos(0, 0), pos(2, 2) })
			assertEquals(0, app_othello.CR_IsMoveLegal(p));
		app_othello.CR_PlayMove(pos(2, 3));
		assertEquals(1, app_othello.CR_GetColor(pos(3, 3)));
		assertEquals(2, app_othello.CR_GetColorToMove());
	}

	// random games checked against the reference: flips in all directions, legality,
	// pass (1) / game over (2) codes, and undo of every move and pass
	@Test
	public void randomGamesMatchRulesAndUndo()
	{
		boolean sawPass = false;
		// Runs at most 300 seeds, but stops early once a pass has been seen and at least 20 seeds
		// have run.
		for (int seed = 0; seed < 300 && !(sawPass && seed >= 20); seed++)
		{
			Random r = new Random(seed);
			start();
			List<int[]> boards = new ArrayList<int[]>();
			List<Integer> sides = new ArrayList<Integer>();
			while (true)
			{
				int[] b = board();
				int me = app_othello.CR_GetColorToMove();
				List<Integer> l = legal(b, me);
				// Probes -1 through 100, so both out-of-range ends are checked along with every
				// cell.
				for (int p = -1; p <= 100; p++)
					assertEquals(l.contains(p) ? 1 : 0, app_othello.CR_IsMoveLegal(p));
				// Expected codes: 0 when the mover has a move, 1 when only the opponent does (a
				// pass), 2 when neither does.
				int code = app_othello.CR_CheckLegalMoves();
				// Records the position and mover before every ply, passes included, so the undo
				// walk below can compare each step.
				boards.add(b.clone());
				sides.add(me);
				if (!l.isEmpty())
				{
					assertEquals(0, code);
					int p = l.get(r.nextInt(l.size()));
					List<Integer> f = flips(b, p, me);
					app_othello.CR_PlayMove(p);
					b[p] = me;
					for (int q : f)
						b[q] = me;
					assertArrayEquals(b, board());
				}
				else if (!legal(b, 3 - me).isEmpty())
				{
					assertEquals(1, code);
					sawPass = true;
					// any number that is not a legal square plays a pass
					app_othello.CR_PlayMove(seed % 2 == 0 ? -1 : pos(7, 8191));
					assertArrayEquals(b, board());
				}
				else
				{
					assertEquals(2, code);
					break;
				}
				assertEquals(3 - me, app_othello.CR_GetColorToMove());
			}
			// Undoing in reverse must restore each recorded position and side in turn, passes
			// included.
			for (int i = boards.size() - 1; i >= 0; i--)
			{
				assertArrayEquals(boards.get(i), board());
				assertEquals((int) sides.get(i), app_othello.CR_GetColorToMove());
				app_othello.CR_Undo();
			}
			// An undo with no history left must leave the opening position as it is.
			app_othello.CR_Undo();
			assertArrayEquals(boards.get(0), board());
		}
		assertTrue(sawPass);
	}

	@Test
	public void handicapCorners()
	{
		// Each row holds the three InitBan arguments followed by four corners in the order they
		// are filled. Only the first c[2] corners get a black stone, and 0 marks an unused slot.
		int[][] cases = { { 1, 0, 3, pos(0, 0), pos(7, 7), pos(7, 0), pos(0, 7) },
			{ 0, 1, 3, pos(7, 7), pos(0, 0), pos(0, 7), pos(7, 0) },
			{ 0, 1, 1, pos(7, 7), pos(0, 0), 0, 0 }, { 1, 1, 1, pos(0, 0), pos(7, 7), 0, 0 } };
		for (int[] c : cases)
		{
			app_othello.CR_NewGame();
			app_othello.InitBan(c[0], c[1], c[2]);
			// With handicap stones on the board, white moves first.
			assertEquals(2, app_othello.CR_GetColorToMove());
			assertEquals(2 + c[2], app_othello.CR_GetColorCount(1));
			for (int i = 0; i < 4; i++)
				if (c[3 + i] != 0)
					assertEquals(i < c[2] ? 1 : 0, app_othello.CR_GetColor(c[3 + i]));
		}
	}

	@Test
	public void thinkIsLegalKeepsPositionAndTakesCorner()
	{
		Random r = new Random(7);
		start();
		// The loop ends at the first pass or at game over, when CR_CheckLegalMoves returns a
		// nonzero value.
		for (int n = 0; app_othello.CR_CheckLegalMoves() == 0; n++)
		{
			int[] b = board();
			int side = app_othello.CR_GetColorToMove();
			long t = System.currentTimeMillis();
			// The level cycles 0..29; only the level-29 calls are timed, with a 3 s limit.
			int m = app_othello.Othello_Think(n % 30);
			if (n % 30 == 29)
				assertTrue(System.currentTimeMillis() - t < 3000);
			assertEquals(1, app_othello.CR_IsMoveLegal(m));
			assertArrayEquals(b, board());
			assertEquals(side, app_othello.CR_GetColorToMove());
			List<Integer> l = legal(b, side);
			// Every third ply plays the engine's choice; the others play a random legal move from
			// the reference.
			app_othello.CR_PlayMove(n % 3 == 0 ? m : l.get(r.nextInt(l.size())));
		}
		// white may take the corner pos(7, 7)
		start();
		// Raw cell indices; after these five plies white is to move, and the corner 18 = pos(7, 7)
		// must be legal.
		for (int p : new int[] { 35, 36, 37, 27, 17 })
			app_othello.CR_PlayMove(p);
		assertEquals(1, app_othello.CR_IsMoveLegal(pos(7, 7)));
		assertEquals(pos(7, 7), app_othello.Othello_Think(29));
		// history is intact: one undo takes back 17
		app_othello.CR_Undo();
		assertEquals(0, app_othello.CR_GetColor(17));
	}

	@Test
	public void level29IsFastInOpeningAndMidgame()
	{
		start();
		long t = System.currentTimeMillis();
		app_othello.Othello_Think(29);
		Random r = new Random(3);
		// Random plies, with -1 as the pass, continue until 30 or fewer squares are empty,
		// reaching midgame.
		while (app_othello.CR_GetColorCount(0) > 30)
		{
			List<Integer> l = legal(board(), app_othello.CR_GetColorToMove());
			app_othello.CR_PlayMove(l.isEmpty() ? -1 : l.get(r.nextInt(l.size())));
		}
		// A second search is made only if the mover has a legal move.
		if (app_othello.CR_CheckLegalMoves() == 0)
			app_othello.Othello_Think(29);
		assertTrue(System.currentTimeMillis() - t < 4000);
	}
}
