/*
 * Drives the "thinking" animation. A worker thread, started by start(), loops until breqend is
 * set. On each pass it posts a Render(false) call to the handler and steps m_think_anime_count
 * through 0..15, sleeping 52 ms between steps. The Handler is created in the field initializer, so
 * the constructor must run on a thread that has a Looper; renders then run on that thread.
 */
package jp.co.daldaro.android.othello.Game;

import android.os.Handler;

import jp.co.daldaro.android.othello.Main;
import jp.co.daldaro.android.othello.UnbUtil;

class ThinkAnime implements Runnable
{
	private Handler anime_handler = new Handler();
	boolean					breqend;
	Thread					m_th;
    
	ThinkAnime()
	{
		UnbUtil.TRACE("THINK ANIME");
		breqend = false;
		m_th = new Thread(this);
	}

	public void start()
	{
		UnbUtil.TRACE("THINK ANIME START");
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
				UnbUtil.TRACE("THINK ANIME "+Thread.currentThread());
				Main.getSceneGame().m_GameView.Render(false);
			}
		};

		UnbUtil.TRACE("THINK ANIME run "+breqend);
		
		while( ! this.breqend )
		{
			anime_handler.post(updaterRender);
			try
			{
				Main.getSceneGame().m_GameView.m_think_anime_count++;
				if( Main.getSceneGame().m_GameView.m_think_anime_count >= 16 )
				{
					Main.getSceneGame().m_GameView.m_think_anime_count = 0;
				}
				Thread.sleep(52);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				// Any exception other than an interrupt ends the loop at once, skipping
				// removeCallbacks.
				return;
			}
		}
		// Drops any render still queued once breqend stops the loop.
		anime_handler.removeCallbacks(updaterRender);
	}
}
