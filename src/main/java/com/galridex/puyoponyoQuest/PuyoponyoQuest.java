/*
 * Hosts a portrait, full-screen cocos2d game inside one Android activity and connects it to ads,
 * in-app billing, a rating prompt and a ranking service. onCreate builds a FrameLayout that stacks
 * the GL surface view, a hidden WebView and a hidden service-icon web view, attaches the shared
 * CCDirector to the surface and runs the title scene. Scene changes go through startQuestGame,
 * gotoQuestModeMenu, retryGame and nextLevelGame, each replacing the running scene with a 0.5
 * second fade, while myCurrGameMode decides whether pause, resume and the getters touch
 * myGameScene at all. The WebView's visibility follows the showwebView flag through a handler that
 * polls once a second, so setWebView and the back key only flip that flag. Lifecycle callbacks
 * forward pause and resume to the director, the music and the ad controller's preloading.
 */
package com.galridex.puyoponyoQuest;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.android.vending.billing.BillingHelper;
import com.android.vending.billing.BillingSecurity;
import com.android.vending.billing.BillingService;
import com.galridex.puyoponyoQuest.ads.AdsManager;
import com.galridex.puyoponyoQuest.ads.LoggingSystem;
import com.galridex.puyoponyoQuest.appirater.Appirater;
import com.galridex.puyoponyoQuest.engine.DataManager;
import com.galridex.puyoponyoQuest.engine.WebViewIcon;
import com.galridex.puyoponyoQuest.game.MyGameLayer;
import com.galridex.puyoponyoQuest.scene.GameScene;
import com.galridex.puyoponyoQuest.scene.QuestGameScene;
import com.galridex.puyoponyoQuest.scene.TitleScene;
import com.galridex.ui.UIGameMenu;
import com.rankplat.MyRankplat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

import jp.live_aid.aid.AdController;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCSpriteSheet;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCTransitionScene;

public class PuyoponyoQuest extends Activity {
	
	private static final String _MEDIA_CODE = "com.galridex.pu";
	
	public AdsManager adsManager;
	
	public static Random m_random=new Random();
	/**
	 * Assigned in onCreate and returned by getInstance; it is null until the first onCreate runs,
	 * and a later activity instance overwrites it.
	 */
	private static PuyoponyoQuest _instance = null;
	
	/**
	 * Icon ad position in design units, scaled by Util.scaleX and Util.scaleY in onCreate; with a
	 * scale of 2.0, (8, 600) becomes (16, 1200) pixels.
	 */
	private static int ICONADS_X = 8;
	private static int ICONADS_Y = 600;
	
	/**
	 * Static and shared by every instance; onCreate refills it from the default display before
	 * reading the width and height.
	 */
	private static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	
	public static PuyoponyoQuest getInstance() {
		return _instance;
	}

	/**
	 * The counter is only ever raised here, so the logged value counts calls made since this
	 * activity instance was created.
	 */
	public void showLoopCount() {
		loopCount++;
		Log.d("Loop Count!!", "Loop Count: "+loopCount);
	}

	public WebView webView;

	public CCSpriteSheet gemSheet;
    public CCSpriteSheet gem_r;
    public CCSpriteSheet gem_o;
    public CCSpriteSheet gem_v;
    public CCSpriteSheet gem_b;
    public CCSpriteSheet gem_p;
    public CCSpriteSheet gem_g;
    public CCSpriteSheet gem_lb;
    public CCSpriteSheet gem_bl;
    public CCSpriteSheet gem_r_King;
    public CCSpriteSheet gem_Heart;
    
    public CCSpriteSheet animatedBG0;
    public CCSpriteSheet animatedBG1;
    
	public TitleScene myTitleScene;
	public GameScene myGameScene;
	public QuestGameScene myQuestGameScene;

	public WebViewIcon webViewIcon;

	/**
	 * Holds 0 after gotoMainMenu and Global.GAME_MODE_QUEST after gotoQuestModeMenu; the
	 * mode-gated methods below do nothing in any other mode.
	 */
	public int myCurrGameMode;
	/**
	 * Level last passed to startQuestGame; retryGame reuses it and nextLevelGame starts the level
	 * one above it.
	 */
	public int myCurrQuestLevel;
	
    public LoggingSystem	loggingSystem = null;
	
	public static final int LoggingSystem_DIALOG_ID=5;

	FrameLayout fLayout;
	ImageView houseView;
	
	public DataManager mDataManager = null;

	/**
	 * Read only by the refresh handler, so setting it shows or hides the WebView up to a second
	 * later rather than at once.
	 */
	public boolean showwebView = false;
	public long m_startAdTime;
	public int m_adType=1;		

	public boolean isCheat=false;
	
	/**
	 * Six help entries of two strings each, so index 2n holds the first text of entry n and 2n+1
	 * the second; loadRes fills all 12 slots.
	 */
	public String[] SHORT_HELP_TEXT_ARRAY=new String[6*2];
	
	/**
	 * Seven texts, one per king gem, filled in loadRes.
	 */
	public String[] KING_HELP_TEXT_ARRAY=new String[6+1];

    
	private int displayWidth;
	private int displayHeight; 

	private final String _LOG_TAG = getClass().getPackage().getName();

	private AdController _adController;
	private int loopCount = 0;

	public boolean selfLoop = false;
	protected CCGLSurfaceView mGLSurfaceView;
	
	/**
	 * Created while the activity object is constructed, so its messages run on the thread that
	 * created the activity.
	 */
	private PuyoponyoQuestRefreshHandler mRedrawHandler = new PuyoponyoQuestRefreshHandler();

	// Periodically syncs the web view's visibility with showwebView
	class PuyoponyoQuestRefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if(showwebView)
				webView.setVisibility(View.VISIBLE);
			else
				webView.setVisibility(View.INVISIBLE);

			// Each tick re-posts the next one, so this check runs about once a second from
			// onCreate until onDestroy removes the pending tick.
			this.sleep(1000);
		}

		/**
		 * Removing the pending message before posting keeps at most one tick queued, however often
		 * sleep is called.
		 */
		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Global.loadSound(this);
		Log.d("HAVE SET!!", "YES 1");
		// Metrics are in pixels, so a 640 by 1136 screen gives displayWidth 640 and displayHeight
		// 1136.
		getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		displayWidth = m_displaymetrics.widthPixels;
		displayHeight= m_displaymetrics.heightPixels;
		Log.d("HAVE SET!!", "YES 2");
		
		// Set before any scene is built so that getInstance already returns this activity while
		// the title scene is created.
		_instance = this;

		// Window features must be requested before setContentView further down, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		mGLSurfaceView = new CCGLSurfaceView(this);
		// On devices that report OpenGL ES 2.0, or on emulator builds, asks for an 8-bit RGBA
		// surface with a 16-bit depth buffer and no stencil.
		if (detectOpenGLES20()) {
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		}

		// Locale strings look like "ja_JP" or "en_US", so only Japanese locales set UseJapan.
		String country = Locale.getDefault().toString();
		if (country.startsWith("ja")) 
			MainData.UseJapan  =true;
		else
			MainData.UseJapan  =false;
		

		loadRes();
		
	    // create AD layout
	    fLayout = new FrameLayout(this);
	    LayoutParams flParams;
	    flParams = new FrameLayout.LayoutParams(
	    		LayoutParams.WRAP_CONTENT,
	    		LayoutParams.WRAP_CONTENT);
	    flParams.gravity = Gravity.FILL;
	    fLayout.setLayoutParams(flParams);  
	    
	    // set OpenGL view and add AD layout
	    mGLSurfaceView.setLayoutParams(flParams);
	    fLayout.addView(mGLSurfaceView);
	    setContentView(fLayout);

		// The director must be attached to the surface view before a scene is run on it.
		CCDirector.sharedDirector().attachInView(mGLSurfaceView);
		CCDirector.sharedDirector().setDeviceOrientation(1);
		CCDirector.sharedDirector().setDisplayFPS(false);
		// An interval of 1/60 second aims at 60 frames per second.
		CCDirector.sharedDirector().setAnimationInterval(1.0f / 60.0f);
		
		// define the start scene and run it
		Util.setDefinition();
		CCScene scene = TitleScene.scene();
		
		//For Data Saving
		mDataManager = new DataManager();	
		
		//For Rank plat
		MyRankplat.getInstance().init(this);
		MyRankplat.getInstance().setCount(1);
		// Seeds the ranking with the saved high score, or 0 when nothing has been saved yet.
		MyRankplat.getInstance().setScore(0,mDataManager.getData("KEY_HIGH_SCORE",0));
			
		//For advertisement positioning
		float rx=displayWidth/320;
		int tempICONX=(int)(ICONADS_X*Util.scaleX);
		int tempICONY=(int)(displayHeight-720.0f*Util.scaleY);
		
	    // Initialize a WebView 
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		fLayout.addView(webView,flParams);
		webView.setVisibility(View.INVISIBLE);

	    // Starts the once-a-second visibility poll, which keeps running until onDestroy removes
	    // its message.
	    mRedrawHandler.sleep(1000);

	    // Initialize the AdsManager
	    adsManager = new AdsManager();
	    adsManager.init(fLayout, this);
	    adsManager.setGravity(Gravity.BOTTOM);
	    adsManager.setIconAdsPos((int)(Util.scaleX*ICONADS_X), (int)(Util.scaleY*ICONADS_Y),Gravity.BOTTOM);

	    
	    //For LoggingSystem
		loggingSystem=new LoggingSystem();
		
		//Services Icon
	    float wheight=(float)displayHeight/1136.0f;
		FrameLayout.LayoutParams flParams1;
    	flParams1 = new FrameLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, 
			(int)(110*wheight));
		flParams1.gravity = Gravity.BOTTOM; 

		webViewIcon = new WebViewIcon(this,this);
		webViewIcon.setWebViewIcon();
		webViewIcon.getSettings().setJavaScriptEnabled(true);
		// Added after the WebView, so in the FrameLayout it draws above it.
		fLayout.addView(webViewIcon,flParams1);
		webViewIcon.setVisibility(View.INVISIBLE);

	    //RUN!!
	    CCDirector.sharedDirector().runWithScene(scene);
	    
	    
	    // The billing service starts before the completion handler is registered, and finished
	    // purchases are then delivered to mTransactionHandler.
	    startService(new Intent(this, BillingService.class));
	    BillingHelper.setCompletedHandler(mTransactionHandler);
	    
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
	    
	    // initialise Appirater
	    int dayWait = 1;
	    // init must come before checkRater, which decides whether the rating prompt is due.
	    Appirater.getInstance().init(this, dayWait, 7);
	    
	    // call checkRater() to see if it's time to show the rating prompt
	    Appirater.getInstance().checkRater();

	    // Until this runs, _adController is null, and the pause, resume and back-key code skips
	    // it.
	    setUpAidAdController();
	}

	protected void loadRes() {
        // Drops cached sprite frames and unused textures before the help texts are loaded.
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
        CCTextureCache.sharedTextureCache().removeUnusedTextures();	
        
		SHORT_HELP_TEXT_ARRAY[0]=getResources().getString(R.string.HELP_61_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[1]=getResources().getString(R.string.HELP_61_TEXT_2);

		SHORT_HELP_TEXT_ARRAY[2]=getResources().getString(R.string.HELP_81_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[3]=getResources().getString(R.string.HELP_81_TEXT_2);

		SHORT_HELP_TEXT_ARRAY[4]=getResources().getString(R.string.HELP_101_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[5]=getResources().getString(R.string.HELP_101_TEXT_2);

		SHORT_HELP_TEXT_ARRAY[6]=getResources().getString(R.string.HELP_121_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[7]=getResources().getString(R.string.HELP_121_TEXT_2);

		SHORT_HELP_TEXT_ARRAY[8]=getResources().getString(R.string.HELP_141_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[9]=getResources().getString(R.string.HELP_141_TEXT_2);

		SHORT_HELP_TEXT_ARRAY[10]=getResources().getString(R.string.HELP_161_TEXT_1);
		SHORT_HELP_TEXT_ARRAY[11]=getResources().getString(R.string.HELP_161_TEXT_2);
		
		KING_HELP_TEXT_ARRAY[0]=getResources().getString(R.string.KING_GEM_1_TEXT);
		KING_HELP_TEXT_ARRAY[1]=getResources().getString(R.string.KING_GEM_2_TEXT);
		KING_HELP_TEXT_ARRAY[2]=getResources().getString(R.string.KING_GEM_3_TEXT);
		KING_HELP_TEXT_ARRAY[3]=getResources().getString(R.string.KING_GEM_4_TEXT);
		KING_HELP_TEXT_ARRAY[4]=getResources().getString(R.string.KING_GEM_5_TEXT);
		KING_HELP_TEXT_ARRAY[5]=getResources().getString(R.string.KING_GEM_6_TEXT);
		KING_HELP_TEXT_ARRAY[6]=getResources().getString(R.string.KING_GEM_7_TEXT);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Lets the rating helper build the dialog for this id first and falls back to the ranking
		// helper when it returns null.
		Dialog dialog = Appirater.getInstance().setBuilder(id);
		if(dialog == null){
			dialog = MyRankplat.getInstance().setBuilder(id);
		}
		return dialog;
	}
		
    /**
     * Loads a page whose query carries the URL-encoded app name and language, turns off banner and
     * icon ads, then raises the flag; the page becomes visible on the next poll tick. The flag is
     * set even if encoding throws.
     */
    public void setWebView() {
    	try {
    		String name=LoggingSystem.getAppName(this);
			webView.loadUrl("https://apps.example/app/apps.php"+
							"?pn="+URLEncoder.encode(name, "UTF-8")+ 
							"&l="+URLEncoder.encode(LoggingSystem.getLang(), "UTF-8")+ 
							"&os=android");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    
		loggingSystem.adsManager.setCanShowBannerAds(false);
		loggingSystem.adsManager.setCanShowIconAds(false);
      	showwebView = true;
    }
    
    /**
     * Every back press is consumed. A visible WebView is closed first, and only icon ads are
     * turned back on, so banner ads stay off. On the title scene the ad controller's exit dialog
     * is shown when one exists; on any other scene a dialog offers a return to the title. Other
     * keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
   		boolean isProcessed=true;
   		
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// Tests the real visibility rather than the flag, so until the next tick hides the
        	// view, another back press lands here again.
        	if(webView.getVisibility()==View.VISIBLE){
        		showwebView = false;
        		loggingSystem.adsManager.setCanShowIconAds(true);
        		return isProcessed;
        	}

        	if (CCDirector.sharedDirector().getRunningScene() == TitleScene.getScene()) {
				if (_adController != null)
					_adController.showDialog(AdController.DialogType.ON_EXIT);
	        } else {
	            AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
		        exitAlert.setMessage("Do you go back to the Top?")
	               .setTitle("Notice")
	               .setCancelable(true)
	               .setPositiveButton("Yes",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(
	                       DialogInterface dialog,
	                       int id) {
	        		   		// House ads are turned back on before fading to a fresh title scene.
	        		   		adsManager.setCanShowHouseAds(true);
	        		   		CCTransitionScene trans =
	        		   			CCFadeTransition.transition(
	        		   				0.5f,
	        		   				TitleScene.scene());
	        		   		CCDirector.sharedDirector().replaceScene(trans);
	                   }
	               })
	               .setNegativeButton("Cancel",
	               new DialogInterface.OnClickListener() {
	                   public void onClick(
	                       DialogInterface dialog,
	                       int id) {
	                        dialog.cancel();
	                   }
	               });
	  		   	AlertDialog alert = exitAlert.create() ;
		        alert.show();
	        }
        	return isProcessed;
        }
        isProcessed = super.onKeyDown(keyCode, event);
        return isProcessed;
    
    }
    
	@Override
	public void onPause() {
		if (_adController != null)
			_adController.stopPreloading();
		super.onPause();

		// Music is paused only when the stored sound setting, which defaults to true, is on.
		boolean isSound=CCDirector.sharedDirector().getActivity().getSharedPreferences(
				"Preferences", 0).getBoolean(MainData.KEY_SOUND,true);
		if (isSound) {
			Global.pauseMusic();
		}
		
		// The director is paused after the music so the game loop stops while the activity is
		// hidden.
		CCDirector.sharedDirector().onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The logging system is re-initialised with the ads manager on every resume, not only on
		// the first one.
		loggingSystem.init(adsManager, this);
		
		CCDirector.sharedDirector().onResume();
		// Music resumes here whatever the sound setting is.
		Global.resumeMsuic();
		if (_adController != null)
			_adController.startPreloading();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pauses the director again on stop, in addition to the pause in onPause.
		CCDirector.sharedDirector().onPause();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the poll loop so that no tick touches the WebView after the activity is gone.
		mRedrawHandler.removeMessages(0);

		// Ends the director before the texture and frame caches are emptied.
		CCDirector.sharedDirector().end();
		
		mGLSurfaceView.destroyDrawingCache();
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
        CCTextureCache.sharedTextureCache().removeAllTextures();	
		
	}

	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0;
		// fingerprints starting with "generic" are emulator builds.
		return (info.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT
				.startsWith("generic"));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		
		Log.d("WARNING", "LOW MEMORY");
	}

	/**
	 * The controller is created only once.
	 */
	protected void setUpAidAdController() {
		// The controller is built only once. If construction throws, the error is only logged and
		// _adController stays null, which its callers skip.
		if (_adController == null) {
			try {
				_adController = new AdController(_MEDIA_CODE, this);
				Log.v(_LOG_TAG, "_adController: " + _adController );
			} catch (Exception e) {
				Log.w(_LOG_TAG, "Exception in creation");
				e.printStackTrace();
			}
		}
	} 

    /**
     * Hides ads only when a title scene instance exists; otherwise it does nothing.
     */
    public void RemoveAd()
    {
        if (TitleScene.getInstance() != null) {
			TitleScene.getInstance().hideAds();
		}
    }

    
    /**
     * Hands the URL to whatever app handles ACTION_VIEW; startActivity throws
     * ActivityNotFoundException if none does.
     */
    public void openUru(String url) {
    	Intent i=new Intent(Intent.ACTION_VIEW); 
        i.setData(Uri.parse(url));
        startActivity(i); 
    	
    }
    
	// In-app purchase completion
	public Handler mTransactionHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
        	if (BillingHelper.latestPurchase.isPurchased()) {
        		RemoveAd();
        		adsManager.setPaid();
            }
        }
    };
    
    /**
     * Requests the fixed product id when billing is supported; otherwise shows a non-cancelable
     * notice whose only button closes it.
     */
    public void purchaseProc(){
    	
    	if (BillingHelper.isBillingSupported()) {
        	BillingHelper.requestPurchase(this, "100fusumasitem001");
        } else {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setMessage("Network connection error")
        	       .setTitle("Notice")
        	       .setCancelable(false)
        	       .setNegativeButton("Close",
        	    		   new DialogInterface.OnClickListener() {
        	           public void onClick(
        	                   DialogInterface dialog,
        	                   int id) {
        	                dialog.cancel();
        	           }
        	       });
        	AlertDialog alert = builder.create();
         	alert.show();
        }
    }
    
    /**
     * The "FIRST_INTALLED" flag defaults to true, so the first call with billing available
     * restores transactions with a fresh nonce and stores false. If billing is unsupported, the
     * flag stays true and a later call tries again.
     */
    public void restoreProcs(){
    	Boolean m_firstInstalledFlag;
   	   
    	SharedPreferences sp=getSharedPreferences("myPrefs", 0);
    	m_firstInstalledFlag = sp.getBoolean("FIRST_INTALLED", true);
    	
    	// restore information only if it's first boot and billing is supported
    	if (BillingHelper.isBillingSupported() && m_firstInstalledFlag) {
    		BillingHelper.restoreTransactionInformation(BillingSecurity.generateNonce());
    		m_firstInstalledFlag=false;
			
			sp=getSharedPreferences("myPrefs", 0);
	    	SharedPreferences.Editor myEditor = sp.edit();
			myEditor.putBoolean("FIRST_INTALLED",m_firstInstalledFlag);
	    	myEditor.commit();
    	}
	  
	    
    }
    
    /**
     * Asks for confirmation and finishes the activity only when Exit is chosen.
     */
    public void test(){
    	//Exit dialog
	    	AlertDialog.Builder exitAlert = new AlertDialog.Builder(this);
	        exitAlert.setMessage("Are you sure to exit 100Fusumas?")
               .setTitle("Notice")
               .setCancelable(true)
               .setPositiveButton("Exit",
               new DialogInterface.OnClickListener() {
                   public void onClick(
                       DialogInterface dialog,
                       int id) {
                		finish();
                   }
               })
               .setNegativeButton("Cancel",
               new DialogInterface.OnClickListener() {
                   public void onClick(
                       DialogInterface dialog,
                       int id) {
                        dialog.cancel();
                   }
               });
  		   	AlertDialog alert = exitAlert.create() ;
	        alert.show();
	  	   
    }
    
    /**
     * Returns null outside quest mode; in quest mode it expects myGameScene to be set.
     */
    public MyGameLayer getCurrGameLayer() {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		return myGameScene.myGameLayer;
    	}
    	return null;
    }
    
    
    public UIGameMenu getCurrGameMenu() {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		return myGameScene.myUIGameMenu;
    	}
    	return null;
    }

    
    /**
     * Only quest mode forwards the pause to the game layer.
     */
    public void pause() { 
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		myGameScene.myGameLayer.pause();
    	}
    }
    
    public void gotoMainMenu() {
        // Mode 0 matches none of the mode checks, so pause, resume, retry and finish do nothing
        // until quest mode is entered again.
        myCurrGameMode = 0;
        
        // Show services icon bar
        webViewIcon.show();
        
    }
    
    /**
     * Records the level first, then tears down any old game scene and quest menu scene before
     * building the new game and fading to it over 0.5 seconds.
     */
    public void startQuestGame(int questlv) {
    	
    	myCurrQuestLevel = questlv;
    	if (myGameScene != null) {
			clearGameScene();
		}

 		if (myQuestGameScene != null) {
     		myQuestGameScene.removeFromParentAndCleanup(true);    
    		myQuestGameScene = null;
		}

        CCTransitionScene trans = CCFadeTransition.transition(
				0.5f, GameScene.scene());
        myGameScene.createGame(questlv);
        CCDirector.sharedDirector().replaceScene(trans);

    }
    
    /**
     * Strips the current game scene's children and cleans it up, but keeps the reference, then
     * fades to the quest menu and switches to quest mode.
     */
    public void gotoQuestModeMenu() {
        
    	if (myGameScene != null) {
    		myGameScene.removeAllChildren(true);
    		myGameScene.removeAllChildren(true);    
    		myGameScene.cleanup();
    	}
  		
        CCTransitionScene trans = CCFadeTransition.transition(
				0.5f, QuestGameScene.scene());
        CCDirector.sharedDirector().replaceScene(trans);
        
        myCurrGameMode = Global.GAME_MODE_QUEST;
    }
    
    /**
     * Besides the game layer and menu, resumes each non-null quest menu from index 0 to
     * MAX_NUM_STAGE - 1.
     */
    public void resume() {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		myGameScene.myGameLayer.resume();
    		myGameScene.myUIGameMenu.resume();
 			if (myQuestGameScene != null) {
				for (int i = 0; i < QuestGameScene.MAX_NUM_STAGE; i++) {
					if (myQuestGameScene.myQuestMenu[i] != null) {
						myQuestGameScene.myQuestMenu[i].resume();
					}
				}
			}

    	}
    }
    
	/**
	 * The game layer is removed before its scene, and both references are nulled so that later
	 * null checks skip them.
	 */
	public void clearGameScene() {
		if (myGameScene != null) {
			if (myGameScene.myGameLayer != null) {
				myGameScene.myGameLayer.removeAllChildren(true);
				myGameScene.myGameLayer.removeFromParentAndCleanup(true);
				myGameScene.myGameLayer = null;
			}
			myGameScene.removeAllChildren(true);
			myGameScene.removeFromParentAndCleanup(true);
			myGameScene = null;
		}
	}

    /**
     * Rebuilds the game at the stored level, so a retry replays the same stage.
     */
    public void retryGame() {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
            CCTransitionScene trans = CCFadeTransition.transition(
    				0.5f, GameScene.scene());
            myGameScene.createGame(myCurrQuestLevel);
            CCDirector.sharedDirector().replaceScene(trans);    		
    	}
    }
    
    /**
     * From level 3 this calls startQuestGame(4), which also stores 4 as the current level.
     */
    public void nextLevelGame() {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		startQuestGame(myCurrQuestLevel + 1);
    	}
    }
     
    
    /**
     * In quest mode, adds one to the stored quest count on each call; a saved count of 0, or no
     * saved count, becomes 1.
     */
    public void finishGame(int score, float time, boolean winFlag) {
    	if (myCurrGameMode == Global.GAME_MODE_QUEST) {
    		int questCount = mDataManager.getData(Global.KEY_QUEST_COUNT, 0);
    		questCount++;
    		mDataManager.saveData(Global.KEY_QUEST_COUNT, questCount);
    	}
    }
}
