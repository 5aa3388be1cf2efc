/*
 * A Robolectric shadow for GLSurfaceView that hands out a single fake holder whose surface frame
 * is the view's current width and height. The renderer's size logic can then run in tests. Both
 * getHolder and getFakeSurfaceHolder return that same instance.
 */
package jp.co.daldaro.android.othello;

import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.shadows.ShadowSurfaceView;

/** Test-only shadow: like Robolectric's, but getSurfaceFrame() reports the view's laid-out size instead of null. */
@Implements(GLSurfaceView.class)
public class FramedGLSurfaceViewShadow extends ShadowGLSurfaceView {
	@RealObject GLSurfaceView view;
	private final FramedHolder holder = new FramedHolder();

	@Override
	@Implementation
	protected SurfaceHolder getHolder() { return holder; }

	@Override
	public ShadowSurfaceView.FakeSurfaceHolder getFakeSurfaceHolder() { return holder; }

	class FramedHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * The frame is built on each call, so it follows any later layout of the view.
		 */
		@Override public Rect getSurfaceFrame() { return new Rect(0, 0, view.getWidth(), view.getHeight()); }
	}
}
