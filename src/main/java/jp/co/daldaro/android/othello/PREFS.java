/*
 * Holds the game and display settings as public fields and copies them to and from the app's
 * default SharedPreferences. load reads every setting field, with its default when the key is
 * absent; callers change the fields; save writes them back. Most values keep their own type, but
 * StoneAnime is stored as a string and converted on load.
 */
package jp.co.daldaro.android.othello;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PREFS {
	
	// 対局相手
	public int vsType=0;				// 0=CPU 1=HUMAN 2=RECODE 3=OFFLINE
	public int handicap=0;				// ハンディ(n=置石数)
	public int comLevel;				// COMレベル(0～...)
	public int teban=0;					// 先後(0=先手、1=後手) 
	public int banType=0;				// 盤のカラーリング
	public int []def_banType = { 0, 1, 2, 3, 6, 5, 4 };

	
	// 保存ファイル
	public String saveFile;		// 保存ファイル名
	public String saveTitle;		// 保存タイトル
	public String saveText;		// 保存コメント

	
	// 設定
	public boolean dispCoord;	// 座標表示
	public boolean dispGuideMark;	// 進行ガイド表示
	public boolean soundSE;	// 音
	public int extra=0;				// サービスパック(0=無し、1=あり)
	public boolean bNew=false;		// クリアフラグ
	public int StoneAnime;		// 石置きアニメーション
	public float playSpeed;	// 再生スピード
	public boolean dispLastMark;// 最終指し手表示
	public boolean dispScore;	// スコア表示
	
	public int adCount;			// 広告コントロール値
	public int ckDay;			// 広告コントロール値、表示日チェック用
	
	public void load(){
		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(Main.getApp());
		
		vsType = SP.getInt("vsType", 0 );		// 0=CPU 1=HUMAN 2=RECODE 3=OFFLINE
		handicap = SP.getInt("handicap", 0 );	// ハンディ(n=置石数)
		// The CPU level defaults to 9 when nothing is stored, while the other int settings here
		// default to 0.
		comLevel = SP.getInt("comLevel", 9 );	// COMレベル(0～...)
		teban = SP.getInt("teban", 0 );			// 先後(0=先手、1=後手) 
		banType = SP.getInt("banType", 0  );	// 盤のカラーリング

		saveFile = SP.getString("saveFile", "" );	// 保存ファイル名
		saveTitle = SP.getString("saveTitle", "" );	// 保存タイトル
		saveText = SP.getString("saveText", "" );	// 保存コメント
		
		dispCoord = SP.getBoolean("dispCoord",true);
		dispGuideMark = SP.getBoolean("dispGuideMark",true);
		soundSE = SP.getBoolean("soundSE",true);
		extra = SP.getInt("extra",0);
		bNew = SP.getBoolean("bNew", false);
		
		// Stored as text with "2" as its default; the Integer constructor throws
		// NumberFormatException if the stored text is not a plain integer.
		String value = SP.getString("StoneAnime", "2");
		UnbUtil.TRACE( "StoneAnime A = " + value.trim() );
		if( value != null ) {
			StoneAnime = new Integer(value);
		} else {
			StoneAnime = 2;
		}
		UnbUtil.TRACE( "StoneAnime B = " + StoneAnime );
		
		playSpeed  = SP.getFloat("playSpeed", 1);
		dispLastMark = SP.getBoolean("dispLastMark", true);
		dispScore = SP.getBoolean("dispScore", true);

		// The first load gives an ad counter of 3 and a day check of -1.
		adCount = SP.getInt("adCount", 3);	// 広告カウンタ3
		ckDay = SP.getInt("ckDay", -1);
	}
	public void save(){
		
		SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(Main.getApp());
		// Each line opens its own editor and commits it at once, so the keys are written one by
		// one and a failure partway leaves the earlier keys saved.
		SP.edit().putInt("vsType", vsType ).commit();
		SP.edit().putInt("handicap", handicap ).commit();
		SP.edit().putInt("comLevel", comLevel ).commit();
		SP.edit().putInt("teban", teban ).commit();
		SP.edit().putInt("banType", banType ).commit();

		SP.edit().putString("saveFile", saveFile ).commit();		// 保存ファイル名
		SP.edit().putString("saveTitle", saveTitle ).commit();		// 保存タイトル
		SP.edit().putString("saveText", saveText ).commit();		// 保存コメント
		
		SP.edit().putBoolean("dispCoord", dispCoord ).commit();
		SP.edit().putBoolean("dispGuideMark", dispGuideMark).commit();
		SP.edit().putBoolean("soundSE",soundSE).commit();
		
		SP.edit().putInt("extra",extra).commit();
		SP.edit().putBoolean("bNew",bNew).commit();
		// Written as a string to match load's getString; storing an int under this key would make
		// getString throw ClassCastException.
		SP.edit().putString("StoneAnime", Integer.toString(StoneAnime)).commit();

		SP.edit().putFloat("playSpeed", playSpeed).commit();
		SP.edit().putBoolean("dispLastMark", dispLastMark).commit();
		SP.edit().putBoolean("dispScore", dispScore).commit();
		
		// A negative counter is clamped to 0 in the field as well as in storage.
		if( adCount < 0 ) { adCount = 0; }
		SP.edit().putInt("adCount", adCount).commit();
		SP.edit().putInt("ckDay", ckDay ).commit();
		
		SP.edit().commit();
		
	}
	

}
