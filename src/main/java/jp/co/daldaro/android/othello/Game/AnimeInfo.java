package jp.co.daldaro.android.othello.Game;

/**
 * A stone being flipped: its square and its frame number (10..28).
 */
public class AnimeInfo {
	public int x;
	public int y;
	public int animeno;
}
