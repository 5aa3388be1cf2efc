/*
 * Shows the saved game records (.kif2 files in the app's private files directory) as a selectable
 * list and lets the user edit, delete, mail or load the chosen one. onCreate builds the whole
 * screen in absolute coordinates scaled through UnbUtil.GetLayoutPos, leaving room at the bottom
 * for an ad unless the ad-free flag is set. Every action button first asks the adapter for the
 * selected row and does nothing when it reports -1. Loading hands the file path back to the caller
 * through the activity result, while editing runs EditSaveFile and refreshes the list when it
 * returns.
 */
package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

/**
 * Also acts as the list's item-click listener, registered on the ListView in onCreate.
 */
public class LoadKifu extends MyActivity implements  AdapterView.OnItemClickListener {
	/**
	 * Full-screen container that holds the ad view added in onResume.
	 */
	FrameLayout frameLayout;
	public AbsoluteLayout m_layout;
	/**
	 * Edit, delete and mail buttons, in that order, matching the listeners attached in onCreate.
	 */
	public ImageButton[] m_Btn = new ImageButton[3];
	public ListView listview;

	/**
	 * Window features must be requested before setContentView, so the title bar is removed before
	 * any view is built.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Computes the scale used by GetLayoutPos, so it must run before any layout position below
		// is calculated.
		UnbUtil.CalcLayoutRate(this);
		
		// 全体のレイアウト設定
		m_layout = new AbsoluteLayout(this);

		// 背景
		ImageView bg = new ImageView(this);
		bg.setImageBitmap(UnbUtil.LoadAsBitmapEx(this, "mainbar_bg.png"));
		m_layout.addView(bg);

		// 一覧取得
		File fdir = new File(""+getFilesDir());
		// Only entries accepted by the ".kif2" extension filter become list rows.
		File[] files = fdir.listFiles(UnbUtil .getFileExtensionFilter(".kif2"));

		// リストアイテム作成
		List<DatListItem> items = new ArrayList<DatListItem>();
		// Each row keeps the file name and modification time, presumably so the comparator can
		// order rows by them.
		for (int i = 0; i < files.length; i++)
		{
			items.add(new DatListItem( files[i].getName(), files[i].lastModified() ));
		}

		// 一覧をソート
		Collections.sort(items, new DatItemComparator());

		// アダプタと結びつける
		listview = new ListView(this);
		listview.setBackgroundColor(Color.BLACK);
		listview.setOnItemClickListener(this);
		DatListArrayAdapter adapter = new DatListArrayAdapter(this, items);
		listview.setAdapter(adapter);

		// The list starts below the 44-unit top bar. Without ads its height is the display minus
		// 88 (44 top bar plus 44 bottom bar); with ads it is minus 138, reserving 50 more units
		// for the ad below the bottom bar.
		if(Main.getApp().m_removeads == true){
			// 広告非表示ユーザー
			m_layout.addView( listview, new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(320), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(88), UnbUtil.GetLayoutPos(0),UnbUtil.GetLayoutPos(44)) );
		}else{
			// 広告表示ユーザー
			m_layout.addView( listview, new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(320), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(138), UnbUtil.GetLayoutPos(0),UnbUtil.GetLayoutPos(44)) );
		}

		// 下のバー
		ImageView m_imgViewGameBackL = new ImageView(this);
		m_imgViewGameBackL.setImageBitmap(UnbUtil.LoadAsBitmapEx(this, "mainbar_bg.png"));
		// The bottom bar sits at the display bottom minus 44, or minus 94 when 50 units are left
		// free for the ad.
		if(Main.getApp().m_removeads == true){
			// 広告非表示ユーザー
			m_layout.addView(m_imgViewGameBackL, new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(320), UnbUtil.GetLayoutPos(44), UnbUtil.GetLayoutPos(0), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(44)) );
		}else{
			// 広告表示ユーザー
			m_layout.addView(m_imgViewGameBackL, new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(320), UnbUtil.GetLayoutPos(44), UnbUtil.GetLayoutPos(0), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(94)) );
		}

		// ボタン作成
		String [] imgBtnName = { "btn/bar_btn_data_edit", "btn/bar_btn_data_delete", "btn/bar_btn_data_mail"};
		// The x position is 35+106*i, so the three buttons land at 35, 141 and 247 scaled units.
		for(int i = 0 ; i < 3; i++){
			m_Btn[i] = UnbButton.CreateButton(this, imgBtnName[i]);
			if(Main.getApp().m_removeads == true){
				// 広告非表示ユーザー
				m_layout.addView(m_Btn[i], new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(36), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(35+109*i -3*i), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(44)) );
			}else{
				// 広告表示ユーザー
				m_layout.addView(m_Btn[i], new AbsoluteLayout.LayoutParams(UnbUtil.GetLayoutPos(36), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(35+109*i -3*i), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos(94)) );
			}
		}

		// 編集ボタン
		m_Btn[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// -1 means no row is selected; a row must also be checked before the file is used.
				int select = ((DatListArrayAdapter) listview.getAdapter()).GetSelectPos();
				if( select != -1 ) {
					if( items.get(select).m_bChecked ){
						File fileobj = new File(getFilesDir(), items.get(select).m_FileName);

						Intent intent = new Intent(Main.getApp(), EditSaveFile.class);
						intent.putExtra( "mode", 0 );
						intent.putExtra( "kifu_filename",  fileobj.getPath() );
						// Request code 1 is what onActivityResult tests for to refresh the list
						// after editing.
						startActivityForResult(intent, 1);
					}
				}
			}
		});

		// 削除ボタン
		m_Btn[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int select = ((DatListArrayAdapter) listview.getAdapter()).GetSelectPos();
				if( select != -1 ) {
					// Deletion happens only after the user confirms with the positive button.
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(v.getContext());
					alertDlg.setMessage(R.string.DELETE_MSG);
					alertDlg.setPositiveButton( R.string.YES,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Removes both the file on disk and its row from items, so the list
							// and the directory stay in step.
							if( items.get(select).m_bChecked ){
								File fileobj = new File(getFilesDir(), items.get(select).m_FileName);
								fileobj.delete(); 
								items.remove(select);
							}
							((DatListArrayAdapter) listview.getAdapter()).notifyDataSetChanged();
							((DatListArrayAdapter) listview.getAdapter()).ResetSelectPos();
						}
					});
					alertDlg.setNeutralButton(R.string.NO, 
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

						}
					});
					alertDlg.create().show();
				}
			}
		});

		// メールボタン
		m_Btn[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int select = ((DatListArrayAdapter) listview.getAdapter()).GetSelectPos();
				if( select != -1 ) {
					if( items.get(select).m_bChecked ){
						File fileobj = new File(getFilesDir(), items.get(select).m_FileName);

						// Reads the record back as a serialized Kifu object and passes it to the
						// mail helper.
						Kifu kifu = (Kifu)UnbUtil.ReadObjectFile(LoadKifu.this, fileobj.getPath());
						UnbUtil.SendMail(LoadKifu.this, kifu);
					}
				}
			}
		});


		// フレームレイアウト作成
		frameLayout = new FrameLayout(this);
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		// Bottom-centre gravity keeps the ad added later at the foot of the screen.
		frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER);
		FrameLayout.LayoutParams  lp2 
		= new FrameLayout.LayoutParams (ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT );
		m_layout.addView(frameLayout, lp2);

		setContentView(m_layout);

		// 戻るボタン
		ImageButton btn_back = UnbButton.CreateButton(this, "btn/bar_btn_return");
		// 読込ボタン
		ImageButton btn_play = UnbButton.CreateButton(this, "btn/btn_data_load");

		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btn_play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int select = ((DatListArrayAdapter) listview.getAdapter()).GetSelectPos();
				if( select != -1 ) {
					if( items.get(select).m_bChecked ){
						File fileobj = new File(getFilesDir(), items.get(select).m_FileName);

						Intent intent = new Intent();
						intent.putExtra( "kifu_filename",  fileobj.getPath() );
						// Result code 1 plus the "kifu_filename" extra tell the calling screen
						// which record to load.
						LoadKifu.this.setResult( 1, intent ); 
						finish();
					}
				}
			}
		});

		// Back sits at the top left and load at the top right, both inside the 44-unit top bar.
		m_layout.addView( btn_back, new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(70), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(4),UnbUtil.GetLayoutPos(2)));
		m_layout.addView( btn_play, new AbsoluteLayout.LayoutParams(
				UnbUtil.GetLayoutPos(70), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(246),UnbUtil.GetLayoutPos(2)));
	}

	/**
	 * A click enables the radio button in every row currently shown; getChildCount covers only
	 * visible rows, not the whole list.
	 */
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		UnbUtil.TRACE( "onItemClick "+position );

		// アイテムを取得
		ListView listView = (ListView) parent;
		DatListItem item = (DatListItem) listView.getItemAtPosition(position);

		//表示中の行数を取得
		int count = listView.getChildCount();
		//行数分回す
		for(int i = 0; i < count; i++){
			//行のViewを取得
			View vg = listView.getChildAt(i);
			//表示IDから取得
			RadioButton radiobtn = 
				(RadioButton)vg.findViewById(R.id.kifusel_radiobtn);
			//ラジオボタンを有効にする
			radiobtn.setEnabled(true);
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		UnbUtil.TRACE( "onActivityResult requestCode %d resultCode %d", requestCode, resultCode );
		// EditSaveFileが終了した時に呼ばれる
		if( requestCode == 1 && resultCode == 1 ){
			((DatListArrayAdapter) listview.getAdapter()).notifyDataSetChanged();
		}
	}

	// シーン切替終了
	@Override
	protected void onDestroy() {
		UnbUtil.TRACE("onDestroy() "+getClass() );
		super.onDestroy();
	}

	/**
	 * Each lifecycle callback only logs the activity class and then defers to the superclass.
	 */
	@Override
	protected void onPause() {
		UnbUtil.TRACE("onPause() "+getClass() );
		super.onPause();
	}

	@Override
	protected void onRestart() {
		UnbUtil.TRACE("onRestart() "+getClass() );
		super.onRestart();
	}

	@Override
	protected void onResume() {
		UnbUtil.TRACE("onResume() "+getClass() );
		super.onResume();

		// 広告の表示
		if( Main.getApp().m_removeads == false ){
			APPDATA appParts = (APPDATA) getApplication();
			frameLayout.addView(appParts.getAdViewEx(this));
		}
	}

	@Override
	protected void onStart() {
		UnbUtil.TRACE("onStart() "+getClass() );
		super.onStart();
	}

	@Override
	protected void onStop() {
		UnbUtil.TRACE("onStop() "+getClass() );
		super.onStop();

	}
}
