package jp.co.daldaro.android.othello;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import jp.co.daldaro.android.othello.Game.DispTexInfo;
import jp.co.daldaro.android.othello.Game.texobj;

/**
 * Othello engine (board, rules, history, CPU player) and the GL texture helpers.
 *
 * Squares are "engine numbers" of a 10x10 mailbox: column 1..8 + row 1..8 * 10.
 * The app maps its (x, y) by x + 1 + (8 - y) * 10. Colours: 0 empty, 1 black, 2 white.
 */
public class app_othello
{
	public static final int EMPTY = 0;
	public static final int BLACK = 1;
	public static final int WHITE = 2;
	private static final int WALL = 3;	// border of the search board

	private static final int[] DIRS = { 1, -1, 10, -10, 9, -9, 11, -11 };

	// ---------------------------------------------------------------- position

	private static final Object m_lock = new Object();
	private static final int[] m_board = new int[100];
	private static volatile int m_toMove = BLACK;
	private static final ArrayList<HistEntry> m_history = new ArrayList<HistEntry>();

	// one played move or pass
	private static final class HistEntry
	{
		int m_pos;			// square, or -1 for a pass
		int m_color;		// colour that moved
		int[] m_flips;		// squares flipped by the move
		int m_prevToMove;	// side to move before the move
	}

	// true for the 64 board squares of the mailbox
	private static boolean isSquare(int pos)
	{
		if (pos < 11 || pos > 88)
			return false;
		int c = pos % 10;
		return c >= 1 && c <= 8;
	}

	private static int xyToPos(int x, int y)
	{
		return x + 1 + (8 - y) * 10;
	}

	// number of stones that colour me flips from pos in direction d on the public board
	private static int countFlipsDir(int pos, int me, int d)
	{
		int opp = 3 - me;
		int n = 0;
		int p = pos + d;
		while (isSquare(p) && m_board[p] == opp)
		{
			n++;
			p += d;
		}
		if (n > 0 && isSquare(p) && m_board[p] == me)
			return n;
		return 0;
	}

	private static boolean isLegal(int pos, int me)
	{
		if (!isSquare(pos) || m_board[pos] != EMPTY)
			return false;
		for (int d : DIRS)
		{
			if (countFlipsDir(pos, me, d) > 0)
				return true;
		}
		return false;
	}

	private static boolean hasMove(int me)
	{
		for (int pos = 11; pos <= 88; pos++)
		{
			if (isLegal(pos, me))
				return true;
		}
		return false;
	}

	public static void CR_NewGame()
	{
		synchronized (m_lock)
		{
			for (int i = 0; i < 100; i++)
				m_board[i] = EMPTY;
			m_history.clear();
			m_toMove = BLACK;
		}
	}

	/**
	 * Initial position, plus n (1..4) black handicap stones on the corners; with a handicap
	 * white moves first. Against the CPU (vsType 0) with teban 1 the corners are mirrored.
	 */
	public static void InitBan(int vsType, int teban, int handicap)
	{
		synchronized (m_lock)
		{
			CR_NewGame();

			m_board[xyToPos(3, 3)] = WHITE;
			m_board[xyToPos(4, 4)] = WHITE;
			m_board[xyToPos(4, 3)] = BLACK;
			m_board[xyToPos(3, 4)] = BLACK;
			m_toMove = BLACK;

			// corners A1, H8, H1, A8 in the app's (x, y)
			final int[][] corners = { { 0, 0 }, { 7, 7 }, { 7, 0 }, { 0, 7 } };
			boolean mirror = (vsType == 0 && teban == 1);
			int n = Math.max(0, Math.min(4, handicap));
			for (int i = 0; i < n; i++)
			{
				int x = corners[i][0];
				int y = corners[i][1];
				if (mirror)
				{
					x = 7 - x;
					y = 7 - y;
				}
				m_board[xyToPos(x, y)] = BLACK;
			}
			if (n > 0)
				m_toMove = WHITE;
		}
	}

	/**
	 * Plays pos for the side to move. Anything that is not a legal square is a pass.
	 */
	public static void CR_PlayMove(int pos)
	{
		synchronized (m_lock)
		{
			HistEntry h = new HistEntry();
			h.m_color = m_toMove;
			h.m_prevToMove = m_toMove;
			if (isLegal(pos, m_toMove))
			{
				int me = m_toMove;
				int[] buf = new int[64];
				int n = 0;
				for (int d : DIRS)
				{
					int k = countFlipsDir(pos, me, d);
					int p = pos + d;
					for (int i = 0; i < k; i++, p += d)
					{
						m_board[p] = me;
						buf[n++] = p;
					}
				}
				m_board[pos] = me;
				h.m_pos = pos;
				h.m_flips = new int[n];
				System.arraycopy(buf, 0, h.m_flips, 0, n);
			}
			else
			{
				h.m_pos = -1;
				h.m_flips = new int[0];
			}
			m_history.add(h);
			m_toMove = 3 - m_toMove;
		}
	}

	/**
	 * Takes back the last move or pass. Does nothing on an empty history.
	 */
	public static void CR_Undo()
	{
		synchronized (m_lock)
		{
			if (m_history.isEmpty())
				return;
			HistEntry h = m_history.remove(m_history.size() - 1);
			if (h.m_pos >= 0)
			{
				m_board[h.m_pos] = EMPTY;
				int opp = 3 - h.m_color;
				for (int p : h.m_flips)
					m_board[p] = opp;
			}
			m_toMove = h.m_prevToMove;
		}
	}

	public static int CR_IsMoveLegal(int pos)
	{
		synchronized (m_lock)
		{
			return isLegal(pos, m_toMove) ? 1 : 0;
		}
	}

	public static int CR_GetColorToMove()
	{
		return m_toMove;
	}

	public static int CR_GetColor(int pos)
	{
		if (!isSquare(pos))
			return EMPTY;
		return m_board[pos];
	}

	public static int CR_GetColorCount(int c)
	{
		int n = 0;
		for (int pos = 11; pos <= 88; pos++)
		{
			if (isSquare(pos) && m_board[pos] == c)
				n++;
		}
		return n;
	}

	/**
	 * 0: the side to move has a move, 1: it must pass, 2: game over.
	 */
	public static int CR_CheckLegalMoves()
	{
		synchronized (m_lock)
		{
			if (hasMove(m_toMove))
				return 0;
			if (hasMove(3 - m_toMove))
				return 1;
			return 2;
		}
	}

	// ---------------------------------------------------------------- CPU player

	// square weights, row by row (symmetric, so the row orientation does not matter)
	private static final int[] WEIGHT8 = {
		120, -20,  20,   5,   5,  20, -20, 120,
		-20, -40,  -5,  -5,  -5,  -5, -40, -20,
		 20,  -5,  15,   3,   3,  15,  -5,  20,
		  5,  -5,   3,   3,   3,   3,  -5,   5,
		  5,  -5,   3,   3,   3,   3,  -5,   5,
		 20,  -5,  15,   3,   3,  15,  -5,  20,
		-20, -40,  -5,  -5,  -5,  -5, -40, -20,
		120, -20,  20,   5,   5,  20, -20, 120,
	};
	private static final int[] WEIGHT = new int[100];
	private static final int[] ORDER = new int[60];		// squares, best weight first
	// corners and their C/X neighbours (corner, c1, c2, x)
	private static final int[][] CORNER_NB = {
		{ 11, 12, 21, 22 }, { 18, 17, 28, 27 }, { 81, 82, 71, 72 }, { 88, 87, 78, 77 },
	};

	static
	{
		for (int r = 1; r <= 8; r++)
			for (int c = 1; c <= 8; c++)
				WEIGHT[r * 10 + c] = WEIGHT8[(r - 1) * 8 + (c - 1)];
		int n = 0;
		for (int pos = 11; pos <= 88; pos++)
		{
			if (isSquare(pos) && pos != 44 && pos != 45 && pos != 54 && pos != 55)
				ORDER[n++] = pos;
		}
		// stable insertion sort by weight, descending
		for (int i = 1; i < n; i++)
		{
			int v = ORDER[i];
			int j = i - 1;
			while (j >= 0 && WEIGHT[ORDER[j]] < WEIGHT[v])
			{
				ORDER[j + 1] = ORDER[j];
				j--;
			}
			ORDER[j + 1] = v;
		}
	}

	private static final int MID_MAX_DEPTH = 6;
	private static final int END_MAX_EMPTIES = 14;
	private static final long MID_NODE_LIMIT = 1000000L;	// safety caps (deterministic)
	private static final long END_NODE_LIMIT = 10000000L;

	// midgame depth for a level 0..29
	static int midDepth(int level)
	{
		return Math.min(MID_MAX_DEPTH, 1 + Math.max(0, level) / 5);
	}

	// empties at or below which a level plays the ending exactly
	static int endEmpties(int level)
	{
		if (level < 5)
			return 0;
		return Math.min(END_MAX_EMPTIES, level / 2);
	}

	/**
	 * Chooses a square for the side to move. The public position is left untouched:
	 * the search runs on its own copy.
	 */
	public static int Othello_Think(int level)
	{
		Searcher s = new Searcher();
		synchronized (m_lock)
		{
			for (int i = 0; i < 100; i++)
				s.m_b[i] = isSquare(i) ? m_board[i] : WALL;
			s.m_me = m_toMove;
		}
		return s.think(level);
	}

	// a private search board and its alpha-beta
	private static final class Searcher
	{
		static final int INF = 1 << 29;
		static final int WIN = 10000;		// scale of a decided game in the midgame search

		final int[] m_b = new int[100];
		final int[] m_flips = new int[2048];	// flip stack
		int m_sp;
		int m_me;
		long m_nodes;
		long m_limit;
		boolean m_abort;

		// plays sq for me; returns the number flipped (0: illegal, nothing done)
		int doMove(int sq, int me)
		{
			int opp = 3 - me;
			int start = m_sp;
			for (int d : DIRS)
			{
				int p = sq + d;
				if (m_b[p] != opp)
					continue;
				p += d;
				while (m_b[p] == opp)
					p += d;
				if (m_b[p] != me)
					continue;
				for (int q = sq + d; q != p; q += d)
				{
					m_b[q] = me;
					m_flips[m_sp++] = q;
				}
			}
			int n = m_sp - start;
			if (n > 0)
				m_b[sq] = me;
			return n;
		}

		void undoMove(int sq, int n, int me)
		{
			int opp = 3 - me;
			for (int i = 0; i < n; i++)
				m_b[m_flips[--m_sp]] = opp;
			m_b[sq] = EMPTY;
		}

		boolean canMove(int sq, int me)
		{
			if (m_b[sq] != EMPTY)
				return false;
			int opp = 3 - me;
			for (int d : DIRS)
			{
				int p = sq + d;
				if (m_b[p] != opp)
					continue;
				p += d;
				while (m_b[p] == opp)
					p += d;
				if (m_b[p] == me)
					return true;
			}
			return false;
		}

		int mobility(int me)
		{
			int n = 0;
			for (int sq : ORDER)
			{
				if (canMove(sq, me))
					n++;
			}
			return n;
		}

		int discDiff(int me)
		{
			int n = 0;
			for (int sq = 11; sq <= 88; sq++)
			{
				int c = m_b[sq];
				if (c == me)
					n++;
				else if (c == 3 - me)
					n--;
			}
			return n;
		}

		int countEmpty()
		{
			int n = 0;
			for (int sq : ORDER)
			{
				if (m_b[sq] == EMPTY)
					n++;
			}
			return n;
		}

		// static evaluation for me: weights (X/C squares neutral once their corner is taken) + mobility
		int eval(int me, boolean useMobility)
		{
			int opp = 3 - me;
			int v = 0;
			for (int sq = 11; sq <= 88; sq++)
			{
				int c = m_b[sq];
				if (c == me)
					v += WEIGHT[sq];
				else if (c == opp)
					v -= WEIGHT[sq];
			}
			for (int[] cn : CORNER_NB)
			{
				if (m_b[cn[0]] == EMPTY)
					continue;
				for (int i = 1; i < 4; i++)
				{
					int c = m_b[cn[i]];
					if (c == me)
						v -= WEIGHT[cn[i]];
					else if (c == opp)
						v += WEIGHT[cn[i]];
				}
			}
			if (useMobility)
				v += 8 * (mobility(me) - mobility(opp));
			return v;
		}

		// final score of a finished game in the midgame scale
		int finalScore(int me)
		{
			int d = discDiff(me);
			if (d > 0)
				return WIN + d;
			if (d < 0)
				return -WIN + d;
			return 0;
		}

		int midSearch(int me, int depth, int alpha, int beta, boolean passed, boolean useMobility)
		{
			if (++m_nodes > m_limit)
				m_abort = true;
			if (m_abort)
				return 0;
			if (depth <= 0)
				return eval(me, useMobility);
			int best = -INF;
			boolean any = false;
			for (int sq : ORDER)
			{
				if (m_b[sq] != EMPTY)
					continue;
				int n = doMove(sq, me);
				if (n == 0)
					continue;
				any = true;
				int v = -midSearch(3 - me, depth - 1, -beta, -alpha, false, useMobility);
				undoMove(sq, n, me);
				if (v > best)
				{
					best = v;
					if (v > alpha)
					{
						alpha = v;
						if (alpha >= beta)
							break;
					}
				}
			}
			if (!any)
			{
				if (passed)
					return finalScore(me);
				return -midSearch(3 - me, depth, -beta, -alpha, true, useMobility);
			}
			return best;
		}

		// exact disc difference for me with best play
		int endSearch(int me, int alpha, int beta, boolean passed, int empties)
		{
			if (++m_nodes > m_limit)
				m_abort = true;
			if (m_abort)
				return 0;
			if (empties == 0)
				return discDiff(me);
			int opp = 3 - me;
			int best = -INF;
			boolean any = false;
			int[] mv = new int[empties];
			int[] key = new int[empties];
			int cnt = 0;
			for (int sq : ORDER)
			{
				if (m_b[sq] != EMPTY)
					continue;
				int n = doMove(sq, me);
				if (n == 0)
					continue;
				// above 6 empties, fastest first: fewest replies for the opponent
				int k = (empties > 6) ? mobility(opp) * 64 - WEIGHT[sq] : 0;
				undoMove(sq, n, me);
				int j = cnt++;
				while (j > 0 && key[j - 1] > k)
				{
					key[j] = key[j - 1];
					mv[j] = mv[j - 1];
					j--;
				}
				key[j] = k;
				mv[j] = sq;
			}
			for (int i = 0; i < cnt; i++)
			{
				int sq = mv[i];
				int n = doMove(sq, me);
				any = true;
				int v = -endSearch(opp, -beta, -alpha, false, empties - 1);
				undoMove(sq, n, me);
				if (v > best)
				{
					best = v;
					if (v > alpha)
					{
						alpha = v;
						if (alpha >= beta)
							break;
					}
				}
			}
			if (!any)
			{
				if (passed)
					return discDiff(me);
				return -endSearch(opp, -beta, -alpha, true, empties);
			}
			return best;
		}

		int think(int level)
		{
			int me = m_me;
			// root moves in weight order
			int[] moves = new int[60];
			int cnt = 0;
			for (int sq : ORDER)
			{
				if (canMove(sq, me))
					moves[cnt++] = sq;
			}
			if (cnt == 0)
				return -1;	// not expected: the app only asks when there is a move
			if (cnt == 1)
				return moves[0];

			int empties = countEmpty();
			boolean useMobility = level >= 3;
			int bestMove = moves[0];

			// midgame search, iterative deepening; keeps the last completed depth
			m_nodes = 0;
			m_limit = MID_NODE_LIMIT;
			m_abort = false;
			int[] scores = new int[cnt];
			int maxDepth = midDepth(level);
			for (int depth = 1; depth <= maxDepth; depth++)
			{
				int alpha = -INF;
				int best = moves[0];
				for (int i = 0; i < cnt; i++)
				{
					int sq = moves[i];
					int n = doMove(sq, me);
					// fail-soft window above the best score so far
					int v = -midSearch(3 - me, depth - 1, -INF, -alpha, false, useMobility);
					undoMove(sq, n, me);
					scores[i] = v;
					if (m_abort)
						break;
					if (v > alpha)
					{
						alpha = v;
						best = sq;
					}
				}
				if (m_abort)
					break;
				bestMove = best;
				sortByScore(moves, scores, cnt);
			}

			// exact ending
			if (empties <= endEmpties(level))
			{
				m_nodes = 0;
				m_limit = END_NODE_LIMIT;
				m_abort = false;
				int alpha = -INF;
				int best = moves[0];
				for (int i = 0; i < cnt; i++)
				{
					int sq = moves[i];
					int n = doMove(sq, me);
					int v = -endSearch(3 - me, -INF, -alpha, false, empties - 1);
					undoMove(sq, n, me);
					if (m_abort)
						break;
					if (v > alpha)
					{
						alpha = v;
						best = sq;
					}
				}
				if (!m_abort)
					bestMove = best;
			}
			return bestMove;
		}

		// stable sort of the root moves, best score first (scores of cut moves are upper bounds)
		static void sortByScore(int[] moves, int[] scores, int cnt)
		{
			for (int i = 1; i < cnt; i++)
			{
				int m = moves[i];
				int s = scores[i];
				int j = i - 1;
				while (j >= 0 && scores[j] < s)
				{
					moves[j + 1] = moves[j];
					scores[j + 1] = scores[j];
					j--;
				}
				moves[j + 1] = m;
				scores[j + 1] = s;
			}
		}
	}

	// ---------------------------------------------------------------- GL drawing

	private static final Object m_drawLock = new Object();
	private static FloatBuffer m_vtxBuf;
	private static FloatBuffer m_texBuf;
	private static final float[] m_vtx = new float[8];
	private static final float[] m_uv = new float[8];

	private static FloatBuffer newFloatBuffer(int n)
	{
		ByteBuffer bb = ByteBuffer.allocateDirect(n * 4);
		bb.order(ByteOrder.nativeOrder());
		return bb.asFloatBuffer();
	}

	// binds a new texture name with linear filtering and clamped edges, uploads bmp
	private static void uploadTexture(texobj tex, Bitmap bmp)
	{
		GLES10.glGenTextures(1, tex.m_texid, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, tex.m_texid[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bmp, 0);
		tex.m_w = bmp.getWidth();
		tex.m_h = bmp.getHeight();
	}

	/**
	 * Loads an asset image (e.g. "game/game_bg_01@2x.png") into a texture.
	 * On failure the texobj has size 0 and draws nothing.
	 */
	public static texobj CreateTexture(String path)
	{
		texobj tex = new texobj();
		InputStream is = null;
		try
		{
			is = Main.getApp().getAssets().open(path);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmp = BitmapFactory.decodeStream(is, null, opt);
			if (bmp == null)
				return tex;
			uploadTexture(tex, bmp);
			bmp.recycle();
		}
		catch (IOException e)
		{
			tex.m_w = 0;
			tex.m_h = 0;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					// ignore
				}
			}
		}
		return tex;
	}

	/**
	 * An empty (transparent) ARGB texture of w x h pixels, filled later with glTexSubImage2D.
	 */
	public static texobj CreateTexture(int w, int h)
	{
		texobj tex = new texobj();
		if (w <= 0 || h <= 0)
			return tex;
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.TRANSPARENT);
		uploadTexture(tex, bmp);
		bmp.recycle();
		return tex;
	}

	/**
	 * Draws the whole (retina) texture at half its pixel size, top-left at (x, y).
	 */
	public static void drawTexture(texobj tex, int x, int y)
	{
		if (tex == null || tex.m_w == 0 || tex.m_h == 0)
			return;
		drawQuad(tex, x, y, tex.m_w / 2f, tex.m_h / 2f, 0f, 0f, 1f, 1f, 1f);
	}

	public static void drawTexture(texobj tex, int x, int y, DispTexInfo info)
	{
		drawTextureEx(tex, x, y, info, 255);
	}

	/**
	 * Draws the cell info of the texture at (x, y) with alpha 0..255.
	 */
	public static void drawTextureEx(texobj tex, int x, int y, DispTexInfo info, int alpha)
	{
		if (tex == null || info == null || tex.m_w == 0 || tex.m_h == 0)
			return;
		float w = info.tw;
		float h = info.th;
		if (info.bRetina)
		{
			w /= 2f;
			h /= 2f;
		}
		float u0 = (float) info.tx / tex.m_w;
		float v0 = (float) info.ty / tex.m_h;
		float u1 = (float) (info.tx + info.tw) / tex.m_w;
		float v1 = (float) (info.ty + info.th) / tex.m_h;
		float a = Math.max(0, Math.min(255, alpha)) / 255f;
		drawQuad(tex, x, y, w, h, u0, v0, u1, v1, a);
	}

	private static void drawQuad(texobj tex, float x, float y, float w, float h,
			float u0, float v0, float u1, float v1, float alpha)
	{
		synchronized (m_drawLock)
		{
			if (m_vtxBuf == null)
			{
				m_vtxBuf = newFloatBuffer(8);
				m_texBuf = newFloatBuffer(8);
			}
			// triangle strip: top-left, top-right, bottom-left, bottom-right
			m_vtx[0] = x;		m_vtx[1] = y;
			m_vtx[2] = x + w;	m_vtx[3] = y;
			m_vtx[4] = x;		m_vtx[5] = y + h;
			m_vtx[6] = x + w;	m_vtx[7] = y + h;
			m_uv[0] = u0;	m_uv[1] = v0;
			m_uv[2] = u1;	m_uv[3] = v0;
			m_uv[4] = u0;	m_uv[5] = v1;
			m_uv[6] = u1;	m_uv[7] = v1;
			m_vtxBuf.clear();
			m_vtxBuf.put(m_vtx).position(0);
			m_texBuf.clear();
			m_texBuf.put(m_uv).position(0);

			GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, tex.m_texid[0]);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, m_vtxBuf);
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, m_texBuf);
			GLES10.glColor4f(1f, 1f, 1f, alpha);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
			GLES10.glColor4f(1f, 1f, 1f, 1f);
		}
	}
}
