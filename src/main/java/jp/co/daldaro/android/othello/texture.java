/*
 * A plain holder of three texobj references with no behaviour of its own; callers set and read the
 * public fields directly.
 */
package jp.co.daldaro.android.othello;

import jp.co.daldaro.android.othello.Game.texobj;

/**
 * The level screen's textures.
 */
public class texture {
	public texobj m_bg;
	public texobj m_select_level;
	public texobj m_medal;
}
