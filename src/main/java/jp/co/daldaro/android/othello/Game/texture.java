/*
 * Holds the board screen's textures and the cell rectangles (DispTexInfo) drawn from them. It has
 * no logic of its own: each field is a slot that drawing code reads.
 */
package jp.co.daldaro.android.othello.Game;

/**
 * The board screen's textures and the cells that are cut from them.
 */
public class texture {
	public texobj m_imgBG;
	public texobj m_imgBanBG;
	public texobj m_imgIshi;
	public texobj m_imgShadowAnime;
	public texobj m_imgThinkAnime;
	public texobj m_imgIshiStatus;
	public texobj m_imgIshiStatus2;
	/**
	 * Every array here starts with null entries, and each must be filled before use. A null texobj
	 * or DispTexInfo is skipped by app_othello.drawTextureEx and draws nothing.
	 */
	public texobj[] m_imgStoneAnime = new texobj[1];
	public texobj[] m_imgPassAnime = new texobj[2];
	public texobj[] m_imgBanSuji = new texobj[4];
	public texobj[] m_imgStoneNum = new texobj[2];

	public DispTexInfo[] m_dispStone = new DispTexInfo[2];
	public DispTexInfo[] m_dispPutStone = new DispTexInfo[2];
	public DispTexInfo[] m_dispLastMark = new DispTexInfo[2];
	/**
	 * Each of the 4 rows has 19 cells, the same count as the frame numbers 10..28 that AnimeInfo
	 * carries.
	 */
	public DispTexInfo[][] m_dispStoneAnime = new DispTexInfo[4][19];
	public DispTexInfo[][] m_dispShadowAnime = new DispTexInfo[2][19];
	public DispTexInfo[][] m_dispPassAnime = new DispTexInfo[2][23];
	public DispTexInfo[] m_dispThinkAnime = new DispTexInfo[16];
	public DispTexInfo[] m_dispStoneStatus = new DispTexInfo[2];
	public DispTexInfo[] m_dispStoneStatusTeban = new DispTexInfo[2];
	public DispTexInfo[] m_dispStoneStatus2 = new DispTexInfo[2];
	public DispTexInfo[] m_dispStoneStatusTeban2 = new DispTexInfo[2];
}
