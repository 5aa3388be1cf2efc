/*
 * Shows a 5×6 grid of 30 levels drawn with OpenGL, lets the player tap one, and returns the chosen
 * level to the calling activity. onCreate reads the starting level from the "level" extra, loads
 * the medal record and builds the screen: a top bar with Back and OK buttons, the GL view in the
 * middle and a bottom bar with a medal-reset button. Taps on the GL view are queued onto the GL
 * thread, where they are mapped to a grid cell and written to m_select_level. The renderer reads
 * m_select_level and m_medal on every frame, so a new selection or a medal reset appears on the
 * next frame.
 */
package jp.co.daldaro.android.othello;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.daldaro.android.othello.Game.DispTexInfo;
import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

///////////////////////////////////////////////////////////
//
// レベル選択画面
//
///////////////////////////////////////////////////////////
public class LevelSelect extends Activity {

	FrameLayout frameLayout;
	AbsoluteLayout gameview;
	AbsoluteLayout bar_layout;
	AbsoluteLayout bar_layout2;
	GLView m_GLView;
	
	/**
	 * Holds the background, selection-frame and medal textures; the renderer fills it in
	 * onSurfaceCreated, so it has no usable textures until a GL surface exists.
	 */
	texture m_tex = new texture();
	
	/**
	 * Medal record used only by this screen: loaded in onCreate, read each frame to draw medals,
	 * and cleared and saved by the reset dialog.
	 */
	Medal m_medal = null;
	
	/**
	 * Selected level index, 0 to 29, with row = level / 5 and column = level % 5. It starts as the
	 * caller's "level" extra (0 if absent), is changed by taps on the GL thread and is returned by
	 * the OK button.
	 */
	int m_select_level;
	
	AbsoluteLayout m_screenView;
	
	///////////////////////////////////////////////////////////
	//
	// 機能　：画面の生成
	// 引数　：なし
	// 戻り値：なし
	//
	///////////////////////////////////////////////////////////
	protected void onCreate(Bundle savedInstanceState) {
		
		// The window feature must be requested before any content view is set, so this runs first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		UnbUtil.CalcLayoutRate(this);
		
		m_medal = new Medal();

		Intent intent = getIntent();
		
		m_select_level = intent.getIntExtra( "level", 0 );
		
		m_medal.load(this);
		
		int i;
		
		m_screenView = new AbsoluteLayout(this);
	
		bar_layout = new AbsoluteLayout( this );
		gameview = new AbsoluteLayout( this );
		bar_layout2 = new AbsoluteLayout( this );
		
		// Height of the advertising strip at the bottom of the screen, in layout units; it is 0
		// when ads are removed, so the grid and the bottom bar move down to fill the space.
		int AD_HEIGHT = 50;
		if (Main.getApp().m_removeads) {
			AD_HEIGHT = 0;
		}
		
		ImageView iv = new ImageView( this );
		ImageView iv2 = new ImageView( this );
		
		iv.setImageBitmap( UnbUtil.LoadAsBitmapEx( this, "mainbar_bg.png" ) );
		bar_layout.addView( iv );
		
		iv2.setImageBitmap( UnbUtil.LoadAsBitmapEx( this, "mainbar_bg.png" ) );
		bar_layout2.addView( iv2 );

		String [] stage_button = {
				"btn/bar_btn_back",
		};
		
		final ImageButton [] btn_menu = new ImageButton[1];
		
		for(i=0;i<btn_menu.length;++i) {
			btn_menu[i]=UnbButton.CreateButton( this, stage_button[i] );

		    bar_layout.addView( btn_menu[i],
		    		new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos(70), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(4), UnbUtil.GetLayoutPos(2) ) );
		    
			// Back closes the screen without calling setResult, so the caller gets Android's
			// default cancelled result and no level.
			btn_menu[i].setOnClickListener( new OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
			
		}
		
		Button btn_setting = new Button(this);
		btn_setting.setTextSize(16);
		btn_setting.setText( R.string.OK );
		bar_layout.addView( btn_setting,
				new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos(70), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(246), UnbUtil.GetLayoutPos(2) ) );
		// OK hands the current level to the caller with result code 1 and the "level" extra, then
		// closes.
		btn_setting.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
				
				Intent intent_cp = new Intent();
				intent_cp.putExtra( "level", m_select_level );
				setResult( 1, intent_cp );
		        
				finish();
			}
		});

		Button btn_reset_medal = new Button(this);
		btn_reset_medal.setTextSize(10);
		btn_reset_medal.setText( R.string.RESET_MEDAL );
		
		bar_layout2.addView( btn_reset_medal,
				new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos(128), UnbUtil.GetLayoutPos(40), UnbUtil.GetLayoutPos(188), UnbUtil.GetLayoutPos(2) ) );
		
		// Asks for confirmation first; only YES clears the medals, and NO closes the dialog with
		// no change.
		btn_reset_medal.setOnClickListener( new OnClickListener(){
			public void onClick(View v) {
		        AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext());
		        alertDialog.setMessage(R.string.RESET_MEDAL_MSG);
		        
		        alertDialog.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	
		            	// Clears the medals and stores them at once; onDrawFrame reads m_medal
		            	// every frame, so the grid shows the reset on the next frame. Main's copy is
		            	// cleared too, or the next game result would save the old medals back.
		            	m_medal.init();
		            	m_medal.save(LevelSelect.this);
		            	Main.getApp().m_medal.init();
		            	
		            }
		        });
		        
		        alertDialog.setNeutralButton(R.string.NO, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		        });
		        
		        alertDialog.create().show();
			}
		});

		
		m_GLView = new GLView(this);
		gameview.addView( m_GLView );
		m_screenView.addView( bar_layout );
		// The GL area starts below the 44-unit top bar and takes the height left over after the
		// bar, the bottom bar and the ad strip; for example, with AD_HEIGHT 50 it is
		// DISPLAY_HEIGHT minus GetLayoutPos(94).
		m_screenView.addView( gameview,
	    		new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos(320), UnbUtil.DISPLAY_HEIGHT-UnbUtil.GetLayoutPos(44+AD_HEIGHT), UnbUtil.GetLayoutPos(0), UnbUtil.GetLayoutPos(44) ) );
		// The bottom bar sits just above the ad strip, at DISPLAY_HEIGHT minus GetLayoutPos(44 +
		// AD_HEIGHT).
		m_screenView.addView( bar_layout2,
	    		new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos(320), UnbUtil.GetLayoutPos(44), UnbUtil.GetLayoutPos(0), UnbUtil.DISPLAY_HEIGHT-UnbUtil.GetLayoutPos(44+AD_HEIGHT) ) );
		
		// Transparent full-screen overlay with bottom-centred foreground gravity; onResume places
		// the ad view in it, so it must exist before onResume runs.
		frameLayout = new FrameLayout( this );
		frameLayout.setBackgroundColor(Color.TRANSPARENT);
		frameLayout.setForegroundGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		FrameLayout.LayoutParams params= new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT );
		m_screenView.addView( frameLayout, params );

		setContentView( m_screenView );
	}
	
	/**
	 * GLSurfaceView needs the activity's pause and resume passed on so that it can stop and
	 * restart its render thread.
	 */
	protected void onPause() {
		super.onPause();
		m_GLView.onPause();
	}

	protected void onResume() {
		super.onResume();
		m_GLView.onResume();
		
		// The ad view is added on every resume while ads are enabled.
		if (Main.getApp().m_removeads == false) {
			APPDATA app = (APPDATA) this.getApplication();
			frameLayout.addView( app.getAdViewEx(this) );
		}
	}

	protected void onStop() {
		super.onStop();
	}
	
	/**
	 * GL surface for the level grid: it turns touches into queued events and owns the renderer
	 * that draws the grid.
	 */
	class GLView extends GLSurfaceView {
	    private GLRenderer mRenderer;
	    public GLView(Context context) {
	        super(context);
	        mRenderer = new GLRenderer();
	        setRenderer(mRenderer);
	        setFocusableInTouchMode(true);
	    }   
	    
	    /**
	     * Event codes 0 to 5 name the touch phases and EVT_MAX is their count; KEY_TOUCH and
	     * KEY_BACK tell which input produced the event.
	     */
	    class Input{
	    	static final int EVT_PUSH 	= 0;
	    	static final int EVT_MOVE 	= 1;
	    	static final int EVT_PULL 	= 2;
	    	static final int EVT_CNCL 	= 3;
	    	static final int EVT_POINTER_DOWN 	= 4;
	    	static final int EVT_POINTER_UP 	= 5;
	    	static final int EVT_MAX 	= 6;
	    	
	    	static final int KEY_TOUCH	= 0;
	    	static final int KEY_BACK	= 1;
	    }
	    
	    /**
	     * Copies every pointer's coordinates before queueing, because the MotionEvent must not be
	     * kept after this call. The switch compares the raw getAction() value, pointer-index bits
	     * included, so the POINTER_2 cases catch the second finger going down or up. It always
	     * returns true to keep receiving the rest of the gesture.
	     */
	    public boolean onTouchEvent(MotionEvent event)
	    {
	    	int point_num = event.getPointerCount();

	    	if (point_num < 0) {
	    		return true;
	    	}
	    	
	    	float [] x = new float[point_num];
	    	float [] y = new float[point_num];
	    	
	    	for (int i=0;i<point_num;++i) {
	    		x[i] = event.getX(i);
	    		y[i] = event.getY(i);
	    	}

	    	// タッチイベントの判別
	    	switch (event.getAction())
	    	{
	    	
	    	case MotionEvent.ACTION_MOVE: 
	    		setMultiInputEvent(Input.EVT_MOVE, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	    		break;
	        case MotionEvent.ACTION_DOWN:
	            setMultiInputEvent(Input.EVT_PUSH, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	            break;
	        case MotionEvent.ACTION_POINTER_DOWN:
	        case MotionEvent.ACTION_POINTER_2_DOWN:
	            setMultiInputEvent(Input.EVT_POINTER_DOWN, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	            break;
	        case MotionEvent.ACTION_UP:
	    		setMultiInputEvent(Input.EVT_PULL, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	            break;
	        case MotionEvent.ACTION_POINTER_UP:
	        case MotionEvent.ACTION_POINTER_2_UP:
	    		setMultiInputEvent(Input.EVT_POINTER_UP, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	            break;
	        case MotionEvent.ACTION_CANCEL:
	    		setMultiInputEvent(Input.EVT_CNCL, event.getPointerCount(), Input.KEY_TOUCH, x, y, event.getEventTime() / 1000.0);
	            break;
	    	}
	    	
	        return true;
	    }
	    
	    void setInputEvent( int evt, int key, float x, float y, double time )
	    {
	    	queueEvent( new InputEventQueue( evt, key, x, y, time ) );
	    }
	    
	    /**
	     * queueEvent runs the event on the GL thread, the same thread where the renderer reads
	     * m_width, m_height and m_select_level, so touch handling and drawing never run at the
	     * same time.
	     */
	    void setMultiInputEvent( int evt, int count, int key, float[] x, float[] y, double time )
	    {
	    	queueEvent( new MultiInputEventQueue( evt, count, key, x, y, time ) );
	    }
	    
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event){	        
	        return super.onKeyDown(keyCode, event);
	    } 
	    
	    @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event){	        
	        return super.onKeyUp(keyCode, event);
	    } 
	    
	    class InputEventQueue implements Runnable {
	    	int evt;
	    	int key;
	    	float x;
	    	float y;
	    	double time;

	    	public InputEventQueue( int evt, int key, float x, float y, double time ) {
	    		this.evt = evt;
	    		this.key = key;
	    		this.x = x;
	    		this.y = y;
	    		this.time = time;
	        }
	    	
	        public void run() {
	        }
	    }
	    
	    /**
	     * Touch event carried to the GL thread; only EVT_PUSH changes anything, so selection
	     * happens as the finger goes down, and moves and releases are ignored.
	     */
	    class MultiInputEventQueue implements Runnable {
	    	int evt;
	    	int count;
	    	int key;
	    	float [] x;
	    	float [] y;
	    	double time;

	    	public MultiInputEventQueue( int evt, int count, int key, float [] x, float [] y, double time ) {
	    		this.evt = evt;
	    		this.count = count;
	    		this.key = key;
	    		this.x = x;
	    		this.y = y;
	    		this.time = time;
	        }
	    	
	        public void run() {
	    		switch(evt)
	    		{
		    	case Input.EVT_PUSH:
		    		{
		    			// 画面座標を 320x436 の座標系に変換
		    			int index = (int)(x[0]/mRenderer.m_width*320.0f);
		    			// Dividing by the surface size maps the touch into the same 320×436 space
		    			// that the orthographic projection uses for drawing, whatever the screen
		    			// resolution.
		    			int index_y = (int)(y[0]/mRenderer.m_height*436.0f);
		    			
		    			// Columns start at x = 56 and are 50 wide; rows start at y = 66 and are 45
		    			// tall. floorDiv rounds down, so touches left of or above the grid give -1
		    			// instead of 0. Example: a touch at (160, 200) on a 320×436 surface gives
		    			// (160 − 56) / 50 = 2 and (200 − 66) / 45 = 2, which is level 2×5 + 2 =
		    			// 12.
		    			int sel_x = Math.floorDiv(index - 6 - 50, 50);
		    			int sel_y = Math.floorDiv(index_y - 41 - 25, 45);
		    			
		    			// Touches outside the 5×6 grid leave the current selection as it is.
		    			if ( sel_x >= 0 && sel_x < 5 && sel_y >= 0 && sel_y < 6 ) {
		    				UnbUtil.TRACE( "sel_x = " + sel_x + " sel_y = " + sel_y );
		    				m_select_level = sel_y*5 + sel_x;
		    				if ( m_select_level < 0 ) {
		    					m_select_level = 0;
		    				}
		    				if ( m_select_level >= 30 ) {
		    					m_select_level = 29;
		    				}
		    			}
		    		}
		    		
		    		break;
	    		}
	        }
	    }
	    
    	/**
    	 * Draws in a fixed 320×436 coordinate space with the origin at the top left; all positions
    	 * below are in those units.
    	 */
    	class GLRenderer implements GLSurfaceView.Renderer {

	    	float m_width;
	    	float m_height;
	    	
	    	
	        /**
	         * Textures need a live GL context, so they are created here, and again whenever the
	         * surface is created anew.
	         */
	        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	            UnbUtil.TRACE( "GLRenderer onSurfaceCreated" );
	    		
	    		m_tex.m_bg = app_othello.CreateTexture( "game/setting_level_bg@2x.png" );
	    		m_tex.m_select_level = app_othello.CreateTexture( "game/setting_level_btn@2x.png" );
	    		m_tex.m_medal = app_othello.CreateTexture( "game/setting_level_medal@2x.png" );
	    		
	        }
	        
	        public void onSurfaceChanged(GL10 gl, int w, int h) {
	            UnbUtil.TRACE( "GLRenderer onSurfaceChanged" );
	            UnbUtil.TRACE( "surfaceChanged w = "+w + " h = " + h );
	            m_width = w;
	            m_height = h;
	            // SCR_RATE takes the smaller of the two axis scales. Example: on a 480×800
	            // surface, 480/320 = 1.5 and 800/436 ≈ 1.83, so SCR_RATE becomes 1.5.
	            UnbUtil.SCR_RATE = m_width / 320.0f;
	            
	            float RATE = m_height / 436.0f;
	            if ( UnbUtil.SCR_RATE > RATE ) {
	            	UnbUtil.SCR_RATE = RATE;
	            }
	            
	            gl.glViewport(0, 0, w, h);
	            gl.glMatrixMode(GL10.GL_PROJECTION);
	            gl.glLoadIdentity();
	            // The top and bottom arguments are swapped (436 then 0), so y grows downward like
	            // screen coordinates, which matches the touch mapping.
	            gl.glOrthof(0f, 320.0f, 436.0f, 0f, -10f, 10f);
	            gl.glMatrixMode(GL10.GL_MODELVIEW);
	            gl.glLoadIdentity();
	        }
	        
	        public void onDrawFrame(GL10 gl) {
	            gl.glClearColor(0f, 0f, 0f, 1);
	            gl.glClear( GL10.GL_COLOR_BUFFER_BIT|GL10.GL_DEPTH_BUFFER_BIT);    
	          
	         	// Alpha blending lets the transparent parts of the frame and medal sprites show
	         	// the background below them.
	         	gl.glEnable( GL10.GL_BLEND );
	         	gl.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA );

	         	gl.glEnable( GL10.GL_TEXTURE_2D );
	        	
	         	int stage_start_y = 41;
	         	
	         	
	         	// BGの表示
	         	app_othello.drawTexture( m_tex.m_bg, 6, stage_start_y );
	         	
	         	int frame_x = 51;
	         	int frame_y = 46;

	         	int draw_x = 49;
	         	int draw_y = 57;
	         	
	         	int mdl_x = 8;
	         	int mdl_y = 10;
	         	
	         	// 選択中のレベルの枠
	         	int sel_x = m_select_level % 5;
	         	int sel_y = m_select_level / 5;
	         	// The frame texture holds one cell-sized frame for each level, laid out on a 51×46
	         	// pitch, and the same offset picks both the source cell and the screen position.
	         	// Example: level 12 takes the 50×45 region at (102, 92) and draws it at (151,
	         	// 149).
	         	DispTexInfo info = new DispTexInfo( sel_x*frame_x, sel_y*frame_y, 50, 45, true );
	         	app_othello.drawTexture( m_tex.m_select_level, sel_x*frame_x+draw_x, sel_y*frame_y+draw_y, info );
	         	
	            for( int y=0; y<6; y++ ) {
	            	for( int x=0; x<5; x++ ) {
	            		int level = y*5 + x;
	                	
	            		// Only flag bits above the low seven mark that a medal exists for the
	            		// level; if none are set, the cell shows no medal.
	            		int medal_flag = m_medal.GetFlag( level ) & ~0x7F;
            			
	            		if ( medal_flag != 0 ) {

	                		// The low seven bits choose the sprite row in the medal texture, each
	                		// row being 34 units tall: value 3 gives row 3, otherwise bit 1 gives
	                		// row 2, bit 2 gives row 1, and anything else gives row 0.
	                		medal_flag = (byte)( m_medal.GetFlag( level ) & 0x7F );
	                		
	                		DispTexInfo info_mdl = null;
	                		
	                		if ( medal_flag == 3 )
	                		{
	                			info_mdl = new DispTexInfo( 0*34,3*34,34,34, true );
	                		}
	                		else if ( ( medal_flag & 1 ) != 0 )
	                		{
	                			info_mdl = new DispTexInfo( 0*34,2*34,34,34, true );
	                		}
	                		else if ( ( medal_flag & 2 ) != 0 )
	                		{
	                			info_mdl = new DispTexInfo( 0*34,1*34,34,34, true );
	                		}
	                		else
	                		{
	                			info_mdl = new DispTexInfo( 0*34,0*34,34,34, true );
	                		}
	                		
	                		// Each medal is drawn at its cell's frame position shifted by (8, 10).
	                		// Example: level 7 (x 2, y 1) puts it at (102 + 49 + 8, 46 + 57 + 10)
	                		// = (159, 113).
	                		app_othello.drawTexture( m_tex.m_medal, x*frame_x+draw_x+mdl_x, y*frame_y+draw_y+mdl_y, info_mdl );
	            		}
	            	}
	            }

	        }
    	}
    }
}
