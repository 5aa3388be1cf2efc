package jp.co.daldaro.android.othello.Game;

import android.os.Handler;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.UnbUtil;

/**
 * Flip animation thread. It advances GameView.UpdateStoneAnime one tick at a time with a render
 * between, then hands the next turn back to the UI thread. The tick follows the StoneAnime
 * setting: 1 is quicker than 2.
 */
class StoneAnime implements Runnable
{
	/**
	 * The Handler binds to the constructing thread's Looper, so Render and the end run there.
	 */
	private Handler anime_handler = new Handler();
	GameView				m_GameView;
	Thread					m_th;

	StoneAnime()
	{
		UnbUtil.TRACE("STONE ANIME");
		m_GameView = Main.getSceneGame().m_GameView;
		m_th = new Thread(this);
	}

	public void start()
	{
		m_th.start();
	}

	@Override
	public void run()
	{
		final Runnable updaterRender = new Runnable()
		{
			@Override
			public void run()
			{
				m_GameView.Render(false);
			}
		};
		int tick = (Main.getApp().m_prefs.StoneAnime == 1) ? 8 : 16;

		m_GameView.InitStoneAnime();
		while (!m_GameView.UpdateStoneAnime())
		{
			anime_handler.post(updaterRender);
			try
			{
				Thread.sleep(tick);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

		anime_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				anime_handler.removeCallbacks(updaterRender);
				m_GameView.m_Stone_anime_list.clear();
				m_GameView.m_StoneAnime_Th = null;
				m_GameView.OthelloGameMain();
			}
		});
	}
}
