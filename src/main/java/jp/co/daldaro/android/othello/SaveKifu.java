/*
 * Shows a screen for saving a game record, handed in as the "kifu_obj" extra, and for managing the
 * ".kif2" files already stored in the app's private files directory. The top bar can close the
 * screen, start a save under a new name, or overwrite the file named by "kifu_filename". The list,
 * the edit, delete and mail buttons, and the dialog callbacks all share one items list, and the
 * adapter's selected index points into it. When a new-name save comes back through
 * onActivityResult, the record and its full path are passed on to the caller, and this screen
 * closes.
 */
package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.daldaro.android.othello.Game.Kifu;
import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

public class SaveKifu extends MyActivity {

    /**
     * Full-screen overlay that receives the ad view in onResume.
     */
    FrameLayout frameLayout;
    public AbsoluteLayout	m_layout;
    public ImageButton[]	m_Btn	= new ImageButton[3];
    /**
     * Path of the file to overwrite, or null when there is none. After a new-name save returns, it
     * holds a name that is joined with the files directory.
     */
    public String			m_SaveName;
    /**
     * Record received from the caller. It is forwarded to both save screens.
     */
    public Kifu			m_kifu;
    public ListView			listview;

    //-----------------------------------------------------------------------------

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
    	UnbUtil.TRACE( "onCreate()" + this.getClass() );
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	super.onCreate(savedInstanceState);

    	// Runs before any of the UnbUtil.GetLayoutPos positions below are computed.
    	UnbUtil.CalcLayoutRate( this );

    	m_kifu = (Kifu)getIntent().getSerializableExtra( "kifu_obj" );
    	Bundle extras = getIntent().getExtras();
    	if( extras != null ) {
    		m_SaveName = extras.getString( "kifu_filename" );
    		// An empty filename counts the same as no filename, so the overwrite button ends up
    		// disabled.
    		if( m_SaveName.length() == 0 ) {
    			m_SaveName = null;
    		}
    	}
    	else {
    		m_SaveName = null;
    	}

    	m_layout = new AbsoluteLayout(this);
    	{
    		ImageView imageView = new ImageView( this );
	    	Bitmap bmp = UnbUtil.LoadAsBitmapEx( this, "mainbar_bg.png" );
	    	imageView.setImageBitmap( bmp );
    		m_layout.addView( imageView );
    	}

	    ImageButton button = UnbButton.CreateButton( this, "btn/bar_btn_return" );
	    ImageButton buttonNewFile = UnbButton.CreateButton( this, "btn/btn_data_newfile" );
	    ImageButton buttonOverwrite = UnbButton.CreateButton( this, "btn/btn_data_overwrite" );
    	button.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick( View view ) {
    			finish();
    		}
    	});
    	// Overwrite is enabled only when a target path was given and that file still exists on
    	// disk.
    	if( m_SaveName == null ) {
    		buttonOverwrite.setEnabled( false );
    	}
    	else {
    		UnbUtil.TRACE( "m_SaveName " + m_SaveName );
        	File f = new File( m_SaveName );
        	if( f.exists() == false ) {
        		buttonOverwrite.setEnabled( false );
        	}
    	}

	    buttonNewFile.setOnClickListener(new View.OnClickListener() {

	    	@Override
	    	public void onClick( View view ) {
				// 新規保存
				Intent intent = new Intent( Main.getApp(), SaveFile.class );
				intent.putExtra( "kifu_obj", m_kifu );
				// Request code 300 is matched in onActivityResult, which forwards the saved result
				// and closes this screen.
				startActivityForResult( intent, 300 );
	    	}
	    });

	    buttonOverwrite.setOnClickListener(new View.OnClickListener() {

	    	@Override
	    	public void onClick( View view ) {
				// 上書き保存
				Intent intent = new Intent( Main.getApp(), EditSaveFile.class );
				// Mode 1 passes both the target path and the record. The edit button uses mode 0
				// and passes only a path.
				intent.putExtra( "mode", 1 );
				intent.putExtra( "kifu_filename", m_SaveName );
				intent.putExtra( "kifu_obj", m_kifu );
				// Request code 500 is shared with the edit button, and a result of 1 from either
				// one refreshes the list.
				startActivityForResult( intent, 500 );
	    	}
	    });

    	// Base-unit positions: each button is 70 by 40 at y 2, with x at 4, 172 and 246.
    	m_layout.addView( button, new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 70 ), UnbUtil.GetLayoutPos( 40 ), UnbUtil.GetLayoutPos( 4 ), UnbUtil.GetLayoutPos( 2 ) ));
    	m_layout.addView( buttonNewFile, new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 70 ), UnbUtil.GetLayoutPos( 40 ), UnbUtil.GetLayoutPos( 172 ), UnbUtil.GetLayoutPos( 2 ) ));
    	m_layout.addView( buttonOverwrite, new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 70 ), UnbUtil.GetLayoutPos( 40 ), UnbUtil.GetLayoutPos( 246 ), UnbUtil.GetLayoutPos( 2 ) ));

		// Each entry keeps the file name and its modification time, and the comparator sets the
		// display order. Selected indices from the adapter refer to this sorted list.
		File files[] = new File( this.getFilesDir() + "" ).listFiles( UnbUtil.getFileExtensionFilter( ".kif2" ) );
		final List<DatListItem> items = new ArrayList<DatListItem>();
		for( int i = 0; i < files.length; i++ ) {
			items.add( new DatListItem( files[i].getName(), files[i].lastModified() ) );
		}
		Collections.sort( items, new DatItemComparator() );

		listview = new ListView(this);
		listview.setBackgroundColor(Color.BLACK);	// 背景を真っ黒にする
		DatListArrayAdapter listAdapter = new DatListArrayAdapter( this, items );
		listview.setAdapter( listAdapter );

		// When ads are shown, 50 extra units at the bottom are reserved for the banner.
		int addsPos = 0;
		if( Main.getApp().m_removeads == false ) {
			addsPos = 50;
		}
    	// The list starts below the 44-unit top bar. Its height leaves out the top bar, the bottom
    	// bar and the ad strip, so it is the display height minus 138 units with ads and minus 88
    	// without.
    	m_layout.addView( listview, new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 320 ), UnbUtil.DISPLAY_HEIGHT-UnbUtil.GetLayoutPos( 88+addsPos ), UnbUtil.GetLayoutPos( 0 ), UnbUtil.GetLayoutPos( 44 ) ) );

		// [ 削除、編集ボタン ]
    	int btnHeight = 44 + addsPos;

    	// The bottom bar starts btnHeight units above the bottom edge: 44 without ads, or 94 with
    	// ads, which leaves the 50-unit ad strip below it.
    	ImageView iv_under = new ImageView( this );
    	Bitmap bm_under = UnbUtil.LoadAsBitmapEx( this, "mainbar_bg.png" );
    	iv_under.setImageBitmap( bm_under );
    	m_layout.addView(
    		iv_under, new AbsoluteLayout.LayoutParams(
    	    UnbUtil.GetLayoutPos( 320 ),
    	    UnbUtil.GetLayoutPos( 44 ),
    	    UnbUtil.GetLayoutPos( 0 ),
    	    UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos( btnHeight )
    	    )
    	 );

    	String[] strUnderBar = { "btn/bar_btn_data_edit","btn/bar_btn_data_delete","btn/bar_btn_data_mail" };
    	for (int i = 0; i < strUnderBar.length; i++) {
    		m_Btn[i] = UnbButton.CreateButton( this, strUnderBar[i] );
    		// x = 35 + i*106 places the buttons at 35, 141 and 247. The array order makes m_Btn[0]
    		// edit, m_Btn[1] delete and m_Btn[2] mail.
    		m_layout.addView( m_Btn[i], new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 36 ), UnbUtil.GetLayoutPos( 40 ), UnbUtil.GetLayoutPos( 35 + i*106 ), UnbUtil.DISPLAY_HEIGHT - UnbUtil.GetLayoutPos( btnHeight ) ));
		}

    	m_Btn[0].setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick( View view ) {

    			DatListArrayAdapter adapter = (DatListArrayAdapter)listview.getAdapter();
    			final int selectPos = adapter.GetSelectPos();
    			// -1 means no row is selected. Editing also needs the row's m_bChecked flag.
    			if( selectPos != -1 ) {
    				if( items.get( selectPos ).m_bChecked == true ) {
	    				File f = new File( getFilesDir(), items.get( selectPos ).m_FileName );

	    				Intent intent = new Intent( Main.getApp(), EditSaveFile.class );
	    				intent.putExtra( "mode", 0 );
	    				intent.putExtra( "kifu_filename", f.getPath() );
	    				startActivityForResult( intent, 500 );
    				}
    			}
    		}
    	});

    	m_Btn[1].setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick( final View view ) {
    			DatListArrayAdapter adapter = (DatListArrayAdapter)listview.getAdapter();
    			final int selectPos = adapter.GetSelectPos();
    			if( selectPos != -1 ) {
		    		// Nothing is deleted until YES is chosen. selectPos is captured when the
		    		// dialog opens.
		    		AlertDialog.Builder b = new AlertDialog.Builder( view.getContext() );
		        	b.setMessage( R.string.DELETE_MSG );
		        	b.setPositiveButton( R.string.YES, new DialogInterface.OnClickListener() {
		        		public void onClick( DialogInterface dialog, int which ) {
		        			if( items.get( selectPos ).m_bChecked == true ) {
			        			File f = new File( getFilesDir(), items.get( selectPos ).m_FileName );
					        	f.delete();
					        	items.remove( selectPos );
		        			}

				        	DatListArrayAdapter adapter = (DatListArrayAdapter)listview.getAdapter();
				        	// The selection is reset after removal so the old index is not used
				        	// against the shortened list.
				        	adapter.notifyDataSetChanged();
				        	adapter.ResetSelectPos();

				        	// If the deleted file was the overwrite target, the overwrite button
				        	// is disabled.
				        	if( m_SaveName != null ) {
					        	File f = new File( m_SaveName );
					        	if( f.exists() == false ) {
					        		buttonOverwrite.setEnabled( false );
					        	}
				        	}
		        		}
		        	});
		        	b.setNeutralButton( R.string.NO, new DialogInterface.OnClickListener() {
		        		public void onClick( DialogInterface dialog, int which ) {
		        		}
		        	});
		        	AlertDialog alert = b.create();
		        	alert.show();
    			}
    		}
    	});

    	m_Btn[2].setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick( View view ) {
    			DatListArrayAdapter adapter = (DatListArrayAdapter)listview.getAdapter();
    			int selectPos = adapter.GetSelectPos();
    			if( selectPos != -1 ) {
    				if( items.get( selectPos ).m_bChecked == true ) {
	    				File f = new File( getFilesDir(), items.get( selectPos ).m_FileName );
	    				// The record is read back from the selected file and handed to
	    				// UnbUtil.SendMail.
	    				Kifu kifu = (Kifu)UnbUtil.ReadObjectFile( SaveKifu.this, f.getPath() );

						UnbUtil.SendMail( SaveKifu.this, kifu );
    				}
    			}
    		}
    	});

        // This frame is added last, so it sits on top of the other views. Its children are drawn
        // at bottom-centre.
        frameLayout = new FrameLayout( this );
        frameLayout.setBackgroundColor( Color.TRANSPARENT );
        frameLayout.setForegroundGravity( Gravity.CENTER | Gravity.BOTTOM );
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT );
        m_layout.addView( frameLayout, params );
        this.setContentView( m_layout );
    }

    @Override
    protected void onResume() {
    	UnbUtil.TRACE( "onResume() " + this.getClass() );
    	super.onResume();

        // The ad view is added only while ads have not been removed.
        if (!Main.getApp().m_removeads) {
            APPDATA application = (APPDATA)getApplication();
    		frameLayout.addView( application.getAdViewEx( this ) );
        }
    }

    @Override
    protected void onDestroy() {
    	UnbUtil.TRACE( "onDestroy() " + this.getClass() );
    	super.onDestroy();
    }

    @Override
    protected void onPause() {
    	UnbUtil.TRACE( "onPause() " + this.getClass() );
    	super.onPause();
    }

    @Override
    protected void onRestart() {
    	UnbUtil.TRACE( "onRestart() " + this.getClass() );
    	super.onRestart();
    }

    @Override
    protected void onStart() {
    	UnbUtil.TRACE( "onStart() " + this.getClass() );

    	super.onStart();
    }

    @Override
    protected void onStop() {
    	UnbUtil.TRACE( "onStop() " + this.getClass() );

    	super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	UnbUtil.TRACE( "onActivityResult() " + this.getClass() + " " + requestCode + " " + resultCode );
    	// 棋譜保存の画面が出て保存された場合
    	if( requestCode == 300 && resultCode == 1 ) {
    		Kifu kifu = (Kifu)data.getSerializableExtra( "kifu_obj" );
    		Bundle extras = data.getExtras();
    		if( extras != null ) {
		    	m_SaveName = extras.getString( "kifu_filename" );
    		}

    		File f = new File( this.getFilesDir(), m_SaveName );
    		Intent intent = new Intent();
    		intent.putExtra( "kifu_obj", kifu );
    		intent.putExtra( "kifu_filename", f.getPath() );
    		setResult( 1, intent );
    		finish();
    	}
    	// Result 1 from either edit-screen request asks the adapter to redraw.
    	if( requestCode == 500 && resultCode == 1 ) {
	    	DatListArrayAdapter adapter = (DatListArrayAdapter)listview.getAdapter();
    		adapter.notifyDataSetChanged();
    	}

    	super.onActivityResult( requestCode, resultCode, data );
    }

}
