/*
 * Asks for a title and a memo for a game record received as the serializable extra "kifu_obj",
 * then saves the record to a new file in the app's private files directory. On success it returns
 * the updated record and the generated file name with result code 1. An empty title shows an alert
 * and keeps the screen open. While ads are on, onResume adds an ad view.
 */
package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Random;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

public class SaveFile extends MyActivity {
	public Kifu m_kifu;
	/**
	 * Set by SaveKifuFile before the write and read afterwards to build the result intent.
	 */
	public String m_SaveName;

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.save);
		UnbUtil.CalcLayoutRate(this);
		
		Intent intent = getIntent();
		m_kifu = (Kifu)intent.getSerializableExtra("kifu_obj");
		
		final TextView saveTitle = (TextView) findViewById(R.id.save_savename);
		final TextView saveMemo = (TextView) findViewById(R.id.save_memo);
		saveTitle.setText("");
		saveMemo.setText("");
		
		Button SaveBtn = (Button) findViewById( R.id.savefile_btn);
		SaveBtn.setOnClickListener( new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The texts are copied into the record before validation, so a rejected attempt
				// still leaves them on m_kifu.
				m_kifu.m_saveTitle = saveTitle.getText().toString();
				m_kifu.m_saveText = saveMemo.getText().toString();
				// Only an empty title is rejected; a title made only of spaces is accepted.
				if( m_kifu.m_saveTitle.length() == 0 ){
					//セーブファイル名が指定されていません。
					AlertDialog.Builder alertDlg = new AlertDialog.Builder(v.getContext());
					alertDlg.setTitle(R.string.NEWSAVE);
					alertDlg.setMessage(R.string.Enter_the_saved_game_name);
					// 「OK」ボタンクリック処理
					alertDlg.setPositiveButton(
							R.string.Confirm, 
							new DialogInterface.OnClickListener() {
								// The OK button only dismisses the dialog, leaving the user on
								// this screen to type a title.
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});

					// 表示
					alertDlg.create().show();
					return;
				} else {
					// If the write returns false nothing is shown and the screen stays open, so
					// the user can press save again.
					if( SaveKifuFile() ) {
						InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); 
				        // The soft keyboard is hidden before the activity finishes so it does not
				        // stay over the caller.
				        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
						Intent intent = new Intent();
					     intent.putExtra("kifu_obj", m_kifu );
					     intent.putExtra("kifu_filename", m_SaveName );
					     setResult(1, intent);
					     finish();
					}
				}
			}
		});
	}
	public boolean SaveKifuFile(){
		Random rnd = new Random(System.currentTimeMillis());
		// The name joins the current millisecond time and a random int seeded from the time,
		// giving "dat_<millis>_<int>.kif2"; the int may be negative, which adds a minus sign.
		m_SaveName = "dat_"+System.currentTimeMillis()+"_"+rnd.nextInt()+".kif2";
		// getFilesDir is the app's private internal storage, so the result returns only the bare
		// file name, not the full path.
		File file = new File(getFilesDir(), m_SaveName );
		return UnbUtil.SaveObjectFile(this,file.getPath(),m_kifu);
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// This and the lifecycle overrides below only log through TRACE and then call the
		// superclass.
		UnbUtil.TRACE("onDestroy() " + getClass());
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		UnbUtil.TRACE("onPause() " + getClass() );
		super.onPause();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart() {
		UnbUtil.TRACE("onRestart() " + getClass() );
		super.onRestart();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		UnbUtil.TRACE("onResume() " + getClass() );
		super.onResume();
		// With ads shown, the background becomes transparent and the ad view is placed
		// bottom-centre through the foreground gravity.
		final FrameLayout layout = (FrameLayout) findViewById(R.id.save_layout);
		if( !Main.getApp().m_removeads ) {
			APPDATA the_app = (APPDATA)getApplication();
			layout.setBackgroundColor(Color.TRANSPARENT);
			layout.setForegroundGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			// The ad view comes from getAdViewEx on the application object and is added again on
			// each resume.
			layout.addView(the_app.getAdViewEx(this));
	      }
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		UnbUtil.TRACE("onStart() " + getClass() );
		super.onStart();
	}

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		UnbUtil.TRACE("onStop() " + getClass() );
		super.onStop();
	}
}
