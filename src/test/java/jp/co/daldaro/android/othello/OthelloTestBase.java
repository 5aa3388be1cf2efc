package jp.co.daldaro.android.othello;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.daldaro.android.othello.Game.GameView;

/** Starts Main as the launcher does and drives it: idling the main looper, waiting on worker threads, touching squares. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FramedGLSurfaceViewShadow.class)
public abstract class OthelloTestBase {
	protected Main main;

	protected Main start() {
		main = Robolectric.buildActivity(Main.class).setup().get();
		idle(1100);
		return main;
	}

	protected static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Idles the main looper while the CPU and animation threads work, until cond holds. */
	protected static void waitUntil(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 30000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			idle(20);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected GameView game() {
		return Main.getSceneGame().m_GameView;
	}

	/** Touches the centre of board square (x, y) of the game view. */
	protected void touch(int x, int y) {
		touchLayout(12 + 37 * x + 18, 70 + 37 * y + 18);
	}

	/** Touches the game view at (lx, ly) of its 320x436 layout. */
	protected void touchLayout(float lx, float ly) {
		GameView gv = game();
		float px = lx * gv.getWidth() / 320f;
		float py = ly * gv.getHeight() / 436f;
		MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, px, py, 0);
		gv.dispatchTouchEvent(e);
		e.recycle();
	}

	protected static int pos(int x, int y) {
		return x + 1 + (8 - y) * 10;
	}

	protected static void click(View v) {
		v.performClick();
		idle(10);
	}
}
