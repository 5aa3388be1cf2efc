package jp.co.daldaro.android.othello.Game;

/**
 * A GL texture and the pixel size of the image it holds.
 */
public class texobj
{
	public int m_w, m_h;				// image size in pixels (0 when loading failed)
	public int[] m_texid = new int[1];	// GL texture name
}
