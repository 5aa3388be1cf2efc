/*
 * Records one game: a coordinate and a time for each move, in arrays of up to 128 moves, plus
 * settings such as opponent type, level, side, handicap, result and stop state. It formats this
 * data as text for mail or a saved-file list, using string resources. A coordinate is
 * row*8+column, and 0xffff marks a pass. Because the class is Serializable with a fixed
 * serialVersionUID, changing its fields affects reading back records that were already saved.
 */
package jp.co.daldaro.android.othello.Game;

import android.content.Context;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.daldaro.android.othello.UnbUtil;
import jp.co.daldaro.android.othello_free.R;

public class Kifu implements Serializable    {
	private static final long serialVersionUID = 2L;

	public static final int WIN_BLACK		= 0;
	public static final int WIN_WHITE		= 1;
	public static final int WIN_EVEN		= 2;

	public static final int STOP_NONE		= 0;
	public static final int STOP_END		= 1;
	public static final int STOP_AUTOPLAY	= 2;

	/**
	 * Capacity of m_coord and m_time; Kifu_setKifu refuses indices at or beyond it.
	 */
	static final int KIFU_MAX = 128;

	public char[] 	m_coord = new char[KIFU_MAX];
	public int[] 	m_time = new int[KIFU_MAX];

	public String m_saveTitle = new String("");
	public String m_saveText = new String("");
	public int 	m_vsType;
	public int 	m_comLevel;
	public int 	m_teban;
	public int 	m_maxPutStone;
	public int 	m_useMatta;
	public int 	m_isHint;
	public int 	m_handicap;
	public int 	m_win;
	public int 	m_stop;
	public int 	m_tesu;

	/**
	 * Clears only the move arrays; settings and m_tesu keep their values.
	 */
	public void kifu_init() {
		for (int i = 0; i < KIFU_MAX; i++) {
			m_coord[i] = 0;
		}
		for (int i = 0; i < KIFU_MAX; i++) {
			m_time[i] = 0;
		}
	}

	/**
	 * Returns false and stores nothing when tesu is 128 or more. x and y are computed only for the
	 * trace: coord 19 gives x=3, y=2.
	 */
	public boolean Kifu_setKifu(int tesu, char coord, int time) {
		if (tesu >= KIFU_MAX) return false;

		int x = coord % 8;
		int y = coord / 8;
		UnbUtil.TRACE("Kifu_setKifu %d %d %d", tesu, x, y);
		m_coord[tesu] = coord;
		m_time[tesu] = time;
		return true;
	}

	/**
	 * m_vsType (0 or 1), m_handicap (0..4) and m_teban (0 or 1) index resource arrays directly, so
	 * values out of range throw ArrayIndexOutOfBoundsException. Level is shown as m_comLevel+1 and
	 * the move count as m_tesu+1.
	 */
	public String getMailString(Context ctx) {
		String mailBody = new String();
			int		vsTextId[] = {
					R.string.vsCompter,
					R.string.vsHuman,
			};
			int		teban[] = {
					R.string.Black,
					R.string.White,
			};

			int		handicapTextId[] = {
					R.string.Handicap_none,
					R.string.Handicap_1,
					R.string.Handicap_2,
					R.string.Handicap_3,
					R.string.Handicap_4,
			};

			String strTitle = new String();
			String strVS;
			String strMemo;

			strTitle = m_saveTitle;
			if (strTitle == null)
				strTitle = "";
			strVS = ctx.getResources().getString(vsTextId[m_vsType]);
			strMemo = m_saveText;
			if (strMemo == null)
				strMemo = "";

			//タイトル
			if (strTitle != null) {
				mailBody += ctx.getResources().getString(R.string.SAVENAME) +
							":"+ strTitle + "\n";
			}
			//vsタイプ
			mailBody += ctx.getResources().getString(R.string.vsType) +
							":"+ strVS + "\n";
			// Type 0 (first entry, vsCompter) also adds level, handicap and the player's side; any
			// other type adds only the handicap.
			if (m_vsType == 0) {
				//強さ
				mailBody += ctx.getResources().getString(R.string.The_thinking_level_of_computer) +
						":"+ ctx.getResources().getString(R.string.Level) + (m_comLevel+1) + "\n";
				//ハンディ
				mailBody += ctx.getResources().getString(handicapTextId[m_handicap]) + "\n";
				//自分
				mailBody += ctx.getResources().getString(R.string.youTeban) +
						":"+ ctx.getResources().getString(teban[m_teban]) + "\n";
			}
			else {
				//ハンディ
				mailBody += ctx.getResources().getString(handicapTextId[m_handicap]) + "\n";
			}
			//対局手数
			mailBody += ctx.getResources().getString(R.string.Move) +
							":"+ ctx.getResources().getString(R.string.MoveText, m_tesu+1) + "\n";
			//メモ
			mailBody += ctx.getResources().getString(R.string.MEMO) +
							":"+ strMemo + "\n";

			return mailBody;
	}

	/**
	 * Builds one line per recorded move up to m_tesu. With m_teban 0, coord 19 (col 3, row 2)
	 * becomes "01:B(D, 3)"; otherwise columns and rows are mirrored, giving "01:B(E, 6)".
	 */
	public String getKifuString() {
		String[] columns = {"A", "B", "C", "D", "E", "F", "G", "H"};
		String[] reversecolumns = {"H", "G", "F", "E", "D", "C", "B", "A"};
		String[] teban = {"B", "W"};
		String mailBody = new String();

		for (int i = 0; i < m_tesu; i++) {
			char  move = this.m_coord[i];
			int		col;
			int		row;
			// A pass gets dummy column and row values; the PASS branch below does not use them.
			if (move == (char)0xffff) {
				col = 0;
				row = 0;
			}
			else {
				col = move % 8;
				row = move / 8;
			}

			int besideFirst = 0;
			// With any handicap, colours are shifted one step, so the first move is listed as W
			// instead of B.
			if (this.m_handicap > 0) {
				besideFirst = 1;
			}

			if (move == (char)0xffff) {		//パステスト
			    mailBody += String.format("%02d:%s PASS", i+1,
			    			teban[(i + besideFirst)%2].toString()) + "\n";
			}
			else if (this.m_teban == 0) {
			    mailBody += String.format("%02d:%s(%s, %d)", i+1,
			    			teban[(i + besideFirst)%2].toString(),
			    			columns[col % 8].toString(),
			    			row + 1) + "\n";
			}
			else {
			    mailBody += String.format("%02d:%s(%s, %d)", i+1,
			    			teban[(i + besideFirst)%2].toString(),
			    			reversecolumns[col % 8].toString(),
			    			8 - row) + "\n";
			}
		}
		return mailBody;
	}

	/**
	 * Similar header to getMailString but without title and memo, and the level is shown without
	 * its label. It ends with the play state and the given epoch-millisecond time, formatted in
	 * the default time zone.
	 */
	public String getKifuFileInfoString(Context ctx, long date) {
		String mailBody = new String();
			int		vsTextId[] = {
					R.string.vsCompter,
					R.string.vsHuman,
			};
			int		teban[] = {
					R.string.Black,
					R.string.White,
			};

			int		handicapTextId[] = {
					R.string.Handicap_none,
					R.string.Handicap_1,
					R.string.Handicap_2,
					R.string.Handicap_3,
					R.string.Handicap_4,
			};

			String strVS;

			strVS = ctx.getResources().getString(vsTextId[m_vsType]);
			//vsタイプ
			mailBody += ctx.getResources().getString(R.string.vsType) +
							":"+ strVS + "\n";
			if (m_vsType == 0) {
				//強さ
				mailBody += ctx.getResources().getString(R.string.Level) + (m_comLevel+1) + "\n";
				//ハンディ
				mailBody += ctx.getResources().getString(handicapTextId[m_handicap]) + "\n";
				//自分
				mailBody += ctx.getResources().getString(R.string.youTeban) +
						":"+ ctx.getResources().getString(teban[m_teban]) + "\n";
			}
			else {
				//ハンディ
				mailBody += ctx.getResources().getString(handicapTextId[m_handicap]) + "\n";
			}
			//対局手数
			mailBody += ctx.getResources().getString(R.string.Move) +
							":"+ ctx.getResources().getString(R.string.MoveText, m_tesu+1) + "\n";

			//対局状況
			if (this.m_stop == STOP_NONE) {
				// Only STOP_NONE counts as in progress; every other m_stop value is reported as
				// finished.
				mailBody += ctx.getResources().getString(R.string.This_game_is_now_being_played);
			}
			else {
				mailBody += ctx.getResources().getString(R.string.Finished_game);
			}

			//日時
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			mailBody += (fmt.format(new Date(date)));

			return mailBody;
	}

	/**
	 * 棋譜のトレースを行います。デバッグなどに。
	 */
	public void Trace() {
		// Logs with the same tag as Kifu_setKifu; a pass entry logs x=7, y=8191 because 0xffff is
		// 65535.
		for (int i = 0; i < m_tesu; i++) {
			char  move = this.m_coord[i];
			int x = move % 8;
			int y = move / 8;
			UnbUtil.TRACE("Kifu_setKifu %d %d %d", i, x, y);
		}
	}
}
