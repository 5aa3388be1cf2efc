/*
 * Runs one Othello game on an OpenGL surface, whether it is live play or the replay of a saved
 * record (Kifu). The app_othello engine holds the real position; each move is both played there
 * with CR_PlayMove and written to m_kifu, then copied into m_BanData by SetCheck or
 * SetCheckAndAnime for the GLRenderer to draw. OthelloGameMain is the step that drives play: it
 * checks for a game end or a pass, starts a CPU search on a worker thread, or opens the toolbar
 * for the human. The pass timer, thinkend_handler and the flip animation call it again when they
 * finish. UI callbacks and the GL thread share state under the lock m_syn.
 */
package jp.co.daldaro.android.othello.Game;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.Scene_Game;
import jp.co.daldaro.android.othello.UnbUtil;
import jp.co.daldaro.android.othello.app_othello;
import jp.co.daldaro.android.othello_free.R;

public class GameView extends GLSurfaceView implements Runnable {

	/**
	 * Result codes for ShowResult and WinLoseView: 0 and 1 name a colour, 2 to 4 are relative to
	 * the human player, and ShowResult maps the first kind to the second in human-vs-CPU games.
	 */
	public static final int RESULT_BLACKWIN = 0;
	public static final int RESULT_WHITEWIN = 1;
	public static final int RESULT_YOUWIN = 2;
	public static final int RESULT_YOULOSE = 3;
	public static final int RESULT_DRAW = 4;

	texture m_tex = new texture();

	/**
	 * Screen copy of the board, indexed y * 8 + x with row 0 at the top: 0 empty, 1 black, 2
	 * white, 5 a legal move for the side to move, 10 a stone that is being flipped and is drawn by
	 * the animation layer, not as a plain stone.
	 */
	byte[] m_BanData = new byte[64];

	/**
	 * Colour to move, cached by OthelloGameMain and matta; the renderer uses it to pick which
	 * status panel is highlighted.
	 */
	int m_teban;

	private GLRenderer mRenderer;

	public boolean m_bLoadErr;

	/**
	 * Kifu.STOP_NONE during live play; any other value (STOP_END, STOP_AUTOPLAY) means the record
	 * is being viewed, and touches, OthelloGameMain and saving all act differently.
	 */
	public int m_stop;
	public int m_win;
	public int m_useMatta;
	/**
	 * m_tesu is the number of record entries applied to the engine and also the index of the next
	 * slot in m_kifu.m_coord; m_max_tesu is the length of the recorded line and the upper limit
	 * for nextKifu and autoplay.
	 */
	public int m_tesu;
	public int m_max_tesu;
	public int m_isHint;
	/**
	 * Most stones the human flipped in one touch move; saveKifuFile only ever raises the stored
	 * value.
	 */
	public int m_maxPutStone;
	public Kifu m_kifu;

	public WinLoseView m_WinLoseView = null;

	public Scene_Game m_scene_game;

	ImageView m_ResultAnimeView = null;
	Timer m_PassTimer = null;
	/**
	 * Pass animation frame, 0 to 22, advanced by the renderer once per drawn frame; the pass timer
	 * waits for it to reach 22.
	 */
	int m_pass_anime_cnt;

	/**
	 * How many leading entries of m_Stone_anime_list have begun to flip; UpdateStoneAnime adds one
	 * every fifth call.
	 */
	int m_Stone_Anime_Count = 0;
	/**
	 * AnimeInfo entries in the order GetRevInfo found them; each animeno runs from 10 to 28.
	 */
	Vector m_Stone_anime_list = new Vector();
	int m_think_anime_count;
	ThinkAnime m_think_anime_th;
	boolean m_Thinking;
	int m_pass_color;
	boolean m_pass_flag = false;

	boolean m_bhint_Disp = false;
	int m_hint_x;
	int m_hint_y;
	int m_hint_color;
	/**
	 * Opacity of the hint stone, 0 to 255 once m_hint_r has run; thinkend_handler resets it to 0
	 * before the fade starts.
	 */
	int m_hint_alpha = 256;
	/**
	 * 0 while the hint fades in, 1 while it fades out.
	 */
	int m_hint_anime_mode;

	/**
	 * Both Handlers are made with no Looper argument, so they post to the thread that builds this
	 * view.
	 */
	Handler m_hint_handler = new Handler();
	Handler m_autoplay_handler = new Handler();

	/**
	 * m_isAutoPlayMove is true while one autoplay step is in progress; a stop asked for during
	 * that time only sets m_isAutoPlayStop, and st0_autoplay_nextTeban acts on it afterwards.
	 */
	boolean m_isAutoPlayMove = false;
	boolean m_isAutoPlayStop = false;

	Thread m_Think_Thread;

	boolean m_hint_mode;

	StoneAnime m_StoneAnime_Th;

	boolean m_bStart = false;
	
	/**
	 * Lock shared by onDrawFrame on the GL thread and by the UI-thread code that changes the
	 * board, the animation list and the render flags.
	 */
	Object m_syn = new Object();
	/**
	 * m_redraw true hides the flip and pass animation layers in the next frame; m_reqrender is set
	 * by Render and cleared once a frame is drawn.
	 */
	boolean m_redraw;
	boolean m_reqrender = false;

	/**
	 * Stone counts for the score display and for the end-of-game result; they are read from the
	 * engine after each change.
	 */
	int m_PutBlack;
	int m_PutWhite;

	/**
	 * Runs once the pass animation has reached its last frame: it records the pass (0xffff) in the
	 * slot at m_tesu and resumes the game loop, and only then clears m_pass_flag so that touches
	 * stay blocked until then.
	 */
	private Handler pass_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// In live play the pass becomes the last entry of the record, so any later replay line
			// is dropped; while viewing the record, the entry is already a pass and is rewritten
			// in place.
			if (m_stop == Kifu.STOP_NONE) {
				m_kifu.Kifu_setKifu(m_tesu, (char) 0xffff, 0);
				m_tesu++;
				m_max_tesu = m_tesu;
			} else {
				m_kifu.Kifu_setKifu(m_tesu, (char) 0xffff, 0);
				m_tesu++;
			}

			OthelloGameMain();

			m_pass_flag = false;
		}
	};

	/**
	 * Receives the message that the worker sends as the last step of run(), so what follows runs
	 * on the handler's thread and not on the worker.
	 */
	public Handler thinkend_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			UnbUtil.TRACE("think_hander() " + Thread.currentThread());

			try {
				// run() sends this message as its last statement, so the join returns at once or
				// very soon, and the worker's writes to the engine and record are visible
				// afterwards.
				m_Think_Thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			m_Thinking = false;

			m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
			m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

			// A hint marks the whole game as hinted (m_isHint = 1), which CloseResult then uses to
			// refuse medals; the hint stone pulses through m_hint_r until the next touch.
			if (m_hint_mode) {
				m_isHint = 1;
				autoSaveKifu();
				Render(false);

				m_bhint_Disp = true;
				m_hint_anime_mode = 0;
				m_hint_alpha = 0;

				m_hint_handler.postDelayed(m_hint_r, 33);
			} else {

				// The sound depends on the board style found through def_banType: style 3 plays
				// effect 2, style 6 plays effect 7, style 4 plays nothing, and every other style
				// plays effect 0.
				if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3) {
					Main.getApp().playSE(2);
				} else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6) {
					Main.getApp().playSE(7);
				} else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] != 4) {
					Main.getApp().playSE(0);
				}
				// SetCheckAndAnime keeps the cells that GetRevInfo in run() marked 10, so the
				// flipped stones are drawn only by the animation layer.
				SetCheckAndAnime(m_BanData);

				// With animation off the loop continues at once; otherwise a StoneAnime thread is
				// started and m_StoneAnime_Th stays non-null, which blocks touches.
				if (Main.getApp().m_prefs.StoneAnime == 0) {
					OthelloGameMain();
				} else {
					m_StoneAnime_Th = new StoneAnime();
					m_StoneAnime_Th.start();
				}
			}
		}
	};

	/**
	 * One autoplay step, posted with a delay by st0_autoplay_nextTeban and taken under m_syn so
	 * that it does not run during a frame.
	 */
	Runnable m_autoplay_r = new Runnable() {
		@Override
		public void run() {
			synchronized(m_syn) {
				st0_autoplay_onTimer();
			}
		}
	};

	/**
	 * Pulses the hint stone. Fading in adds 64 per tick: from 0 it goes 64, 128, 192, 256, which
	 * is clamped to 255. Fading out takes 32 per tick: 223 down to -1, which is clamped to 0, so
	 * eight ticks. The first tick comes after 33 ms and the rest every 66 ms.
	 */
	Runnable m_hint_r = new Runnable() {

		@Override
		public void run() {
			if (m_hint_anime_mode == 0) {
				m_hint_alpha += 64;
				if (m_hint_alpha > 255) {
					m_hint_alpha = 255;
					m_hint_anime_mode = 1;
				}
			} else {
				m_hint_alpha -= 32;
				if (m_hint_alpha < 0) {
					m_hint_alpha = 0;
					m_hint_anime_mode = 0;
				}

			}

			Render(false);

			// Release sets m_scene_game to null, which ends the loop; a touch ends it earlier
			// through removeCallbacks.
			if (m_scene_game == null) {
				return;
			}
			m_hint_handler.postDelayed(m_hint_r, 66);
		}
	};

	/**
	 * Builds the game either from a saved record or from the preferences, replays every recorded
	 * move into a freshly reset engine, copies the board, and attaches a renderer that draws only
	 * on request.
	 */
	public GameView(Context context, Scene_Game o) {

		super(context);

		DC.init();

		m_scene_game = o;

		// 棋譜判定
		UnbUtil.TRACE("load Type %d", Main.getApp().m_loadType);

		// m_loadType 0 starts a new game; 1 and 3 read the autosave; any other positive value
		// reads the file at m_loadpath.
		if (Main.getApp().m_loadType > 0) {
			boolean loaded;
			if (Main.getApp().m_loadType == 1 || Main.getApp().m_loadType == 3) {
				loaded = loadAutoSaveKifu();
			} else {
				// パスが無い場合は読み込み失敗扱い
				loaded = Main.getApp().m_loadpath != null && loadKifuFile(Main.getApp().m_loadpath);
			}

			if (loaded == true) {
				
				UnbUtil.TRACE("Kifu LOAD OK!");
				
				// Both counters take the saved m_tesu. For a stopped game saveKifuFile stored
				// m_max_tesu there, so the game reopens at its final move.
				m_tesu = m_kifu.m_tesu;
				m_max_tesu = m_kifu.m_tesu;
				m_isHint = m_kifu.m_isHint;
				m_stop = m_kifu.m_stop;
				m_win = m_kifu.m_win;
				m_useMatta = m_kifu.m_useMatta;
				m_maxPutStone = m_kifu.m_maxPutStone;
			}else{
				
				UnbUtil.TRACE("Kifu LOAD FAIL");
				// A missing autosave just starts a new game; a chosen file that fails is reported.
				m_bLoadErr = (Main.getApp().m_loadType == 2);
				
				m_kifu = new Kifu();
				m_tesu = 0;
				m_max_tesu = 0;
				m_isHint = 0;
				m_stop = Kifu.STOP_NONE;
				m_win = 0;
				m_useMatta = 0;
				m_maxPutStone = 0;

				m_kifu = new Kifu();

				m_kifu.m_vsType = Main.getApp().m_prefs.vsType;
				m_kifu.m_handicap = Main.getApp().m_prefs.handicap;
				m_kifu.m_comLevel = Main.getApp().m_prefs.comLevel;
				// The teban preference is used only when vsType is 0 (human against CPU); in any
				// other mode it is stored as 0, which getMyTeban reads as black.
				m_kifu.m_teban = (m_kifu.m_vsType == 0) ? Main.getApp().m_prefs.teban : 0;
			}
		} else {

			m_tesu = 0;
			m_max_tesu = 0;
			m_isHint = 0;
			m_stop = Kifu.STOP_NONE;
			m_win = 0;
			m_useMatta = 0;
			m_maxPutStone = 0;

			m_kifu = new Kifu();

			m_kifu.m_vsType = Main.getApp().m_prefs.vsType;
			m_kifu.m_handicap = Main.getApp().m_prefs.handicap;
			m_kifu.m_comLevel = Main.getApp().m_prefs.comLevel;
			m_kifu.m_teban = (m_kifu.m_vsType == 0) ? Main.getApp().m_prefs.teban : 0;
		}

		// エンジン初期化
		UnbUtil.TRACE("engine init");

		UnbUtil.TRACE("engine init 2");

		app_othello.CR_NewGame();
		// The engine must be reset and set up with the same mode, side and handicap as the record
		// before the moves below are replayed, or they would be applied to a different starting
		// position.
		app_othello.InitBan(m_kifu.m_vsType, m_kifu.m_teban, m_kifu.m_handicap);

		UnbUtil.TRACE("engine init end");

		// 棋譜情報の反映
		for (int i = 0; i < m_tesu; i++) {
			// Record cells are stored as x + 8 * y (for example 19 is x 3, y 2), and 0xffff stands
			// for a pass, which the engine takes as move -1.
			int x = m_kifu.m_coord[i] % 8;
			int y = m_kifu.m_coord[i] / 8;

			if (m_kifu.m_coord[i] == (char) 0xffff) {
				UnbUtil.TRACE("PASS");
				app_othello.CR_PlayMove(-1);
			} else {
				UnbUtil.TRACE("SET KIFU x %d y %d", x, y);
				app_othello.CR_PlayMove(XY_TO_ENGPOS(x, y));
			}
		}

		SetCheck(m_BanData);

		UnbUtil.TRACE("CR_Empty %d",app_othello.CR_GetColorCount(app_othello.EMPTY));
		UnbUtil.TRACE("CR_Black %d",app_othello.CR_GetColorCount(app_othello.BLACK));
		UnbUtil.TRACE("CR_White %d",app_othello.CR_GetColorCount(app_othello.WHITE));

		m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
		m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

		mRenderer = new GLRenderer();
		setRenderer(mRenderer);
		// In dirty mode a frame is drawn only after requestRender, so every change to the board
		// must go through Render() to become visible.
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		UnbUtil.TRACE("surfaceDestroyed");
		super.surfaceDestroyed(holder);
	}

	/**
	 * Shuts the view down under m_syn. It asks the thinking animation to end, cancels the pass
	 * timer, waits for any engine search, and removes a pending autoplay step and any thinkend
	 * message. Setting m_scene_game to null makes the hint loop, the delayed start in Start and
	 * OthelloGameMain return early afterwards.
	 */
	public void Release() {
		
		synchronized(m_syn) {
			UnbUtil.TRACE("GameView onDetachedFromWindow");
	
			if (m_think_anime_th != null) {
				m_think_anime_th.breqend = true;
			}
	
			if (m_PassTimer != null) {
				m_PassTimer.cancel();
				m_PassTimer = null;
			}
	
			// Waits for the search, so the worker cannot play a move after the references below
			// are cleared.
			if (m_Think_Thread != null) {
				try {
					m_Think_Thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
			m_autoplay_handler.removeCallbacks(m_autoplay_r);
			// Messages built with new Message() have what 0, so this removes a pending thinkend
			// notice.
			thinkend_handler.removeMessages(0);
	
			if (m_WinLoseView != null) {
				m_WinLoseView.Release();
			}
	
			m_WinLoseView = null;
			mRenderer = null;
			m_scene_game = null;
			m_tex = null;
		}
	}

	/**
	 * The same teardown as Release, except that the thinking animation is not asked to end.
	 */
	public void Release_old() {
		
		synchronized(m_syn) {
			UnbUtil.TRACE("GameView onDetachedFromWindow");
	
			if (m_PassTimer != null) {
				m_PassTimer.cancel();
				m_PassTimer = null;
			}
	
			if (m_Think_Thread != null) {
				try {
					m_Think_Thread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
	
			m_autoplay_handler.removeCallbacks(m_autoplay_r);
			thinkend_handler.removeMessages(0);
	
			if (m_WinLoseView != null) {
				m_WinLoseView.Release();
			}
	
			m_WinLoseView = null;
			mRenderer = null;
			m_scene_game = null;
			m_tex = null;
		}
	}

	public void ReRender() {
		Render(true);
	}

	/**
	 * Only records the request under m_syn; drawing happens later in onDrawFrame on the GL thread.
	 * ReRender passes true, which hides the flip and pass animation layers in that frame.
	 */
	public void Render(boolean redraw) {
		
		synchronized(m_syn) {
			UnbUtil.TRACE("SET requestRender");
			m_redraw = redraw;
			m_reqrender = true;
			requestRender();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN is handled, and the event is always passed on to super as well.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			// オートセーブが読み込まれていない(ゲーム開始が押されていない)
			// 対局が終了している
			// パス時のアニメ状態の時
			// 思考中 の時は反応しない

			if (m_bStart == false) {
				return super.onTouchEvent(event);
			}

			// While the record is being viewed, a tap is ignored if the result view is showing or
			// if the next entry is a pass; during autoplay it stops playback, and otherwise it
			// shows the record toolbar.
			if (m_stop != Kifu.STOP_NONE) {

				if (m_WinLoseView != null) {
					return super.onTouchEvent(event);
				}

				if(m_kifu.m_coord[m_tesu]==(char) 0xffff){
					return super.onTouchEvent(event);
				}
				
				if (m_stop == Kifu.STOP_AUTOPLAY) {
					// 自動手順送り
					st0_autoplay_singletap();
				}
				else{
					m_scene_game.ShowKifuToolbar();
				}

				return super.onTouchEvent(event);
			}

			// A tap is also ignored during a pass animation, an engine search or a flip animation,
			// so that no second move can be played before the first is done.
			if (m_pass_flag) {
				return super.onTouchEvent(event);
			}

			if (m_Thinking) {
				return super.onTouchEvent(event);
			}

			if (m_StoneAnime_Th != null) {
				return super.onTouchEvent(event);
			}

			// A tap while the hint is shown only dismisses the hint and gives back the toolbar; it
			// does not play a move.
			if (m_bhint_Disp) {
				m_hint_handler.removeCallbacks(m_hint_r);

				m_bhint_Disp = false;
				Render(false);

				m_scene_game.enableToolbar();

				return super.onTouchEvent(event);
			}

			UnbUtil.TRACE("onTouchEvent() " + Thread.currentThread());

			int x = (int) event.getX();
			int y = (int) event.getY();
			UnbUtil.TRACE("x %d y %d", x, y);

			// GLコード座標に変換
			int sx, sy;
			// Touch points are scaled to the fixed 320 by 436 layout that glOrthof sets up, each
			// axis on its own, because the viewport stretches the drawing to fill the surface.
			x = (int) (event.getX()
					/ getHolder().getSurfaceFrame().width() * 320);
			y = (int) (event.getY() / getHolder().getSurfaceFrame().height() * 436);

			// The board starts at layout (12, 70), and each cell is 37 units. For example, a tap
			// at (100, 200) gives floorDiv(88, 37) = 2 and floorDiv(130, 37) = 3. floorDiv keeps
			// taps to the left of or above the board negative (x 5 gives -1), where plain division
			// would round toward 0 and land in column 0.
			UnbUtil.TRACE("conv x %d y %d", x, y);

			// 盤面上の座標に変換
			sx = Math.floorDiv(x - 12, 37);
			sy = Math.floorDiv(y - 70, 37);

			// Only a result of exactly 1 from the engine counts as a legal move; any other tap is
			// ignored.
			UnbUtil.TRACE("sel x %d y %d", sx, sy);

			// 置ける場所かチェックする
			int flag = app_othello.CR_IsMoveLegal(XY_TO_ENGPOS(sx, sy));

			UnbUtil.TRACE("CR_IsMoveLegal %d", flag);

			if (flag != 1) {
				return super.onTouchEvent(event);
			}

			// The record entry is written before the engine plays the move. Setting m_max_tesu to
			// m_tesu drops any later replay line left over after an undo.
			Main.getSceneGame().disableToolbar();

			// 棋譜情報の追加
			m_kifu.Kifu_setKifu(m_tesu, (char) (sx + 8 * sy), 0);
			m_tesu++;
			m_max_tesu = m_tesu;

			// The colour to move and its stone count are read before the move so the number of
			// flipped stones can be worked out afterwards.
			int teban = app_othello.CR_GetColorToMove();
			int stone_count = app_othello.CR_GetColorCount(teban);

			// 石を置く
			if (Main.getApp().m_prefs.StoneAnime == 0) {

				// Without animation the move is played and the loop continues at once.
				app_othello.CR_PlayMove(XY_TO_ENGPOS(sx, sy));

				if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
					Main.getApp().playSE(2);
				else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
					Main.getApp().playSE(7);
				else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] != 4)
					Main.getApp().playSE(0);

				m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
				m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

				if (teban == app_othello.BLACK) {
					// Flipped stones are the gain minus the placed stone. For example, black has
					// 10 stones, plays and flips 3, and ends with 14, so putcnt is 14 - 10 - 1 =
					// 3.
					int putcnt = (m_PutBlack - stone_count - 1);
					if (putcnt > m_maxPutStone) {
						m_maxPutStone = putcnt;
					}
				}
				else{
					int putcnt = (m_PutWhite - stone_count - 1);
					if (putcnt > m_maxPutStone) {
						m_maxPutStone = putcnt;
					}
				}

				OthelloGameMain();

			} else {

				// GetRevInfo reads the engine board, so it has to run before CR_PlayMove to see
				// which stones the move will flip.
				GetRevInfo(sx, sy);
				app_othello.CR_PlayMove(XY_TO_ENGPOS(sx, sy));

				m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
				m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

				if (teban == app_othello.BLACK) {
					int putcnt = (m_PutBlack - stone_count - 1);
					if (putcnt > m_maxPutStone) {
						m_maxPutStone = putcnt;
					}
				}
				else{
					int putcnt = (m_PutWhite - stone_count - 1);
					if (putcnt > m_maxPutStone) {
						m_maxPutStone = putcnt;
					}
				}

				// The board is copied after the move while the cells marked 10 are kept, so the
				// flipped stones are left to the animation layer.
				SetCheckAndAnime(m_BanData);

				if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
					Main.getApp().playSE(2);
				else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
					Main.getApp().playSE(7);
				else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] != 4)
					Main.getApp().playSE(0);

				m_StoneAnime_Th = new StoneAnime();
				m_StoneAnime_Th.start();
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the load-error dialog if the constructor failed to read a chosen file, then starts the
	 * game after one second. Touches are ignored until m_bStart is set in that delayed run.
	 */
	public void Start() {

		if (m_bLoadErr) {

			final Dialog dialog = new Dialog(Main.getApp());
			dialog.setContentView(R.layout.loaderr_dialog);
			dialog.setTitle("読み込みエラー");
			dialog.show();

			Button btn_ok = (Button) dialog.findViewById(R.id.loaderr_btn_ok);
			btn_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});
		}

		Handler start_handler = new Handler();
		start_handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				UnbUtil.TRACE("AA = " + m_scene_game);

				// The view may have been released during the delay; a null scene means Release
				// ran, and nothing is started.
				if (m_scene_game == null)
					return;

				m_bStart = true;

				// A stopped game opens in record-viewing mode with the record toolbar; a live game
				// rebuilds the board and enters the game loop.
				if (m_stop != Kifu.STOP_NONE) {
					m_scene_game.enableToolbar();
					m_scene_game.disableToolbarItems_ex();
					m_scene_game.ShowKifuToolbar();
				}
				else{
					SetCheck(m_BanData);
					OthelloGameMain();
				}
			}
		}, 1000);
	}

	public void Pause() {

		// Autoplay is stopped before the GL thread pauses, so that no delayed step plays into a
		// paused view.
		if (m_stop == Kifu.STOP_AUTOPLAY) {
			// 自動手順送りの停止
			st0_autoplay_stop();
		}

		onPause();
	}

	public void Resume() {

		// The redraw flag is set because the GL surface may have been recreated and textures
		// reloaded while paused.
		onResume();

		ReRender();

	}

	/**
	 * The game-loop step, called after every move, pass and restore. It returns early after
	 * Release. While the record is viewed it only moves autoplay on. Otherwise it copies and draws
	 * the board, lets GameCheck handle a game end or a pass, and then starts the CPU search or
	 * hands the turn to the human.
	 */
	public void OthelloGameMain() {

		if (m_scene_game == null)
			return;

		synchronized(m_syn) {
		
			// 現在の手番情報取得
			m_teban = getTeban();
	
			// In record-viewing mode a finished move only leads on to the next autoplay step; the
			// game itself is not checked.
			if (m_stop != Kifu.STOP_NONE) {
	
				if (m_stop == Kifu.STOP_AUTOPLAY) {
					st0_autoplay_nextTeban();
				}
				return;
			}
	
			SetCheck(m_BanData);
			// GameCheck returns true for a pass or a game end, and each of those goes on its own
			// way (pass timer or result view), so the loop stops here.
			Render(false);
	
			// ここで終局処理
			if (GameCheck() == true) {
				return;
			}
	
			// A result of 2 from CR_CheckLegalMoves means the game is over, so the code below runs
			// only for a normal turn.
			if (app_othello.CR_CheckLegalMoves() != 2) {
	
				// vsType 0 is human against CPU. In any other mode no search is started, and every
				// turn waits for a touch.
				if (m_kifu.m_vsType == 0) {
					// 人 VS CPU
	
					// 自分の手番か別の手番かチェック
					if (getMyTeban() != getTeban()) {
						// 思考開始
						think_start(false);
					} else {
						// ツールの解放
						m_scene_game.enableToolbar();
						// The game is autosaved each time it is the human's turn, so a restart
						// resumes at that turn.
						autoSaveKifu();
					}
				} else {
					// ツールの解放
					m_scene_game.enableToolbar();
					autoSaveKifu();
				}
			}
		}
	}

	/**
	 * Reads the engine's legal-move state. 0 is a normal turn and returns false. 2 is the end of
	 * the game and shows the result. Any other value is a pass: the pass is played, an animation
	 * starts, and the method returns true.
	 */
	public boolean GameCheck() {

		m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
		m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

		int st0 = app_othello.CR_CheckLegalMoves();

		if (st0 == 0) {
			return false;
		} else if (st0 != 2) {

			// PASSです
			m_pass_flag = true;
			m_pass_anime_cnt = 0;
			m_pass_color = app_othello.CR_GetColorToMove();

			// The pass is played in the engine at once. It is written to the record only when
			// pass_handler runs at the end of the animation.
			app_othello.CR_PlayMove(-1);

			Main.getApp().playSE(4);

			// Daemon timer: the first tick comes after 100 ms and then one every 73 ms. Each tick
			// is posted to this thread's Handler, where it asks for a frame, and the renderer
			// advances m_pass_anime_cnt. Once the count reaches 22 the timer is cancelled and
			// pass_handler records the pass, so the pass lasts at least about 100 + 22 * 73 = 1706
			// ms.
			m_PassTimer = new Timer(true);
			final Handler handler = new Handler();
			m_PassTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {
						public void run() {
							UnbUtil.TRACE("PASSTIMER " + Thread.currentThread());

							// Release or a finished pass may have cleared the timer while this
							// tick was waiting in the queue.
							if (m_PassTimer == null) {
								return;
							}

							if (m_pass_anime_cnt >= 22) {
								m_PassTimer.cancel();
								m_PassTimer = null;

								pass_handler.sendMessage(new Message());
							} else {
								Render(false);
							}
						}
					});
				}
			}, 100, 73);
		} else {

			// The result goes by stone count. For an equal count, a game with a handicap goes to
			// black, and only a game without one is a draw.
			if (m_PutBlack > m_PutWhite) {
				ShowResult(RESULT_BLACKWIN);
			} else if (m_PutBlack < m_PutWhite) {
				ShowResult(RESULT_WHITEWIN);
			} else {
				if (m_kifu.m_handicap != 0) {
					ShowResult(RESULT_BLACKWIN);
				} else {
					ShowResult(RESULT_DRAW);
				}
			}

			return true;
		}

		// A pass also returns true, because pass_handler continues the loop once the animation has
		// finished.
		return true;
	}

	/**
	 * Stores the end state and the winning colour, then shows a WinLoseView with the result turned
	 * into the player's view: with m_kifu.m_teban 1 (white), WHITEWIN becomes YOUWIN and BLACKWIN
	 * becomes YOULOSE. A second call while the view exists only updates m_stop and m_win.
	 */
	public void ShowResult(int result) {

		m_stop = Kifu.STOP_END;

		if (result == RESULT_BLACKWIN) {
			m_win = Kifu.WIN_BLACK;
			win_medal = Kifu.WIN_BLACK;
		} else if (result == RESULT_WHITEWIN) {
			m_win = Kifu.WIN_WHITE;
			win_medal = Kifu.WIN_WHITE;
		} else {
			m_win = Kifu.WIN_EVEN;
			win_medal = Kifu.WIN_EVEN;
		}

		if (m_WinLoseView != null)
			return;

		// vsType 1 shows the colour result as it is; every other mode shows it from the player's
		// side.
		if (m_kifu.m_vsType == 1) {

			m_WinLoseView = new WinLoseView(Main.getApp(), this, result,
					m_PutBlack, m_PutWhite);
		} else {
			if (m_kifu.m_teban == 0) {
				if (result == RESULT_BLACKWIN) {
					result = RESULT_YOUWIN;
				} else if (result == RESULT_DRAW) {
					result = RESULT_DRAW;
				} else {
					result = RESULT_YOULOSE;
				}
			} else {
				if (result == RESULT_WHITEWIN) {
					result = RESULT_YOUWIN;
				} else if (result == RESULT_DRAW) {
					result = RESULT_DRAW;
				} else {
					result = RESULT_YOULOSE;
				}
			}

			m_WinLoseView = new WinLoseView(Main.getApp(), this, result,
					m_PutBlack, m_PutWhite);
		}

		// The game is autosaved before the view is added, so the finished state (STOP_END) is on
		// disk even if the app is closed during the result animation.
		autoSaveKifu();

		m_scene_game.addView(m_WinLoseView);
		m_WinLoseView.startAnime();
	}

	/**
	 * Closes the result view, gives medals for a win by the player, and unlocks at most one extra
	 * board per call; it then goes back to the settings screen.
	 */
	public void CloseResult(int result) {

		m_WinLoseView.Release();
		
		m_scene_game.removeView(m_WinLoseView);
		m_WinLoseView = null;

		m_scene_game.ShowKifuToolbarEx(true);

		// 追加ステージの判定
		int new_sel = 0;
		// Medals need a win by the player, no handicap and no hint. A game that used undo is still
		// ranked below, but its medal is not saved.
		if (result == RESULT_YOUWIN && m_kifu.m_handicap == 0
				&& m_isHint == 0) {

			if (m_useMatta == 0) {

				// Per CPU level, a win as black is stored as bit 0x02 and a win as white as bit
				// 0x01; value 3 means both. For example, flag 1 followed by a black win becomes 3,
				// and flag 0 becomes 2.
				if (win_medal == Kifu.WIN_BLACK) {

					if ((Main.getApp().m_medal.GetFlag(m_kifu.m_comLevel) & 0x01) != 0) {
						Main.getApp().m_medal.SetFlag(m_kifu.m_comLevel, (byte) 3);
					} else {
						Main.getApp().m_medal.SetFlag(m_kifu.m_comLevel, (byte) 2);
					}
				} else if (win_medal == Kifu.WIN_WHITE) {
					if ((Main.getApp().m_medal.GetFlag(m_kifu.m_comLevel) & 0x02) != 0) {
						Main.getApp().m_medal.SetFlag(m_kifu.m_comLevel, (byte) 3);
					} else {
						Main.getApp().m_medal.SetFlag(m_kifu.m_comLevel, (byte) 1);
					}
				}

				Main.getApp().m_medal.save(Main.getApp());
			}

			// Medal count thresholds 1, 3, 7, 13, 20 and 30 give levels 1 to 6.
			if (Main.getApp().m_medal.GetMedalCount() >= 30) {
				new_sel = 6;
			} else if (Main.getApp().m_medal.GetMedalCount() >= 20) {
				new_sel = 5;
			} else if (Main.getApp().m_medal.GetMedalCount() >= 13) {
				new_sel = 4;
			} else if (Main.getApp().m_medal.GetMedalCount() >= 7) {
				new_sel = 3;
			} else if (Main.getApp().m_medal.GetMedalCount() >= 3) {
				new_sel = 2;
			} else if (Main.getApp().m_medal.GetMedalCount() >= 1) {
				new_sel = 1;
			} else {
				new_sel = 0;
			}
		}

		// extra goes up by only one, even if the medal level is several steps ahead. For example,
		// with extra 1 and 8 medals (level 3), extra becomes 2, and the next qualifying win raises
		// it to 3.
		if (new_sel > Main.getApp().m_prefs.extra) {

			// 新しい盤面を追加
			int ext = Main.getApp().m_prefs.extra + 1;
			Main.getApp().m_prefs.extra = ext;
			Main.getApp().m_prefs.bNew = true;

			// Preview images, one per board style. The new board's style index def_banType[ext]
			// selects the image.
			String[] id_tbl = new String[] { "dialogue_bgselect_01.png"
					, "dialogue_bgselect_02.png"
					, "dialogue_bgselect_03.png"
					, "dialogue_bgselect_04.png"
					, "dialogue_bgselect_05.png"
					, "dialogue_bgselect_06.png"
					, "dialogue_bgselect_07.png"
			};

			if (ext > 0) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(Main.getApp());
				dlg.setTitle(R.string.A_new_board_stone_has_been_added);
				dlg.setPositiveButton(R.string.Confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// OK ボタンクリック処理
							}
						});
				Bitmap icon = UnbUtil.LoadAsBitmapExN(Main.getApp(),
						id_tbl[Main.getApp().m_prefs.def_banType[ext]]);
				ImageView tvAnime = new ImageView(Main.getApp());
				tvAnime.setImageBitmap(icon);
				dlg.setView(tvAnime);

				// 表示
				dlg.show();
			}

			// Saved whether or not the dialog was shown, so the unlock survives a restart.
			Main.getApp().m_prefs.save();
		}

		// 盤面設定に戻る
		Main.getApp().startSetting(2);
	}

	/**
	 * Rebuilds every cell of buf from the engine: colour first, then 5 wherever the side to move
	 * has a legal move. Every cell is overwritten, so any flip marker (10) is cleared.
	 */
	public void SetCheck(byte[] buf) {

		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (buf[y * 8 + x] == 10) {
					buf[y * 8 + x] = 10;
				}

				int color = app_othello.CR_GetColor(XY_TO_ENGPOS(x, y));
				if (color == app_othello.BLACK)
					buf[y * 8 + x] = 1;
				else if (color == app_othello.WHITE)
					buf[y * 8 + x] = 2;
				else
					buf[y * 8 + x] = 0;

				if (app_othello.CR_IsMoveLegal(XY_TO_ENGPOS(x, y)) == 1)
					buf[y * 8 + x] = 5;
			}
		}
	}

	/**
	 * Like SetCheck, but a cell that holds 10 is kept, so the stones being flipped stay with the
	 * animation layer until the next SetCheck.
	 */
	public void SetCheckAndAnime(byte[] buf) {
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (buf[y * 8 + x] == 10) {
					UnbUtil.TRACE("app_othello.K_STONEANIME " + x + " " + y);
					buf[y * 8 + x] = 10;
				}
				else{
					
					int color = app_othello.CR_GetColor(XY_TO_ENGPOS(x, y));
					if(color == app_othello.BLACK){
						buf[y * 8 + x] = 1;
					}else if(color == app_othello.WHITE){
						buf[y * 8 + x] = 2;						
					} else {
						buf[y * 8 + x] = 0;
					}

					if (app_othello.CR_IsMoveLegal(XY_TO_ENGPOS(x, y)) == 1) {
						buf[y * 8 + x] = 5;
					}
				}
			}
		}
	}

	/**
	 * Walks from (x, y) in one direction over a run of opponent stones. If the run ends on one of
	 * the mover's own stones, each stone in it is added to the animation list with frame 10 and
	 * marked 10 in BanData. If the walk hits the board edge or an empty or marked cell first,
	 * nothing is added.
	 */
	public void AroundChange(int myTeban, int aiteTeban, int incX, int incY,
			byte[] BanData, int x, int y) {

		int scanx = x + incX;
		if (scanx < 0 || scanx > 7)
			return;
		int scany = y + incY;
		if (scany < 0 || scany > 7)
			return;

		// cnt counts the opponent stones crossed. For example, black plays (2,3) going right:
		// (3,3) white, (4,3) white, (5,3) black gives cnt 2, and (3,3) and (4,3) are queued.
		int cnt = 0;
		if (BanData[scany * 8 + scanx] == aiteTeban) {
			cnt++;

			int rev = 0;

			while (true) {
				scanx += incX;
				if (scanx < 0 || scanx > 7)
					return;
				scany += incY;
				if (scany < 0 || scany > 7)
					return;

				if (BanData[scany * 8 + scanx] == aiteTeban) {
					cnt++;
					continue;
				} else if (BanData[scany * 8 + scanx] == myTeban) {
					rev = 1;
					break;
				} else {
					break;
				}
			}

			if (rev == 1) {
				scanx = x;
				scany = y;

				// The walk starts again from the placed cell to mark exactly cnt cells, the ones
				// between the new stone and the bounding stone.
				for (int wscnt = 0; wscnt < cnt; wscnt++) {
					scanx += incX;
					scany += incY;

					AnimeInfo animeinfo = new AnimeInfo();
					animeinfo.x = scanx;
					animeinfo.y = scany;
					animeinfo.animeno = 10;

					m_Stone_anime_list.add(animeinfo);

					BanData[scany * 8 + scanx] = 10;
				}
			}
		}
	}

	/**
	 * Finds the stones the move at (x, y) will flip, reading a copy of the engine board taken
	 * before the move, and then copies the result with its 10 markers into m_BanData. It must run
	 * before CR_PlayMove, and the colour to move must still be the mover's.
	 */
	public void GetRevInfo(int x, int y) {

		// The list is cleared and the start count reset so the flip animation starts over for this
		// move.
		m_Stone_Anime_Count = 0;
		m_Stone_anime_list.clear();

		byte[] BanData = new byte[64];

		for (int bx = 0; bx < 8; bx++) {
			for (int by = 0; by < 8; by++) {

				int color = app_othello.CR_GetColor(XY_TO_ENGPOS(bx, by));
				if (color == app_othello.BLACK)
					BanData[by * 8 + bx] = 1;
				else if (color == app_othello.WHITE)
					BanData[by * 8 + bx] = 2;
				else
					BanData[by * 8 + bx] = 0;
			}
		}

		// The eight directions run in a fixed order, and UpdateStoneAnime starts the entries in
		// list order, so the flips spread one direction after another.
		if (getTeban() == app_othello.BLACK) {
			// 8方向チェック
			AroundChange(app_othello.BLACK, app_othello.WHITE, 0, -1, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, -1, -1, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, -1, 0, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, -1, 1, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, 0, 1, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, 1, 1, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, 1, 0, BanData, x, y);
			AroundChange(app_othello.BLACK, app_othello.WHITE, 1, -1, BanData, x, y);
		} else {
			// 8方向チェック
			AroundChange(app_othello.WHITE, app_othello.BLACK, 0, -1, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, -1, -1, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, -1, 0, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, -1, 1, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, 0, 1, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, 1, 1, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, 1, 0, BanData, x, y);
			AroundChange(app_othello.WHITE, app_othello.BLACK, 1, -1, BanData, x, y);
		}

		for (int i = 0; i < 8; i++) {
			for (int j = 0; j < 8; j++) {
				m_BanData[j * 8 + i] = BanData[j * 8 + i];
			}
		}
	}

	/**
	 * Engine squares are numbered as tens digit times 10 plus ones digit, each 1 to 8, with the
	 * tens digit counted from the bottom of the board. For example, screen (0,0) is 1 + 8 * 10 =
	 * 81, (7,7) is 18, and ENGPOS_TO_X(81) = 0, ENGPOS_TO_Y(81) = 7 - 7 = 0.
	 */
	public int ENGPOS_TO_X(int engpos) {
		return (engpos % 10) - 1;
	}

	/**
	 * The screen row is flipped because the engine's rank 8 is screen row 0.
	 */
	public int ENGPOS_TO_Y(int engpos) {
		return 7 - ((engpos / 10) - 1);
	}

	/**
	 * The inverse of ENGPOS_TO_X and ENGPOS_TO_Y: x + 1 + (8 - y) * 10.
	 */
	public int XY_TO_ENGPOS(int x, int y) {
		return x + 1 + (7 - y + 1) * 10;
	}

	/**
	 * The human's colour when playing the CPU: m_kifu.m_teban 0 is black and anything else is
	 * white.
	 */
	public int getMyTeban() {

		if (m_kifu.m_teban == 0) {
			return app_othello.BLACK;
		} else {
			return app_othello.WHITE;
		}
	}

	public int getTeban() {
		return app_othello.CR_GetColorToMove();
	}

	/**
	 * Blocks input and starts two threads, the thinking animation and a worker that runs run() on
	 * this view. hint_flag picks whether the search gives a hint for the human or a move for the
	 * CPU.
	 */
	public void think_start(boolean hint_flag) {
		
		m_scene_game.disableToolbar();
		
		m_hint_mode = hint_flag;
		m_Thinking = true;
		m_think_anime_th = new ThinkAnime();
		m_think_anime_th.start();

		m_Think_Thread = new Thread(this);
		m_Think_Thread.start();
	}

	public void hint_start() {
		think_start(true);
	}

	int m_MaxPut;
	/**
	 * Winning colour stored by ShowResult and read by CloseResult to pick the medal bit.
	 */
	int win_medal;

	/**
	 * Worker thread body. It searches the engine, ends the thinking animation and waits for it,
	 * and in CPU mode plays and records the move. It then hands over to thinkend_handler. The
	 * engine and the record are changed on this thread, so touches are blocked meanwhile by
	 * m_Thinking.
	 */
	@Override
	public void run() {

		UnbUtil.TRACE("run() " + Thread.currentThread());

		// The hint search uses a fixed argument in place of m_kifu.m_comLevel, and it only reads
		// the result; no move is played.
		if (m_hint_mode) {
			// ヒントモード
			int engpos = app_othello.Othello_Think(29);
			m_hint_x = ENGPOS_TO_X(engpos);
			m_hint_y = ENGPOS_TO_Y(engpos);

			m_hint_color = app_othello.CR_GetColorToMove();

			// The icon thread is asked to end and is joined, so the icon is gone before the hint
			// or the CPU move is drawn.
			m_think_anime_th.breqend = true;
			// 思考アニメ終了まで待つ
			try {
				m_think_anime_th.m_th.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		} else {

			int engpos, cpu_x, cpu_y;

			// At move 0 without a handicap the CPU plays a fixed opening square (2,3) without
			// searching; with a handicap it searches as usual.
			if (m_tesu == 0) {

				if (m_kifu.m_handicap != 0) {
					engpos = app_othello.Othello_Think(m_kifu.m_comLevel);
					cpu_x = ENGPOS_TO_X(engpos);
					cpu_y = ENGPOS_TO_Y(engpos);
				} else {

					// 初手
					engpos = XY_TO_ENGPOS(2, 3);
					cpu_x = 2;
					cpu_y = 3;
				}

				// This only compares the two coordinate forms for the trace; the result does not
				// change what is played.
				int check = XY_TO_ENGPOS(cpu_x, cpu_y);
				if (engpos == check) {
					UnbUtil.TRACE("CPU CHECK %d %d", engpos, check);
				}
			} else {
				// ２手目以降
				engpos = app_othello.Othello_Think(m_kifu.m_comLevel);
				cpu_x = ENGPOS_TO_X(engpos);
				cpu_y = ENGPOS_TO_Y(engpos);

				int check = XY_TO_ENGPOS(cpu_x, cpu_y);
				if (engpos == check) {
					UnbUtil.TRACE("CPU CHECK %d %d", engpos, check);
				}
			}

			m_think_anime_th.breqend = true;
			// 思考アニメ終了まで待つ
			try {
				m_think_anime_th.m_th.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			UnbUtil.TRACE("CPU %d %d %d", engpos, cpu_x, cpu_y);

			// アニメ用情報取り込み
			if (Main.getApp().m_prefs.StoneAnime != 0) {
				// The flips are read before CR_PlayMove, as GetRevInfo requires; thinkend_handler
				// then uses the marked board.
				GetRevInfo(cpu_x, cpu_y);
			}

			// 着手
			app_othello.CR_PlayMove(engpos);

			// 棋譜情報の追加
			m_kifu.Kifu_setKifu(m_tesu, (char) (8 * cpu_y + cpu_x), 0);
			// A CPU move also drops any later replay line, just as a touch move does.
			m_tesu++;
			m_max_tesu = m_tesu;
		}

		// Posted through the scene's current GameView handler with no delay, so thinkend runs on
		// the handler's thread once it is free.
		Main.getSceneGame().m_GameView.thinkend_handler.sendMessageDelayed(new Message(), 0);
	}

	/**
	 * The autosave is a single file in the app's private files directory, and it is overwritten on
	 * every save.
	 */
	public static String getAutoSaveFilePath() {
		File file = new File(Main.getApp().getFilesDir(), "autosave.dat");
		UnbUtil.TRACE("getAutoSaveFilePath() " + file.getPath());
		return file.getPath();
	}

	public static boolean isAutoSaveKifu() {
		String path = getAutoSaveFilePath();
		if (path == null)
			return false;
		File in = new File(path);
		if (in.exists() == true)
			return true;
		return false;
	}

	public boolean loadAutoSaveKifu() {
		String path = getAutoSaveFilePath();
		if (path == null)
			return false;
		return loadKifuFile(path);
	}

	/**
	 * On a read failure m_kifu is left null and false is returned; the constructor then builds a
	 * new Kifu.
	 */
	public boolean loadKifuFile(String filename) {
		m_kifu = (Kifu) UnbUtil.ReadObjectFile(Main.getApp(), filename);
		if (m_kifu == null)
			return false;
		UnbUtil.TRACE("loadKifuFile() " + filename);
		m_kifu.Trace();
		return true;
	}

	public void saveKifuFile(String filename) {
		UnbUtil.TRACE("saveKifuFile() " + filename);
		// The live counters are copied into the record before it is written, because the record
		// object alone does not track them during play.
		m_kifu.m_tesu = m_tesu;
		m_kifu.m_isHint = m_isHint;
		m_kifu.m_stop = m_stop;
		m_kifu.m_win = m_win;
		m_kifu.m_useMatta = m_useMatta;

		// m_maxPutStone in the record only ever grows, so a restored game keeps its best flip
		// count.
		if (m_kifu.m_maxPutStone < m_maxPutStone) {
			m_kifu.m_maxPutStone = m_maxPutStone;
		}

		// A stopped game stores the full length, not the position being viewed, so the whole
		// record stays loadable.
		if (m_stop != Kifu.STOP_NONE) {
			m_kifu.m_tesu = m_max_tesu;
		}

		UnbUtil.SaveObjectFile(Main.getApp(), filename, m_kifu);
	}

	public void autoSaveKifu() {
		String path = getAutoSaveFilePath();
		if (path == null)
			return;
		saveKifuFile(path);
	}

	/**
	 * How many record entries one undo removes: 2 against the CPU (the CPU's reply and the
	 * player's move), and 1 in other modes or once the game has stopped.
	 */
	public int getMattaCount() {
		if (m_kifu.m_vsType == 1) {
			// CPU vs CPU
			return 1;
		}
		if (m_stop != Kifu.STOP_NONE) {
			// 終了してた場合
			return 1;
		}

		return 2;
	}

	/**
	 * Steps one entry at a time toward destTesu and stops early at either end. It returns false
	 * only when already at destTesu, and true even if it stopped short.
	 */
	public boolean kifuPos(int destTesu) {
		if (destTesu - m_tesu == 0)
			return false;

		int actCnt;
		if (destTesu - m_tesu < 0) {
			actCnt = -(destTesu - m_tesu);
			for (int i = 0; i < actCnt; i++) {
				if (prevKifu() == false)
					break;
			}
		} else {
			actCnt = destTesu - m_tesu;
			for (int i = 0; i < actCnt; i++) {
				if (nextKifu() == false)
					break;
			}
		}

		return true;
	}

	public boolean prevKifu() {
		if (m_tesu <= 0)
			return false;

		int x = m_kifu.m_coord[m_tesu] % 8;
		int y = m_kifu.m_coord[m_tesu] / 8;

		// Only the engine and m_tesu move back; m_max_tesu and the record stay, so nextKifu can
		// replay the entry.
		app_othello.CR_Undo();

		m_tesu--;

		m_scene_game.changeToolbar2Status();

		return true;
	}

	public boolean nextKifu() {
		if (m_tesu >= m_max_tesu)
			return false;

		// Replays the entry at m_tesu; 0xffff is played as a pass (-1).
		if (m_kifu.m_coord[m_tesu] == (char) 0xffff)
			app_othello.CR_PlayMove(-1);
		else
			app_othello.CR_PlayMove(XY_TO_ENGPOS(
				m_kifu.m_coord[m_tesu] % 8, m_kifu.m_coord[m_tesu] / 8));

		m_tesu++;

		m_scene_game.changeToolbar2Status();

		return true;
	}

	/**
	 * Undoes the last batch of moves. If m_tesu is below the count nothing happens.
	 */
	public void matta() {

		// 戻せる回数を取得する
		int matta_count = getMattaCount();

		// 何個か戻せるかのチェック
		if (m_tesu < matta_count) {
			return;
		}

		// After each batch, if the entry now at m_tesu is a pass, another batch is undone. For
		// example, with m_tesu 10 and count 2 it goes to 8, and if entry 8 is a pass it goes on to
		// 6.
		do {
			// matta_countの回数分直す
			for (int i = 0; i < matta_count; ++i) {
				prevKifu();
			}
		} while (m_kifu.m_coord[m_tesu] == (char) 0xffff);

		// 現在の手番情報取得
		m_teban = getTeban();
		// m_max_tesu is left as it is; the next move played truncates the record there.
		m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
		m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

		SetCheck(m_BanData);
		Render(true);

		// Using undo marks the game, and CloseResult then does not save medals for it.
		m_useMatta = 1;

		autoSaveKifu();
	}

	public int getSt0() {
		return m_stop;
	}

	/**
	 * Refreshes the board, counts and frame after the record position was changed by kifuPos,
	 * prevKifu or nextKifu.
	 */
	public void st0_stop_nextTeban() {

		SetCheck(m_BanData);

		m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
		m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

		Render(false);
	}

	/**
	 * Acts as a toggle: called during autoplay it stops playback. At the end of the record it
	 * stops at once, and because m_stop was already set to AUTOPLAY the stop leaves it at
	 * STOP_END.
	 */
	public void st0_autoplay_start() {

		UnbUtil.TRACE("st0_autoplay_start");

		if (m_stop == Kifu.STOP_AUTOPLAY) {
			st0_autoplay_stop();
			return;
		}

		m_stop = Kifu.STOP_AUTOPLAY;

		if (m_tesu >= m_max_tesu) {
			st0_autoplay_stop();
			return;
		}

		m_scene_game.disableToolbar();
		
		m_isAutoPlayMove = false;
		m_isAutoPlayStop = false;
		m_scene_game.ShowKifuToolbarEx(false);

		// The first step runs at once under m_syn; later steps are posted by
		// st0_autoplay_nextTeban.
		synchronized(m_syn) {
			st0_autoplay_onTimer();
		}
	}

	/**
	 * Plays the recorded entry at m_tesu in the same two ways a touch does, with or without flip
	 * animation. Afterwards OthelloGameMain in autoplay mode schedules the next step.
	 */
	public void st0_autoplay_onTimer() {

		UnbUtil.TRACE("st0_autoplay_onTimer ");

		if (m_tesu >= m_max_tesu) {
			st0_autoplay_stop();
			return;
		}

		m_isAutoPlayMove = true;

		// A recorded pass runs the pass animation; pass_handler then advances m_tesu and calls
		// OthelloGameMain, which continues the autoplay.
		if (m_kifu.m_coord[m_tesu] == (char) 0xffff) {
			UnbUtil.TRACE("PASS!!!!!!!!!!");
			pass();
			SetCheck(m_BanData);
			Render(false);
			return;
		}

		int x = m_kifu.m_coord[m_tesu] % 8;
		int y = m_kifu.m_coord[m_tesu] / 8;

		// The entry is rewritten with the value it already holds; m_max_tesu is not changed, so
		// the rest of the record stays.
		m_kifu.Kifu_setKifu(m_tesu, (char) (y * 8 + x), 0);
		m_tesu++;

		if (Main.getApp().m_prefs.StoneAnime == 0) {
			app_othello.CR_PlayMove(XY_TO_ENGPOS(x, y));

			if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
				Main.getApp().playSE(2);
			else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
				Main.getApp().playSE(7);
			else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] != 4)
				Main.getApp().playSE(0);

			m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
			m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

			SetCheck(m_BanData);
			Render(false);

			OthelloGameMain();
		} else {
			SetCheck(m_BanData);
			Render(false);

			GetRevInfo(x, y);
			app_othello.CR_PlayMove(XY_TO_ENGPOS(x, y));

			m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
			m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

			SetCheckAndAnime(m_BanData);

			if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
				Main.getApp().playSE(2);
			else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
				Main.getApp().playSE(7);
			else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] != 4)
				Main.getApp().playSE(0);

			m_StoneAnime_Th = new StoneAnime();
			m_StoneAnime_Th.start();
		}
	}

	/**
	 * Ends the current step. It stops if a stop was asked for during the step or the record has
	 * run out; otherwise it posts the next step after a delay.
	 */
	public void st0_autoplay_nextTeban() {
		UnbUtil.TRACE("st0_autoplay_nextTeban");

		m_isAutoPlayMove = false;

		if (m_isAutoPlayStop == true || m_tesu >= m_max_tesu) {
			m_isAutoPlayStop = false;
			st0_autoplay_stop();
			return;
		}

		// The delay is s/4 * 0.5 + (1 - s/4) * 0.2 seconds, where s is playSpeed. For example, s 0
		// gives 0.2 s, s 2 gives 0.35 s and s 4 gives 0.5 s, so a higher playSpeed waits longer.
		UnbUtil.TRACE("st0_autoplay_nextTeban next");

		// 再生速度に応じて 0.2秒～0.5秒の間隔で次の手を打つ
		float tm = 	(Main.getApp().m_prefs.playSpeed/4.0f)*(50/100.0f) 
				+ (1.0f - Main.getApp().m_prefs.playSpeed/4.0f)*(20.0f/100.0f);

		UnbUtil.TRACE("%f %f", tm,Main.getApp().m_prefs.playSpeed);

		m_autoplay_handler.postDelayed(m_autoplay_r, (int)(tm*1000));
	}

	/**
	 * During a step the stop is only recorded, and st0_autoplay_nextTeban finishes it after the
	 * stone is placed. Otherwise it removes the pending step, puts the game back to STOP_END with
	 * the record toolbar, and redraws.
	 */
	public void st0_autoplay_stop() {
		UnbUtil.TRACE("st0_autoplay_stop");

		if (m_isAutoPlayMove) {
			// 実際に石を打ったあとに止める
			m_isAutoPlayStop = true;
			return;
		}

		m_autoplay_handler.removeCallbacks(m_autoplay_r);
		
		m_scene_game.ShowKifuToolbarEx(true);

		m_stop = Kifu.STOP_END;
		m_scene_game.changeToolbar2Status();

		m_scene_game.enableToolbar();
		m_scene_game.disableToolbarItems_ex();

		m_PutBlack = app_othello.CR_GetColorCount(app_othello.BLACK);
		m_PutWhite = app_othello.CR_GetColorCount(app_othello.WHITE);

		SetCheck(m_BanData);
		Render(false);
	}

	public void st0_autoplay_singletap() {
		UnbUtil.TRACE("st0_autoplay_singletap");

		// 自動手順送りの停止
		st0_autoplay_stop();
	}

	/**
	 * Resets the count of calls since the last entry started flipping, under the same lock as
	 * UpdateStoneAnime.
	 */
	public void InitStoneAnime() {
		
		synchronized(m_syn) {
			stone_count = 0;
		}
	}

	/**
	 * Calls to UpdateStoneAnime since the last entry started, 0 to 4.
	 */
	int stone_count;

	/**
	 * One animation tick under m_syn. Each started entry moves one frame toward 28, and every
	 * fifth call starts the next entry with a sound. The method returns true once the last entry
	 * has reached 28. For example, with 3 flips the last entry starts on call 15 and reaches 28 on
	 * call 33.
	 */
	public boolean UpdateStoneAnime() {
		
		synchronized(m_syn) {

			UnbUtil.TRACE("MY STONEANIME " + Thread.currentThread());
	
			// Frames 10 to 28 map to rows 0 to 18 of the 19-row sprite sheets that InitTex sets
			// up.
			for (int a = 0; a < m_Stone_Anime_Count; a++) {
				AnimeInfo info = (AnimeInfo) m_Stone_anime_list.get(a);
				info.animeno++;
				if (info.animeno >= 28)
					info.animeno = 28;
	
				// The last entry starts last, so its reaching frame 28 means every entry has
				// finished.
				if (a == m_Stone_anime_list.size() - 1) {
					if (info.animeno >= 28) {
						UnbUtil.TRACE("STONE ANIME END");
						// 終了
						return true;
					}
				}
			}
	
			// The sound plays on the first call of each five-call group that will start a new
			// entry, so one sound plays per flipped stone. A flip of 5 or more stones uses the
			// louder set.
			if (stone_count == 0 && m_Stone_Anime_Count != m_Stone_anime_list.size()) {
	
				if (m_Stone_anime_list.size() >= 5) {
					if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
						Main.getApp().playSE(6);
					else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
						Main.getApp().playSE(8);
					else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 4)
						Main.getApp().playSE(10);
					else
						Main.getApp().playSE(5);
				} else {
					if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 3)
						Main.getApp().playSE(3);
					else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 6)
						Main.getApp().playSE(8);
					else if (Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType] == 4)
						Main.getApp().playSE(9);
					else
						Main.getApp().playSE(1);
				}
			}
	
			stone_count++;
			
			// A new entry starts every five calls, and the count is capped at the list size.
			if (stone_count >= 5) {
				stone_count = 0;
	
				m_Stone_Anime_Count++;
				if (m_Stone_Anime_Count >= m_Stone_anime_list.size())
					m_Stone_Anime_Count = m_Stone_anime_list.size();
			}
			return false;
		}
	}

	/**
	 * The pass animation used by autoplay. It is the same as the pass branch of GameCheck: the
	 * pass is played in the engine at once, the timer runs the 22 frames, and pass_handler records
	 * the pass.
	 */
	public void pass() {

		m_pass_flag = true;
		m_pass_anime_cnt = 0;
		m_pass_color = app_othello.CR_GetColorToMove();

		app_othello.CR_PlayMove(-1);

		Main.getApp().playSE(4);

		m_PassTimer = new Timer(true);
		final Handler handler = new Handler();
		m_PassTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						UnbUtil.TRACE("PASSTIMER " + Thread.currentThread());

						if (m_PassTimer == null) {
							return;
						}

						if (m_pass_anime_cnt >= 22) {
							m_PassTimer.cancel();
							m_PassTimer = null;

							pass_handler.sendMessage(new Message());
						} else {

							Render(false);
						}
					}
				});
			}
		}, 100, 73);
	}

	public void Replay() {
		// Turns the viewed position back into live play. Marking the game as undone blocks medals,
		// and Start resumes the loop after its one-second delay.
		m_stop = Kifu.STOP_NONE;
		m_useMatta = 1;
		autoSaveKifu();
		Start();
	}

	/**
	 * Renders on the GL thread. It loads the textures for the chosen board style, sets a 320 by
	 * 436 coordinate space, and draws the whole scene under m_syn from the fields that the UI
	 * thread updates.
	 */
	class GLRenderer
		implements GLSurfaceView.Renderer {

		public void onSurfaceCreated(GL10 gl, EGLConfig config) {

			UnbUtil.TRACE("GLRenderer onSurfaceCreated");

			// Textures are loaded again on each surface creation, because a new GL context does
			// not keep the old ones.
			InitTex(gl, Main.getApp(), Main.getApp().m_prefs.banType);
			System.gc();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {

			UnbUtil.TRACE("GLRenderer onSurfaceChanged");

			UnbUtil.TRACE("surfaceChanged w = " + width + " h = " + height);

			// SCR_RATE is the smaller of width / 320 and height / 436, the scale that fits the
			// layout without cropping.
			UnbUtil.SCR_RATE = width / 320.0f;
			float h_rate = height / 436.0f;

			if (UnbUtil.SCR_RATE > h_rate)
				UnbUtil.SCR_RATE = h_rate;

			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			// Top-left origin with y growing downward, so layout y 0 is the top of the screen; the
			// touch mapping in onTouchEvent uses the same axes.
			gl.glOrthof(0, 320, 436, 0, -10, 10);

			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		public void onDrawFrame(GL10 gl) {
			
			UnbUtil.TRACE("GLRenderer onDrawFrame synchronized");
			
			// The frame is drawn under m_syn, so the board, the animation list and the counters
			// cannot change while one frame is being drawn.
			synchronized(m_syn) {
				UnbUtil.TRACE("GLRenderer onDrawFrame");
				gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
				gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
	
				// Alpha blending is needed for the sprites and for the hint stone's fading alpha.
				gl.glEnable(GL10.GL_BLEND);
				gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
	
				gl.glEnable(GL10.GL_TEXTURE_2D);
	
				Render(gl);
				
				// Cleared after drawing, so the flag tracks whether a requested frame is still to
				// be drawn.
				m_reqrender = false;
				
				UnbUtil.TRACE("GLRenderer onDrawFrame end");
			}
		}

		/**
		 * resid comes in as the board-setting index and is turned into a style index through
		 * def_banType before it indexes each 7-entry file table.
		 */
		public void InitTex(GL10 gl, Context context, int resid) {

			String[] pic_bg_tbl = new String[] { "game_bg_01@2x.png",
					"game_bg_02@2x.png",
					"game_bg_03@2x.png",
					"game_bg_04@2x.png",
					"game_bg_05@2x.png",
					"game_bg_06@2x.png",
					"game_bg_07@2x.png"
					};

			String[] pic_ban_bg_tbl = new String[] { "game_ban_bg_01@2x.png",
						"game_ban_bg_02@2x.png",
						"game_ban_bg_03@2x.png",
						"game_ban_bg_04@2x.png",
						"game_ban_bg_05@2x.png",
						"game_ban_bg_06@2x.png",
						"game_ban_bg_07@2x.png"
					};

			String[] pic_ishi_tbl = new String[] { "game_ishi_01@2x.png",
					"game_ishi_01@2x.png",
					"game_ishi_03@2x.png",
					"game_ishi_04@2x.png",
					"game_ishi_05@2x.png",
					"game_ishi_06@2x.png",
					"game_ishi_07@2x.png"
					};

			String[] pic_ishi_status_tbl = new String[] { "game_status_bg_01@2x.png",
					"game_status_bg_01@2x.png",
					"game_status_bg_03@2x.png",
					"game_status_bg_04@2x.png",
					"game_status_bg_05@2x.png",
					"game_status_bg_06@2x.png",
					"game_status_bg_07@2x.png"
					};


			String[] pic_ishi_status2_tbl = new String[] { "game_status2_bg_01@2x.png",
					"game_status2_bg_02@2x.png",
					"game_status2_bg_03@2x.png",
					"game_status2_bg_04@2x.png",
					"game_status2_bg_05@2x.png",
					"game_status2_bg_06@2x.png",
					"game_status2_bg_07@2x.png"
					};

			String[] pic_ishi_anime_tbl = new String[] { "game_anim_stone_01@2x.png",
					"game_anim_stone_01@2x.png",
					"game_anim_stone_03@2x.png",
					"game_anim_stone_04@2x.png",
					"game_anim_stone_05@2x.png",
					"game_anim_stone_06@2x.png",
					"game_anim_stone_07@2x.png"
					};

			String[] pic_shadow_anime_tbl = new String[] {
					"game_anim_shade_01.png",
					"game_anim_shade_01.png",
					"game_anim_shade_01.png",
					"game_anim_shade_04.png",
					"game_anim_shade_05.png",
					"game_anim_shade_06.png",
					"game_anim_shade_07.png"
					};

			String[] pic_result_ban_tbl = new String[] {
					"result_ban_01@2x.png",
					"result_ban_02@2x.png",
					"result_ban_03@2x.png",
					"result_ban_04@2x.png",
					"result_ban_05@2x.png",
					"result_ban_06@2x.png",
					"result_ban_07@2x.png"
					};

			String[] pic_bansuji_left_tbl = new String[] {
					"game_bansuji_left_01@2x.png",
					"game_bansuji_left_01@2x.png",
					"game_bansuji_left_03@2x.png",
					"game_bansuji_left_04@2x.png",
					"game_bansuji_left_05@2x.png",
					"game_bansuji_left_06@2x.png",
					"game_bansuji_left_07@2x.png"
					};

			String[] pic_bansuji_top_tbl = new String[] {
					"game_bansuji_top_01@2x.png",
					"game_bansuji_top_01@2x.png",
					"game_bansuji_top_03@2x.png",
					"game_bansuji_top_04@2x.png",
					"game_bansuji_top_05@2x.png",
					"game_bansuji_top_06@2x.png",
					"game_bansuji_top_07@2x.png"
					};

			String[] pic_bansuji_right_tbl = new String[] {
					"game_bansuji_right_01@2x.png",
					"game_bansuji_right_01@2x.png",
					"game_bansuji_right_03@2x.png",
					"game_bansuji_right_04@2x.png",
					"game_bansuji_right_05@2x.png",
					"game_bansuji_right_06@2x.png",
					"game_bansuji_right_07@2x.png"
					};

			String[] pic_bansuji_bottom_tbl = new String[] {
					"game_bansuji_bottom_01@2x.png",
					"game_bansuji_bottom_01@2x.png",
					"game_bansuji_bottom_03@2x.png",
					"game_bansuji_bottom_04@2x.png",
					"game_bansuji_bottom_05@2x.png",
					"game_bansuji_bottom_06@2x.png",
					"game_bansuji_bottom_07@2x.png"
					};
			
			UnbUtil.TRACE("InitTex");

			// BG
			resid = Main.getApp().m_prefs.def_banType[resid];
			
			m_tex.m_imgBG = app_othello.CreateTexture("game/" + pic_bg_tbl[resid]);
			m_tex.m_imgBanBG = app_othello.CreateTexture("game/" + pic_ban_bg_tbl[resid]);
			m_tex.m_imgIshi = app_othello.CreateTexture("game/" + pic_ishi_tbl[resid]);

			// The stone sheet is cut into 37-unit cells: row 0 holds the stones (column 1 black,
			// column 0 white, as Render uses them), row 1 the move guides, and column 2 the
			// last-move marks.
			m_tex.m_dispStone[0] = new DispTexInfo(0 * 37, 0, 37, 37, true);
			m_tex.m_dispStone[1] = new DispTexInfo(1 * 37, 0, 37, 37, true);
			m_tex.m_dispPutStone[0] = new DispTexInfo(0 * 37, 1 * 37, 37, 37, true);
			m_tex.m_dispPutStone[1] = new DispTexInfo(1 * 37, 1 * 37, 37, 37, true);
			m_tex.m_dispLastMark[0] = new DispTexInfo(2 * 37, 0, 37, 37, true);
			m_tex.m_dispLastMark[1] = new DispTexInfo(2 * 37, 1 * 37, 37, 37, true);

			m_tex.m_imgStoneAnime[0] = app_othello.CreateTexture("game/" + pic_ishi_anime_tbl[resid]);
			// 4 columns of 19 flip frames, 37 by 45 each. Render picks the column by colour and
			// adds 2 when 5 or more stones flip.
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 19; y++) {
					m_tex.m_dispStoneAnime[x][y] = new DispTexInfo(x * 37, y * 45, 37, 45, true);
				}
			}

			m_tex.m_imgShadowAnime = app_othello.CreateTexture("game/" + pic_shadow_anime_tbl[resid]);
			// Shadow frames, 2 columns of 19, each 144 by 92, drawn under the flip sprites.
			for (int x = 0; x < 2; x++) {
				for (int y = 0; y < 19; y++) {
					m_tex.m_dispShadowAnime[x][y] = new DispTexInfo(x * 144, y * 92, 144, 92, false);
				}
			}

			m_tex.m_imgPassAnime[0] = app_othello.CreateTexture("game/game_icon_pass_free.png");
			// 23 pass frames, 0 to 22, matching the highest value of m_pass_anime_cnt.
			for (int y = 0; y < 23; y++) {
				m_tex.m_dispPassAnime[0][y] = new DispTexInfo(0, y * 29, 103, 29, true);
			}

			m_tex.m_imgPassAnime[1] = app_othello.CreateTexture("game/game_icon_pass_free.png");
			for (int y = 0; y < 23; y++) {
				m_tex.m_dispPassAnime[1][y] = new DispTexInfo(0, y * 29, 103, 29, true);
			}

			m_tex.m_imgThinkAnime = app_othello.CreateTexture("game/game_icon_wait@2x.png");
			// 16 thinking-icon frames, indexed by m_think_anime_count.
			for (int y = 0; y < 16; y++) {
				m_tex.m_dispThinkAnime[y] = new DispTexInfo(0, y * 40, 40, 40, true);
			}

			m_tex.m_imgBanSuji[0] = app_othello.CreateTexture("game/" + pic_bansuji_left_tbl[resid]);
			m_tex.m_imgBanSuji[1] = app_othello.CreateTexture("game/" + pic_bansuji_top_tbl[resid]);
			m_tex.m_imgBanSuji[2] = app_othello.CreateTexture("game/" + pic_bansuji_right_tbl[resid]);
			m_tex.m_imgBanSuji[3] = app_othello.CreateTexture("game/" + pic_bansuji_bottom_tbl[resid]);

			m_tex.m_imgIshiStatus = app_othello.CreateTexture("game/" + pic_ishi_status_tbl[resid]);
			m_tex.m_dispStoneStatus[0] = new DispTexInfo(0, 0, 125, 47, true);
			m_tex.m_dispStoneStatus[1] = new DispTexInfo(125, 0, 125, 47, true);
			m_tex.m_dispStoneStatusTeban[0] = new DispTexInfo(0, 47, 125, 47, true);
			m_tex.m_dispStoneStatusTeban[1] = new DispTexInfo(125, 47, 125, 47, true);

			m_tex.m_imgIshiStatus2 = app_othello.CreateTexture("game/" + pic_ishi_status2_tbl[resid]);
			m_tex.m_dispStoneStatus2[0] = new DispTexInfo(0, 0, 125, 47, true);
			m_tex.m_dispStoneStatus2[1] = new DispTexInfo(125, 0, 125, 47, true);
			m_tex.m_dispStoneStatusTeban2[0] = new DispTexInfo(0, 47, 125, 47, true);
			m_tex.m_dispStoneStatusTeban2[1] = new DispTexInfo(125, 47, 125, 47, true);

			// Empty textures for the two score numbers; CopyTextBufferToTexture fills them again
			// on every frame.
			m_tex.m_imgStoneNum[0] = app_othello.CreateTexture( 132, 64 );
			m_tex.m_imgStoneNum[1] = app_othello.CreateTexture( 132, 64 );
		}

		/**
		 * Draws in layers, back to front: background, board, coordinates, stones, move guides,
		 * hint, status panels, scores, thinking icon, flip animation, last-move mark, pass banner.
		 * Cell (x, y) is drawn at (x * 37 + 12, y * 37 + 70), the same grid that onTouchEvent
		 * uses.
		 */
		public void Render(GL10 gl) {

			UnbUtil.TRACE("Render");
			
			
			app_othello.drawTexture(m_tex.m_imgBG, 0, 0);
			app_othello.drawTexture(m_tex.m_imgBanBG, 0, 58);

			// When a human plays white against the CPU, the coordinate strips are drawn on the
			// right and bottom edges; in every other case they are on the left and top.
			if (Main.getApp().m_prefs.dispCoord) {
				if (m_kifu.m_vsType == 0) {
					if (m_kifu.m_teban == 0) {
						// 黒
						app_othello.drawTexture(m_tex.m_imgBanSuji[0], 0, 58);
						app_othello.drawTexture(m_tex.m_imgBanSuji[1], 0, 58);
					} else {
						// 白
						app_othello.drawTexture(m_tex.m_imgBanSuji[2], 320 - 12, 58);
						app_othello.drawTexture(m_tex.m_imgBanSuji[3], 0, 366);
					}
				} else {
					app_othello.drawTexture(m_tex.m_imgBanSuji[0], 0, 58);
					app_othello.drawTexture(m_tex.m_imgBanSuji[1], 0, 58);
				}
			}

			for (int y = 0; y < 8; y++) {
				for (int x = 0; x < 8; x++) {
					// Only values 1 and 2 are drawn as plain stones, so cells marked 10 are left
					// to the animation layer.
					if (m_BanData[y * 8 + x] == 1) {
						// 黒石
						app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispStone[1]);
					} else if (m_BanData[y * 8 + x] == 2) {
						// 白石
						app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispStone[0]);
					}
				}
			}

			// 置けるところ表示
			if (Main.getApp().m_prefs.dispGuideMark && m_stop == Kifu.STOP_NONE) {
				// Guides show only in live play. Against the CPU they show only on the human's own
				// turn; in other modes they show on every turn in the mover's colour.
				for (int y = 0; y < 8; y++) {
					for (int x = 0; x < 8; x++) {
						if (m_BanData[y * 8 + x] == 5) {
							// ヒント表示中はガイドマークを表示しない
							if (m_bhint_Disp && x == m_hint_x && y == m_hint_y) {
								continue;
							}

							if (m_kifu.m_vsType == 0) {
								if (m_kifu.m_teban == 0 && getTeban() == app_othello.BLACK) {
									// 黒自分
									app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispPutStone[1]);
								}

								if (m_kifu.m_teban == 1 && getTeban() == app_othello.WHITE) {
									// 白自分
									app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispPutStone[0]);
								}
							} else {
								if (getTeban() == app_othello.BLACK) {
									app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispPutStone[1]);
								} else {
									app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 12, y * 37 + 58 + 12, m_tex.m_dispPutStone[0]);
								}
							}
						}
					}
				}
			}

			// The hint stone uses the colour that was to move when the hint was found, drawn with
			// the fading alpha.
			if (m_bhint_Disp) {
				if (m_hint_color == app_othello.BLACK) {
					app_othello.drawTextureEx(m_tex.m_imgIshi, m_hint_x * 37 + 12,
							m_hint_y * 37 + 58 + 12,
							m_tex.m_dispStone[1], m_hint_alpha);
				} else {
					app_othello.drawTextureEx(m_tex.m_imgIshi, m_hint_x * 37 + 12,
							m_hint_y * 37 + 58 + 12,
							m_tex.m_dispStone[0], m_hint_alpha);
				}
			}

			// The panel for the side to move gets its highlighted version.
			if (Main.getApp().m_prefs.dispScore) {
				if (m_teban == app_othello.WHITE) {
					app_othello.drawTexture(m_tex.m_imgIshiStatus, 3, 3,
							m_tex.m_dispStoneStatus[1]);
					app_othello.drawTexture(m_tex.m_imgIshiStatus, 160 + 28, 3,
							m_tex.m_dispStoneStatusTeban[0]);
				} else {
					app_othello.drawTexture(m_tex.m_imgIshiStatus, 3, 3,
							m_tex.m_dispStoneStatusTeban[1]);
					app_othello.drawTexture(m_tex.m_imgIshiStatus, 160 + 28, 3,
							m_tex.m_dispStoneStatus[0]);
				}
			} else {
				if (m_teban == app_othello.WHITE) {
					app_othello.drawTexture(m_tex.m_imgIshiStatus2, 3, 3,
							m_tex.m_dispStoneStatus2[1]);
					app_othello.drawTexture(m_tex.m_imgIshiStatus2, 160 + 28, 3,
							m_tex.m_dispStoneStatusTeban2[0]);
				} else {
					app_othello.drawTexture(m_tex.m_imgIshiStatus2, 3, 3,
							m_tex.m_dispStoneStatusTeban2[1]);
					app_othello.drawTexture(m_tex.m_imgIshiStatus2, 160 + 28, 3,
							m_tex.m_dispStoneStatus2[0]);
				}
			}

			if (Main.getApp().m_prefs.dispScore) {
				String num = String.format("\u3000%02d", m_PutBlack);
				CopyTextBufferToTexture(gl, m_tex.m_imgStoneNum[0], num);
				app_othello.drawTexture(m_tex.m_imgStoneNum[0], 51, 10);

				num = String.format("\u3000%02d", m_PutWhite);
				CopyTextBufferToTexture(gl, m_tex.m_imgStoneNum[1], num);
				app_othello.drawTexture(m_tex.m_imgStoneNum[1], 236, 10);
			}

			// 思考アニメ
			if (m_Thinking) {
				// Any exception while drawing the icon, such as a frame index out of range, is
				// caught and the icon is skipped for that frame.
				try {
				int animeno = m_think_anime_count;
				app_othello.drawTexture(m_tex.m_imgThinkAnime, 144, 9,
						m_tex.m_dispThinkAnime[animeno]);
				} catch(Exception e){ }
			}

			// 石アニメを描画
			if (!m_Thinking && !m_redraw && m_Stone_anime_list.size() > 0) {

				// The engine has already played the move, so the colour to move here is the
				// opponent of the side whose stones are flipping; that colour picks the sprite
				// column.
				int idx;
				if (app_othello.CR_GetColorToMove() == app_othello.WHITE) {
					// 白
					idx = 0;
				} else {
					idx = 1;
				}

				int shadow_idx = idx;

				if (m_Stone_anime_list.size() >= 5) {
					idx += 2;
				}

				// All shadows are drawn before any stone, so no shadow covers a neighbouring
				// flipping stone.
				for (int a = 0; a < m_Stone_anime_list.size(); a++) {
					AnimeInfo animeinfo = (AnimeInfo) m_Stone_anime_list.get(a);
					app_othello.drawTexture(m_tex.m_imgShadowAnime, animeinfo.x * 37 + 0 - 58 + 12,
							animeinfo.y * 37 + 58 - 4 + 12,
							m_tex.m_dispShadowAnime[shadow_idx][animeinfo.animeno - 10]);
				}

				for (int a = 0; a < m_Stone_anime_list.size(); a++) {
					AnimeInfo animeinfo = (AnimeInfo) m_Stone_anime_list.get(a);
					app_othello.drawTexture(m_tex.m_imgStoneAnime[0], animeinfo.x * 37 + 0 + 12, animeinfo.y * 37 + 58 - 4 + 12,
							m_tex.m_dispStoneAnime[idx][animeinfo.animeno - 10]);
				}
			}

			// 最後に置いた位置
			if (Main.getApp().m_prefs.dispLastMark && m_tesu > 0) {
				// Passes are record entries too, so the parity of m_tesu follows who moved last
				// even after a pass; a handicap game shifts the parity by one. A pass as the last
				// entry draws no mark.
				if (m_kifu.m_coord[m_tesu - 1] != (char) 0xffff) {
					int x = m_kifu.m_coord[m_tesu - 1] % 8;
					int y = m_kifu.m_coord[m_tesu - 1] / 8;

					if (m_kifu.m_handicap == 0) {
						app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 0 + 12, y * 37 + 58 + 12, m_tex.m_dispLastMark[m_tesu % 2]);
					} else {
						app_othello.drawTexture(m_tex.m_imgIshi, x * 37 + 0 + 12, y * 37 + 58 + 12, m_tex.m_dispLastMark[(m_tesu + 1) % 2]);
					}
				}
			}

			// Passの時
			if (m_PassTimer != null && !m_redraw) {
				// Black's pass banner is drawn on the left and white's on the right.
				if (m_pass_color == app_othello.BLACK) {
					app_othello.drawTexture(m_tex.m_imgPassAnime[0], 30, 35, m_tex.m_dispPassAnime[0][m_pass_anime_cnt]);
				} else {
					app_othello.drawTexture(m_tex.m_imgPassAnime[1], 215, 35, m_tex.m_dispPassAnime[1][m_pass_anime_cnt]);
				}

				// The frame counter moves on only when a frame is actually drawn, and it stops at
				// 22, the value the pass timer waits for.
				m_pass_anime_cnt++;
				if (m_pass_anime_cnt >= 22)
					m_pass_anime_cnt = 22;
			}
		}

		/**
		 * Called each frame from Render with the current count string, sized to the texture's m_w
		 * by m_h.
		 */
		public void CopyTextBufferToTexture(GL10 gl, texobj tex, String text) {
			DC.begin(tex.m_w, tex.m_h);

			DC.drawText(text, 0, 0, tex.m_w, tex.m_h, Color.WHITE, DC.Font.STYLE_PLAIN,
					62, DC.ALIGN_CENTER);

			// The texture must be bound to GL_TEXTURE_2D before DC.texSubImage2D, so the upload
			// goes to this score texture and not to whatever was bound last.
			gl.glBindTexture(GL10.GL_TEXTURE_2D , tex.m_texid[0]);
			DC.texSubImage2D();
			
			DC.end();
		}
	};
}
