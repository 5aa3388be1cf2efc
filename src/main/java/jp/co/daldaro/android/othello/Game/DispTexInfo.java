/*
 * Holds a texture rectangle; when the flag is set, all four values are doubled, so (10,20,30,40)
 * becomes (20,40,60,80).
 */
package jp.co.daldaro.android.othello.Game;

public class DispTexInfo
{
	public int tx, ty, tw, th;
	public boolean bRetina;

	public DispTexInfo(int x, int y, int w, int h, boolean bRet)
	{
		tx = x; ty = y;
		tw = w; th = h;
		bRetina = bRet;
		if (bRet)
		{
			tx *= 2; ty *= 2;
			tw *= 2; th *= 2;
		}
	}
}
