/*
 * Stand-in for the maker's ad library, which is not rebuilt here: it only keeps the scene that
 * follows the full-screen ad.
 */
package jp.co.daldaro.android.unbads;

public class UnbAds {
	static UnbAds m_obj = new UnbAds();

	public int m_settingID;

	public static UnbAds obj() {
		return m_obj;
	}
}
