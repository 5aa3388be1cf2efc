/*
 * Lets the player set up a new game (opponent type, first or second move, handicap and CPU level)
 * and hands the choices back to the caller as result extras. onCreate first registers listeners
 * that copy widget changes into the m_ fields. It then reads the starting values from the
 * launching intent and pushes them into the widgets. The level is chosen in LevelSelect, started
 * with request code 600; onActivityResult stores the returned level and refreshes the label. Start
 * returns the four fields with result code 1, and Cancel finishes without setting a result.
 */
package jp.co.daldaro.android.othello;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

public class NewGame extends MyActivity {
	int m_vs_mode;			// モード(0=CPUと対戦、1=HVH)
	int m_teban_mode;		// 手番(0=先手、1=後手) 
	int m_handicap;			// ハンディキャップ
	int m_level;			// CPUレベル
	/**
	 * Passed unchanged to LevelSelect; it is null when the launching intent has no "medal" extra.
	 */
	byte []m_medal;			// 保存メダル

	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Window features must be requested before setContentView adds content, or the platform
		// throws.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
		setContentView(R.layout.newgame);
		UnbUtil.CalcLayoutRate(this);
		PreferenceManager.getDefaultSharedPreferences(this);
		
		
		// 対戦モードのラジオボタイベント処理
        RadioGroup raBtn1 = (RadioGroup) findViewById(R.id.radioGroup_VS);
        raBtn1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(RadioGroup v, int id) {
        		UnbUtil.TRACE("onCheckedChanged %d", id );
        		// In human-versus-human mode neither the move order nor a CPU level applies, so
        		// both controls are disabled and the mode becomes 1.
        		if( id == R.id.newgame_human ){
        			// HVH 手番とレベルは選択無効
        			RadioButton Btn1 = (RadioButton) findViewById(R.id.newgame_teban0);
        			// The radio buttons and the label are null-checked, but the level button below
        			// is used directly, so R.id.LevelBtn must exist in the layout.
        			if( Btn1 != null ) { Btn1.setEnabled(false); }
        			Btn1 = (RadioButton) findViewById(R.id.newgame_teban1);
        			if( Btn1 != null ) { Btn1.setEnabled(false); }
        			NewGame.this.m_vs_mode = 1;
        			
        			TextView T = (TextView) findViewById(R.id.LevelText);
        			if( T != null ) {
        				T.setEnabled(false);
        			}
        			Button Btn = (Button) findViewById( R.id.LevelBtn );
        			Btn.setEnabled(false);
        			
        		} else {
        			// Every id other than newgame_human is treated as CPU mode (0), which turns
        			// the move order and level controls back on.
        			RadioButton Btn1 = (RadioButton) findViewById(R.id.newgame_teban0);
        			if( Btn1 != null ) { Btn1.setEnabled(true); }
        			Btn1 = (RadioButton) findViewById(R.id.newgame_teban1);
        			if( Btn1 != null ) { Btn1.setEnabled(true); }
        			NewGame.this.m_vs_mode = 0;
        			
        			TextView T = (TextView) findViewById(R.id.LevelText);
        			if( T != null ) {
        				T.setEnabled(true);
        			}
        			Button Btn = (Button) findViewById( R.id.LevelBtn );
        			Btn.setEnabled(true);

        		}
        	}
        });
		
		// 先手後手 のラジオボタンイベント処理
        RadioGroup raBtn2 = (RadioGroup) findViewById(R.id.radioGroup_TEBAN);
        raBtn2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
        	@Override
        	public void onCheckedChanged(RadioGroup v, int id) {
        		UnbUtil.TRACE("onCheckedChanged %d", id );
        		// Every id other than newgame_teban0 maps to second move (1), including -1, which
        		// RadioGroup passes when the check is cleared.
        		if( id == R.id.newgame_teban0 ){
        			NewGame.this.m_teban_mode = 0;
        		} else {
        			NewGame.this.m_teban_mode = 1;
        		}
        	}
        });
		
		// 置石ハンデ設定
        // Spinnerを取得
        final Spinner spinner = (Spinner) findViewById(R.id.newgame_handicap);

        // リスナ登録
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
        	@Override
        	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
        		UnbUtil.TRACE("onItemSelecte handicap " + position );
        		// The zero-based spinner position is stored as the handicap value itself, so the
        		// third entry gives 2; the order of the spinner entries defines the values.
        		NewGame.this.m_handicap = position;
        	}
        	@Override
			public void onNothingSelected(AdapterView<?> arg0) {
        		UnbUtil.TRACE("onNothingSelected handicap" );
			}
        });
		
		
		// スタートボタン
		Button Btn1 = (Button) findViewById( R.id.StartBtn );
		Btn1.setOnClickListener( new View.OnClickListener (){
			@Override
			public void onClick(View v) {
			
				Intent intent = new Intent();
				// These keys match the ones read from the launching intent below, so the same
				// names work in both directions.
				intent.putExtra("vs", NewGame.this.m_vs_mode);
				intent.putExtra("teban", NewGame.this.m_teban_mode);
				intent.putExtra("level", NewGame.this.m_level);
				intent.putExtra("handicap", NewGame.this.m_handicap);
				// Result code 1 means "start"; Cancel leaves the default RESULT_CANCELED, so the
				// caller can tell the two apart.
				setResult(1, intent);
				finish();
			}
		});

		// CANCELボタン
		Button Btn2 = (Button) findViewById( R.id.CancelBtn );
		Btn2.setOnClickListener( new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				  finish();
			}
		});

		// LEVEL選択
		Button Btn3 = (Button) findViewById( R.id.LevelBtn );
		Btn3.setOnClickListener( new View.OnClickListener (){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewGame.this, LevelSelect.class);
				intent.putExtra("level", NewGame.this.m_level);
				intent.putExtra("medal", NewGame.this.m_medal);
				// Request code 600 is the case handled in onActivityResult.
				startActivityForResult(intent, 600);
			}
		});

		
		 // The intent is read after the listeners are registered, so the setChecked and
		 // setSelection calls below may fire them; they only mirror the same values back into the
		 // fields.
		 Intent intent = getIntent();

		 // Missing extras fall back to 0: CPU mode, first move, level 0 and no handicap.
		 m_vs_mode = intent.getIntExtra("vs",0);
		 m_teban_mode = intent.getIntExtra("teban",0);
		 m_level = intent.getIntExtra("level", 0);
		 m_handicap = intent.getIntExtra("handicap", 0);
		 m_medal = intent.getByteArrayExtra("medal");
		
		 UnbUtil.TRACE("vs %d teban %d level %d handicap %d"
		 		,m_vs_mode,m_teban_mode,m_level,m_handicap );
		 
		 // ラジオボタン設定
		 if( m_vs_mode == 0 ){
			 ((RadioButton)findViewById( R.id.newgame_cpu)).setChecked(true);
			 ((RadioButton)findViewById( R.id.newgame_human)).setChecked(false);
			 // Enabling the level controls here repeats the listener logic, so the initial state
			 // is right even if no check-change event fires.
			 TextView T = (TextView) findViewById(R.id.LevelText);
			 if( T != null ) {
				 T.setEnabled(true);
			 }
			 Button Btn = (Button) findViewById( R.id.LevelBtn );
			 Btn.setEnabled(true);
		 } else {
			 ((RadioButton)findViewById( R.id.newgame_cpu)).setChecked(false);
			 ((RadioButton)findViewById( R.id.newgame_human)).setChecked(true);
			 TextView T = (TextView) findViewById(R.id.LevelText);
			 if( T != null ) {
				 T.setEnabled(false);
			 }
			 Button Btn = (Button) findViewById( R.id.LevelBtn );
			 Btn.setEnabled(false);
		 }
		 if( m_teban_mode == 0 ){
			 ((RadioButton)findViewById( R.id.newgame_teban0)).setChecked(true);
			 ((RadioButton)findViewById( R.id.newgame_teban1)).setChecked(false);
		 } else {
			 ((RadioButton)findViewById( R.id.newgame_teban0)).setChecked(false);
			 ((RadioButton)findViewById( R.id.newgame_teban1)).setChecked(true);
		 }
		 // Selects the spinner item whose position equals the stored handicap, the same mapping
		 // the listener uses.
		 spinner.setSelection(m_handicap);
		 
		 TextView T = (TextView) findViewById(R.id.LevelText);
		 if( T != null ) {
			 // The level is shown one-based, so m_level 0 appears as 1 in the LevelText format
			 // string.
			 T.setText(getResources().getString(R.string.LevelText,m_level+1) );
		 }
	}
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		
		super.onResume();
		// Unless ads are removed, an ad view obtained from the application object is added to the
		// root FrameLayout on every resume.
		if( !Main.getApp().m_removeads ) {
			FrameLayout layout = (FrameLayout) findViewById(R.id.newgame_layout);
			layout.addView( ((APPDATA) getApplication()).getAdView3(this));
		}
	}
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

    
	/*
	 * (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent){
		UnbUtil.TRACE( "NewGame onActivityResult() " + getClass() + " " + requestCode + " " + resultCode );
		switch( requestCode ){
		case 600:	//レベル選択
			// Only result code 1 from LevelSelect replaces the level; any other code keeps the
			// previous one, and a missing extra gives 0.
			if( resultCode == 1 ) {
				m_level = intent.getIntExtra("level", 0);
				//TextView あなたのレベルの変更
				TextView T = (TextView) findViewById(R.id.LevelText);
				if( T != null ) {
					T.setText(getResources().getString(R.string.LevelText, m_level+1 ) );
				}
			}
			break;
		}
		// The superclass is called after the local handling, whatever the request code.
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
