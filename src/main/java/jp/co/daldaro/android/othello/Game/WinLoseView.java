/*
 * Builds an animated end-of-game result overlay from sprite sheets and shows its parts one after
 * another. The constructor cuts each sheet into vertical strips of frames: a frame, a banner
 * chosen by win_type, a board image chosen from preferences, and two ResultStatusView count
 * panels. startAnime then adds these as children in a chain of delayed Handler posts and finally
 * sets m_end. onTouchEvent only closes the result through GameView.CloseResult once m_end is set.
 * Release tears down the children and restores the toolbar state.
 */
package jp.co.daldaro.android.othello.Game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.UnbUtil;

/**
 * Absolute layout that owns every image view and panel of the result overlay, adding them only
 * when startAnime's timers fire.
 */
public class WinLoseView extends AbsoluteLayout {
	AnimationDrawable				m_imgFrame;
	ImageView						m_imgFrameView;
	AnimationDrawable				m_imgResult;
	ImageView						m_imgResultView;
	AnimationDrawable				m_imgBan;
	ImageView						m_imgBanView;
	int								m_rx;
	int								m_ry;
	int								m_win_type;
	/**
	 * Index 0 holds the black count panel and index 1 the white count panel. Release nulls both
	 * entries.
	 */
	ResultStatusView				m_rs_view[] = new ResultStatusView[2];
	GameView						m_GameView;
	/**
	 * Built once in the constructor and kept, because the frame view is only added later, in
	 * startAnime's first step.
	 */
	AbsoluteLayout.LayoutParams		m_frameParam;
	/**
	 * Becomes true only at the end of startAnime's chain, about 750 ms after the start. Until then
	 * taps are ignored.
	 */
	boolean							m_end = false;
	
	public WinLoseView(Context context) {
		super(context);
	}

	@SuppressWarnings("deprecation")
	public WinLoseView(Context context, GameView gameVW, int win_type, int cntB, int cntW) {
		super(context);
		m_GameView = gameVW;
		m_win_type = win_type;

		// The +44 is added outside GetLayoutPos, so it does not go through that conversion. The
		// same pattern recurs in every layout here.
		m_frameParam = new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(268),			/*幅*/
				UnbUtil.GetLayoutPos(226),			/*高さ*/
				UnbUtil.GetLayoutPos(26),			/*左*/
				UnbUtil.GetLayoutPos(105)+44);		/*トップ*/
		
		
		// 画像
		Bitmap bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_frame.png");
		m_imgFrame = new AnimationDrawable();
		// Frame i is the 268x226 strip at y = i*226, so i = 3 starts at 678 and the sheet must be
		// at least 904 tall. Four frames at 62 ms each play for about 248 ms.
		for (int i = 0; i < 4; i++) {
			Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 226, 268, 226);
			UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
			m_imgFrame.addFrame(new BitmapDrawable(bmp2), 62);
		}
		m_imgFrame.setOneShot(true);		// 1回だけ再生
		// The sheet is recycled only after all strips are cut, so it must not be read after this
		// line.
		bitmap.recycle();
		m_imgFrameView = new ImageView(context);	// 画像表示用ImageView
		m_imgFrameView.setBackgroundDrawable(m_imgFrame);
		
		// A win_type matching none of these cases leaves m_imgResult and m_imgResultView null.
		switch (m_win_type) {
		case GameView.RESULT_BLACKWIN:		// 黒勝ち
			bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_blackwin.png");
			m_imgResult = new AnimationDrawable();
			// Twenty 90-tall strips at 10 ms each give about 200 ms of animation. The crop width
			// differs per case and matches the width used for this view's layout in startAnime.
			for (int i = 0; i < 20; i++) {
				Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 90, 289, 90);
				UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
				m_imgResult.addFrame(new BitmapDrawable(bmp2), 10);
			}
			m_imgResult.setOneShot(true);		// 1回だけ再生
			bitmap.recycle();
			m_imgResultView = new ImageView(context);		// 画像表示用ImageView
			m_imgResultView.setBackgroundDrawable(m_imgResult);
			break;
		case GameView.RESULT_WHITEWIN:		// 白勝ち
			bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_whitewin.png");
			m_imgResult = new AnimationDrawable();
			for (int i = 0; i < 20; i++) {
				Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 90, 286, 90);
				UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
				m_imgResult.addFrame(new BitmapDrawable(bmp2), 10);
			}
			m_imgResult.setOneShot(true);		// 1回だけ再生
			bitmap.recycle();
			m_imgResultView = new ImageView(context);		// 画像表示用ImageView
			m_imgResultView.setBackgroundDrawable(m_imgResult);
			break;
		case GameView.RESULT_YOUWIN:		// あなたの勝ち
			bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_youwin.png");
			m_imgResult = new AnimationDrawable();
			for (int i = 0; i < 20; i++) {
				Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 90, 278, 90);
				UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
				m_imgResult.addFrame(new BitmapDrawable(bmp2), 10);
			}
			m_imgResult.setOneShot(true);		// 1回だけ再生
			bitmap.recycle();
			m_imgResultView = new ImageView(context);		// 画像表示用ImageView
			m_imgResultView.setBackgroundDrawable(m_imgResult);
			break;
		case GameView.RESULT_YOULOSE:		// あなたの負け
			bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_youlose.png");
			m_imgResult = new AnimationDrawable();
			for (int i = 0; i < 20; i++) {
				// Lose and draw banners use 52-tall strips, so their sheet must be at least 20*52
				// = 1040 tall.
				Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 52, 232, 52);
				UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
				m_imgResult.addFrame(new BitmapDrawable(bmp2), 10);
			}
			m_imgResult.setOneShot(true);		// 1回だけ再生
			bitmap.recycle();
			m_imgResultView = new ImageView(context);		// 画像表示用ImageView
			m_imgResultView.setBackgroundDrawable(m_imgResult);
			break;
		case GameView.RESULT_DRAW:		// 引き分け
			bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), "game/result_draw.png");
			m_imgResult = new AnimationDrawable();
			for (int i = 0; i < 20; i++) {
				Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 52, 320, 52);
				UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
				m_imgResult.addFrame(new BitmapDrawable(bmp2), 10);
			}
			m_imgResult.setOneShot(true);		// 1回だけ再生
			bitmap.recycle();
			m_imgResultView = new ImageView(context);		// 画像表示用ImageView
			m_imgResultView.setBackgroundDrawable(m_imgResult);
			break;
		}
		
		String id[] = {
				"game/result_ban_01.png",
				"game/result_ban_02.png",
				"game/result_ban_03.png",
				"game/result_ban_04.png",
				"game/result_ban_05.png",
				"game/result_ban_06.png",
				"game/result_ban_07.png"
			};
		// The preference banType indexes def_banType, and that value must be in 0..6 to select one
		// of the seven sheets in id.
		bitmap = UnbUtil.LoadAsBitmapN(Main.getApp(), id[Main.getApp().m_prefs.def_banType[Main.getApp().m_prefs.banType]]);
		m_imgBan = new AnimationDrawable();
		// Four 95-tall strips at 10 ms each play in about 40 ms.
		for (int i = 0; i < 4; i++) {
			Bitmap bmp2 = UnbUtil.LoadRectBitmapN(bitmap,  0, i * 95, 162, 95);
			UnbUtil.TRACE("W = %d H = %d", bmp2.getWidth(), bmp2.getHeight());
			m_imgBan.addFrame(new BitmapDrawable(bmp2), 10);
		}
		m_imgBan.setOneShot(true);		// 1回だけ再生
		bitmap.recycle();
		m_imgBanView = new ImageView(context);		// 画像表示用ImageView
		m_imgBanView.setBackgroundDrawable(m_imgBan);
			
			
		// Black's count goes with flag 1 and white's count with flag 0.
		m_rs_view[0] = new ResultStatusView(context, m_GameView, 1, cntB);
		m_rs_view[1] = new ResultStatusView(context, m_GameView, 0, cntW);
		
		AbsoluteLayout.LayoutParams lp2 = new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(160),		/*幅*/
				UnbUtil.GetLayoutPos(37),		/*高さ*/
				UnbUtil.GetLayoutPos(101),		/*左*/
				UnbUtil.GetLayoutPos(210)+44);	/*トップ*/
		m_rs_view[0].setLayoutParams(lp2);
		
		// The second panel's top is 247, which is the first panel's top 210 plus its height 37, so
		// the two panels sit directly stacked.
		lp2 = new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(160),		/*幅*/
				UnbUtil.GetLayoutPos(37),		/*高さ*/
				UnbUtil.GetLayoutPos(101),		/*左*/
				UnbUtil.GetLayoutPos(247)+44);	/*トップ*/
		m_rs_view[1].setLayoutParams(lp2);
	}

	@SuppressWarnings("deprecation")
	public void startAnime() {
		UnbUtil.TRACE("WinLoseView startAnime() "+this.getClass());
		
		// A Handler created without a Looper binds to the calling thread's Looper. startAnime must
		// therefore run on a thread with one, and since it adds views, that is the UI thread.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			public void run() {
				WinLoseView.this.addView(m_imgFrameView, m_frameParam);
				m_imgFrame.start();
				
				Handler h = new Handler();
				// The 250 ms wait roughly covers the frame's 4*62 = 248 ms, so the banner appears
				// after the frame finishes.
				h.postDelayed(new Runnable() {
					public void run() {
						AbsoluteLayout.LayoutParams lp = null;
						// The left and top values per case pair with the crop sizes from the
						// constructor, so each banner is drawn at its native strip size.
						switch (m_win_type) {
						case GameView.RESULT_BLACKWIN:		// 黒勝ち
							lp = new AbsoluteLayout.LayoutParams(
									UnbUtil.GetLayoutPos(289),			/*幅*/
									UnbUtil.GetLayoutPos(90),			/*高さ*/
									UnbUtil.GetLayoutPos(-1),			/*左*/
									UnbUtil.GetLayoutPos(94)+44);		/*トップ*/
							break;
						case GameView.RESULT_WHITEWIN:		// 白勝ち
							lp = new AbsoluteLayout.LayoutParams(
									UnbUtil.GetLayoutPos(286),			/*幅*/
									UnbUtil.GetLayoutPos(90),			/*高さ*/
									UnbUtil.GetLayoutPos(-1),			/*左*/
									UnbUtil.GetLayoutPos(94)+44);		/*トップ*/
							break;
						case GameView.RESULT_YOUWIN:		// あなたの勝ち
							lp = new AbsoluteLayout.LayoutParams(
									UnbUtil.GetLayoutPos(278),			/*幅*/
									UnbUtil.GetLayoutPos(90),			/*高さ*/
									UnbUtil.GetLayoutPos(-1),			/*左*/
									UnbUtil.GetLayoutPos(94)+44);		/*トップ*/
							break;
						case GameView.RESULT_YOULOSE:		// あなたの負け
							lp = new AbsoluteLayout.LayoutParams(
									UnbUtil.GetLayoutPos(232),			/*幅*/
									UnbUtil.GetLayoutPos(52),			/*高さ*/
									UnbUtil.GetLayoutPos(43),			/*左*/
									UnbUtil.GetLayoutPos(131)+44);		/*トップ*/
							break;
						case GameView.RESULT_DRAW:		// 引き分け
							lp = new AbsoluteLayout.LayoutParams(
									UnbUtil.GetLayoutPos(320),			/*幅*/
									UnbUtil.GetLayoutPos(52),			/*高さ*/
									UnbUtil.GetLayoutPos(-1),			/*左*/
									UnbUtil.GetLayoutPos(131)+44);		/*トップ*/
							break;
						}
						
						WinLoseView.this.addView(m_imgResultView, lp);
						m_imgResult.start();
						
						Handler h = new Handler();
						// The 200 ms wait equals the banner's 20*10 ms run before the board image
						// is added.
						h.postDelayed(new Runnable() {
							public void run() {
								AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(
										UnbUtil.GetLayoutPos(162),		/*幅*/
										UnbUtil.GetLayoutPos(95),		/*高さ*/
										UnbUtil.GetLayoutPos(78),		/*左*/
										UnbUtil.GetLayoutPos(200)+44);	/*トップ*/
								WinLoseView.this.addView(m_imgBanView, lp);
								m_imgBan.start();
								
								
								Handler h = new Handler();
								// A zero delay still posts the task, so the panels are added on a
								// later message loop pass after the board view.
								h.postDelayed(new Runnable() {
									public void run() {
										WinLoseView.this.addView(m_rs_view[0]);
										m_rs_view[0].invalidate();
										WinLoseView.this.addView(m_rs_view[1]);
										m_rs_view[1].invalidate();
										Handler h = new Handler();
										// Touch handling is enabled only 300 ms after the panels
										// appear.
										h.postDelayed(new Runnable() {
											public void run() {
												m_end = true;
											}
										},300);
									}
								},0);
							}
						},200);
					}
				},250);
			}
		},0);
	}
	
	/**
	 * Releases both count panels, clears the image views and restores the game toolbar. Fields are
	 * nulled afterwards, so this view must not be animated again.
	 */
	public void Release() {
		UnbUtil.TRACE("WinLoseView Release() "+this.getClass());
		if (m_rs_view[0] != null) {
			m_rs_view[0].Release();
			m_rs_view[0] = null;
		}
		if (m_rs_view[1] != null) {
			m_rs_view[1].Release();
			m_rs_view[1] = null;
		}
		m_imgResultView.setImageDrawable(null);
		m_imgFrameView.setImageDrawable(null);
		
		// ツールバーのリリース(復帰準備)
		Main.getSceneGame().enableToolbar();					// ツールバー有効
		Main.getSceneGame().changeToolbar2Status();				// ステータスに変更
		Main.getSceneGame().disableToolbarItems_ex();			// ツールバーの一部を無効
		
		// With m_GameView null, onTouchEvent can no longer call CloseResult.
		m_GameView = null;
		m_imgFrame = null;
		m_imgResult = null;
		m_imgBan = null;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		UnbUtil.TRACE("WinLoseView onTouchEvent() "+this.getClass());
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Both a live GameView and a finished animation are required. Clearing m_end
			// afterwards allows only one CloseResult per finished animation, even with repeated
			// taps.
			if (m_GameView != null && m_end) {
				m_GameView.CloseResult(m_win_type);
				m_end = false;
			}
			break;
		}
		// Returning true for every event consumes all touches, so they never reach the views
		// beneath this overlay.
		return true;
	}

}
