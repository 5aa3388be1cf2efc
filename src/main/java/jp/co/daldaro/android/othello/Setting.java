/*
 * Settings screen built from the R.xml.pref preferences, with a return bar, a privacy link, the
 * version name, and a purchase button that removes ads. Billing progress arrives through three
 * LiveData flags from the repository, and each is tracked in FlowInProcess. When a flow ends,
 * onInAppBillingFinished is called, which moves through setup and auth using m_isBusy,
 * m_isSetupDone and m_isAuthDone. Because the class is a PreferenceActivity, it supplies its own
 * LifecycleRegistry and forwards its lifecycle callbacks to it. It also updates the
 * active-activity counter shared with MyActivity, which starts and stops ads.
 */
package jp.co.daldaro.android.othello;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.ads.AdView;

import jp.co.daldaro.android.othello_free.R;

import unbalance.APPDATA;

public class Setting extends PreferenceActivity implements LifecycleOwner {
	
    public ImageButton[] m_Btn = new ImageButton[1];
    
    /**
     * Log tag used by TRACE and LOG.
     */
    static final String TAG = "InAppBillingActivity";
    
    /**
     * Set only in startAuth, and never read in this class.
     */
    Status m_consumeFromStatus = Status.None;

    boolean m_isSetupDone = false;
    boolean m_isAuthDone = false;
    /**
     * While true, the next call to onInAppBillingFinished only clears it and skips the purchase
     * handling.
     */
    boolean m_isBusy = false;
    // Log debugging
    static final boolean USE_DEBUG = true;
    
    /**
     * Taken from the application container in onCreate, and used by every billing call here.
     */
    TrivialDriveRepository m_tdr = null;
    
    FlowInProcess m_flowInProcess = new FlowInProcess();
    /**
     * Lets the LiveData observers below bind to this activity. The events reach it only through
     * the forwarding calls in the lifecycle methods.
     */
    final LifecycleRegistry m_lifecycleRegistry = new LifecycleRegistry(this);
    
    enum Status {
    	None,
    	SetupSuccess,
    	SetupFail,
    	AuthSuccess,
    	AuthFail,
    	PurchaseSuccess,
    	PurchaseFail,
    };

    //---------------------------------------------------------------------------
    static void TRACE( String s, Object...params ) {
    	// TRACE logs every time and formats its arguments with String.format. LOG and STACK write
    	// only when USE_DEBUG is true.
    	Log.d( TAG, String.format( s, params ) );
	}
    
    static void LOG( String s ) {
    	if( USE_DEBUG == true ) {
    		Log.d( TAG, s );
    	}
	}
	
    static void STACK( Exception e ) {
    	if( USE_DEBUG == true ) {
            e.printStackTrace();
        }
    }
    
    //-----------------------------------------------------------------------------
    
    public void onCreate(Bundle savedInstanceState)
    {
        // Must be requested before super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The return bar is built in code and then inserted into setting_layout from
        // R.layout.custom.
        AbsoluteLayout m_layout = new AbsoluteLayout(this);
        setContentView(R.layout.custom);
        {
        	ImageView imageView = new ImageView( this );
	    	Bitmap bmp = UnbUtil.LoadAsBitmapEx( this, "mainbar_bg.png" );
	    	imageView.setImageBitmap( bmp );
    		m_layout.addView( imageView, new AbsoluteLayout.LayoutParams( UnbUtil.GetLayoutPos( 320 ), UnbUtil.GetLayoutPos( 44 ), UnbUtil.GetLayoutPos( 0 ), UnbUtil.GetLayoutPos( 0 ) ) );
	    	String[] strUpperBar = { "btn/bar_btn_return" };
	    	for (int i = 0; i < strUpperBar.length; i++) {
	    		m_Btn[i] = UnbButton.CreateButton( this, strUpperBar[i] );
	    		m_layout.addView( m_Btn[i], new AbsoluteLayout.LayoutParams(  UnbUtil.GetLayoutPos( 70 ), UnbUtil.GetLayoutPos( 40 ), UnbUtil.GetLayoutPos( 4 + i*164 ), UnbUtil.GetLayoutPos( 2 ) ));
			}
	    	m_Btn[0].setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick( View view ) {				
	    			finish();
	    		}
	    	});
        }
        LinearLayout in = (LinearLayout) findViewById(R.id.setting_layout);
        in.addView(m_layout);
        
        addPreferencesFromResource(R.xml.pref);
        String ver;
        try {
		// If the package info cannot be read, the title shows the fallback "0.0.0".
		ver = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (Exception e) {
        	ver = "0.0.0";
        	e.printStackTrace();
        }      

        Preference  privacy = findPreference("PRIVACY");
        // Opens the privacy page in an external viewer through ACTION_VIEW.
        privacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public  boolean    onPreferenceClick(Preference preference) {
    			Uri uri = Uri.parse("http://www.app-vendor.example/privacy/spEn.html");
    			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    			startActivity(intent);
                return false;
            }
        });
       
        Preference  version = findPreference("VERSION");
        version.setTitle(getResources().getString(R.string.APP_VERSION)+" "+ver);
        
        m_tdr = ((TrivialDriveApplication)getApplication()).appContainer.trivialDriveRepository;
        // 購入状況の監視
        m_tdr.billingDataSource()
        	.getSetupFlowInProcess()
        	.observe( this, (Boolean b) -> {
        		TRACE( "isSetupFlowInProcess=%s", b );
        		// The flag acts only when its value changes. Because the fields start out false,
        		// an initial false does nothing, and setup changes trigger no action.
        		boolean bChanged = (m_flowInProcess.isSetup != b);
        		m_flowInProcess.isSetup = b;
        		if( bChanged ) {
        			if( b ) {
        			}
        			else {
        			}
        		}
        	});
        m_tdr.billingDataSource()
        	.getSkuDetailsFlowInProcess()
        	.observe( this, (Boolean b) -> {
        		TRACE( "isSkuDetailsFlowInProcess=%s", b );
        		boolean bChanged = (m_flowInProcess.isSkuDetails != b);
        		m_flowInProcess.isSkuDetails = b;
        		if( bChanged ) {
        			if( b ) {
        			}
        			else {
        				// The end of the SKU-details flow counts as the setup result: SetupFail if
        				// an error message is present, and SetupSuccess otherwise.
        				onInAppBillingFinished(
        					(m_tdr.billingDataSource().getSkuDetailsErrorMessage() != null) ? Status.SetupFail : Status.SetupSuccess
        				);
        			}
        		}
        	});
        m_tdr.billingDataSource()
        	.getBillingFlowInProcess()
        	.observe( this, (Boolean b) -> {
        		TRACE( "isBillingFlowInProcess=%s", b );
        		boolean bChanged = (m_flowInProcess.isBilling != b);
        		m_flowInProcess.isBilling = b;
        		if( bChanged ) {
        			if( b ) {
        			}
        			else {
        				// The end of the billing flow reports PurchaseFail if a purchase error
        				// message is present, and PurchaseSuccess otherwise.
        				onInAppBillingFinished(
        					(m_tdr.billingDataSource().getPurchaseErrorMessage() != null) ? Status.PurchaseFail : Status.PurchaseSuccess
        				);
        			}
        		}
        	});
        // Dispatched after the observers are registered. LiveData delivers values only once the
        // registry reaches STARTED.
        m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);

        // BillingLifecycle needs to be added as an observer to this activity's lifecycle.
        getLifecycle().addObserver(m_tdr.getBillingLifecycleObserver());
        // Runs the setup and auth chain at once; see the trace in startSetup.
        startSetup();
    }
    
    public void onDestroy() {
        super.onDestroy();
        m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    public void onResume() {    	
    	UnbUtil.TRACE("Setting onResume()");
    	super.onResume();
    	// When the asynchronous "removeads" query finds no purchases, the UI is refreshed again.
    	m_tdr.billingDataSource().getPurchaseAsync("removeads", purchases -> {
        	int num = purchases.size();
        	
        	if( num == 0 ) {
        		updateUi();
        	}
        	return 0;
    	});
        // Refreshes at once from the current m_removeads, without waiting for the query.
        updateUi();
        m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// The counter is static in MyActivity: ads start when it goes from 0 to 1, and stop in
    	// onStop when it drops back to 0.
    	if( MyActivity.m_activeCnt++ == 0 ) {
    		Main.get().AmazonAdStart( this );
    	}
        m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if( --MyActivity.m_activeCnt == 0 ) {
    		Main.get().AmazonAdStop();
    	}
        m_lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }
    
    void complain( String message ) {
    	UnbUtil.TRACE("**** InAppPurchase Error: " + message);
        alert("Error: " + message);
    }
    
    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        UnbUtil.TRACE("Showing alert dialog: " + message);
        bld.create().show();
    }
    
    public void updateUi() {

        UnbUtil.TRACE("Setting updateUi " + Main.getApp().m_removeads );
        LinearLayout lt = (LinearLayout)findViewById(R.id.setting_layout);
        Button	inapp_btn = null;
    	APPDATA application = (APPDATA)getApplication();
        // Once ads are removed, the purchase button with id 1000 is taken out, the ad view is
        // released, and ads are stopped.
        if( Main.getApp().m_removeads ) {
            // already removeads
            inapp_btn = (Button)lt.findViewById(1000);
            if( inapp_btn != null) {
            	// removeadsボタン削除
            	lt.removeView(inapp_btn);
            }
            // 広告削除
        	application.AdViewRelease( this );
        	Main.get().AmazonAdStop();
        }
        else {
            // if button is not initialized, assign click event handler
        	inapp_btn = (Button)lt.findViewById(1000);
            if( inapp_btn != null ) {
            	// あるならボタンのオンオフを設定
            	if( inapp_btn != null ) {
            		// Re-enables the button, because its click handler disables it.
            		inapp_btn.setEnabled(true);
            	}
            }
            else {
                // The first call creates the button with id 1000, so later calls find it instead
                // of adding a second one.
                inapp_btn = new Button(this);
                inapp_btn.setId(1000);
                inapp_btn.setTextSize( 16 );
                inapp_btn.setText(R.string.ItemName);
                inapp_btn.getWidth();
                inapp_btn.getHeight();
                lt.addView(inapp_btn);
                inapp_btn.setOnClickListener(new View.OnClickListener(){

                	public void onClick(View v) {
                		// Stays disabled until the next updateUi, so one tap starts only one
                		// purchase.
                		v.setEnabled( false );

                		m_tdr.buySku( Setting.this, "removeads" );
                	}
                });
                // getAdView2 may return null, and the ad is added only when one is returned.
                AdView av = application.getAdView2( this );
                if( av != null ) {
                	lt.addView( av );
                }
            }
        }
    }
    
    @Override
    public Lifecycle getLifecycle() {
        return m_lifecycleRegistry;
    }
    
    //------------------------------------
    
    void onInAppBillingFinished( Status status ) {
        TRACE( "onInAppBillingFinished: status=%s", status );
    	//
    	// 広告購入
    	//
        if( m_isBusy ) {
        	m_isBusy = false;
        }
        else {
	     	switch( status ) {
	     	case AuthSuccess:
	     	case PurchaseSuccess:
	     		TRACE( "onStoreKitFinished()" );
	     		m_tdr.billingDataSource().refreshPurchasesAsync();
	     		Main.getApp().m_removeads = true;
	     		Main.getApp().m_inapp_init = true;
	     		updateUi();
	    	 	break;
	     	default:
	     		break;
	     	}
        }
        // This part runs in both cases: SetupSuccess chains into SK_startAuth, and AuthSuccess
        // records that auth is done.
        switch( status ) {
        case SetupSuccess:
        	m_isSetupDone = true;
        	SK_startAuth();
        	break;
        case AuthSuccess:
         	m_isAuthDone = true;
         	break;
        default:
        	break;
        }
    }
    
    void SK_startAuth() {
    	// A busy state returns without queueing anything. If setup is not done, setup runs first,
    	// and its SetupSuccess leads back here.
    	if( m_isBusy ) {
    		TRACE( "SK_startAuth: [WAITING]" );
    		return;
    	}
    	if( ! m_isSetupDone ) {
    		startSetup();
    		return;
    	}
        TRACE( "SK_startAuth:" );
        m_isBusy = true;
    	startAuth();
    }
    
    void startSetup() {
    	TRACE( "startSetup" );
    	// Trace: busy is set to true, SetupSuccess clears busy and sets m_isSetupDone,
    	// SK_startAuth sets busy again, and AuthSuccess clears busy and sets m_isAuthDone. The
    	// removeads branch is not reached on this path.
    	m_isBusy = true;
		onInAppBillingFinished( Status.SetupSuccess );    	
    }
    
    void startAuth() {
    	TRACE( "startAuth:" );
    	try {
    		m_consumeFromStatus = Status.None;
	    	onInAppBillingFinished( Status.AuthSuccess );
    	} catch( Exception e ) {
        	STACK( e );
            complain( e.getMessage() );
            onInAppBillingFinished( Status.AuthFail );
        }
    }
    
    /**
     * Latest value of each billing LiveData flag. isBusy is true while any of the three flows is
     * running.
     */
    class FlowInProcess {
        boolean isSetup;
        boolean isSkuDetails;
        boolean isBilling;
    	
        boolean isBusy() {
        	boolean value = isSetup || isSkuDetails || isBilling;
        	TRACE( "FlowInProcess.isBusy: isSetup=%s isSkuDetails=%s isBilling=%s", isSetup, isSkuDetails, isBilling );
        	return value;
    	}
    }
}
