package com.ixrovex.wgnradio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdViewListener;
import com.google.ads.DoubleClickSpec;
import com.google.ads.GoogleAdView;
import com.dorrivan.android.AppMeasurement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * This activity hosts the Live and Podcasts tabs. It sends commands to wgnradioservice and
 * wgnprogramguideservice as startService intents and hears their answers through RadioReceiver.
 * View changes made from background threads go through MainHandler, which runs on the main thread.
 * Its message codes are the constants below and must stay distinct.
 */
public class wgnradio extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
	// shared constants
	static final int UPDATE_VOLUME = 1;
	static final int UPDATE_PLAYPAUSE_PLAY = 2;
	static final int UPDATE_PLAYPAUSE_STOP = 3;
	static final int UPDATE_PLAYPAUSE_PAUSE = 4;
	static final int UPDATE_PODCAST_LIST = 5;
	static final int START_MEDIA_PLAYER = 6;
	static final int START_PLAYING_PODCAST = 7;
	static final int PLAYING_PODCAST_FAILURE = 8;
	static final int SHOW_CONNECTING = 9;
	static final int DISMISS_PROGRESS_DIALOG = 10;
	static final int PLAY = 11;
	static final int SHOW_CANNOT_PLAY_LIVE_TOAST = 12;
	static final int SHOW_CANNOT_PLAY_PODCAST_TOAST = 13;
	static final int SHOW_CONNECTING_PODCAST = 14;
	static final int PLAY_PODCAST = 15;
	static final int UPDATE_PLAYER_AND_TOPPER_UI = 16;
	static final int UPDATE_UI_FRESH_START = 17;
	static final int SET_LIVE_TAB = 18;
	static final int SET_PODCAST_TAB = 19;
	static final int SHOW_CONNECT_LIVE_TIMEOUT_TOAST = 20;
	static final int UPDATE_PG_INFO = 21;
	static final int UPDATE_PG_BITMAP = 22;
	static final int UPDATE_PC_LIST = 23;
	static final int SHOW_CONNECTIVITY_LOST_TOAST = 24;
	static final int UPDATE_PC_BITMAP = 25;
	static final int INIT_UI = 26;
	static final int START_PG_SERVICE = 27;
	static final int PARSE_PODCAST_FEED = 28;
	static final int SHOW_PG_NO_CONNECTIVITY_TOAST = 29;
	static final int SHOW_NO_CONNECTIVITY_CANNOT_LOAD_PODCAST_LIST_TOAST = 30;
	static final int SHOW_CANNOT_LOAD_PLS_DATA_TOAST = 31;
	static final int UPDATE_PODCAST_LIST_HEADER_IMAGE = 32;
	static final int REFRESH_AD = 33;
	static final int SHOW_PG_NO_PODCAST_DATA_TOAST = 34;
	static final int SHOW_CONNECT_PODCAST_TIMEOUT_TOAST = 35;
	static final int UPDATE_PC_LIST_IMG = 36;
	static final int BLANK_TOP = 37;
	static final int PODCAST_TOP = 38;
	
	// log tag
	private static final String TAG = wgnradio.class.getSimpleName();
	
	// options menu item ids
    private static final int MENU_ID_HELP = Menu.FIRST; // 1
    private static final int MENU_ID_ABOUT = Menu.FIRST + 1; // 2
	
	// activities id for call and text tabs
	private static int CALL_REQUEST = 1;
    /**
     * All three request codes are 1, so onActivityResult cannot tell these activities apart and
     * handles every return in the same way.
     */
    private static int TEXT_REQUEST = 1;
    private static int EMAIL_REQUEST = 1;
    
    // identifies context menu items
	static final int CONTEXT_MENU_ID_PLAY = 0;
	static final int CONTEXT_MENU_ID_EMAILTOAFRIEND = 1;

	// declare variables
	Context mContext = null;
	Activity mActivity = this;
	boolean mFirstTime = true;
	int mMaxVolume = 0;
	int mVolume = 0;
	private AudioManager mAudioManager;
	private IntentFilter mIntentFilter;
	private RadioReceiver mReceiver;
	private ImageView mPlayPauseView;
	private ImageView mTopperBottomView;
	private SeekBar mSeekBar;
	private ImageView mLiveButton;
	private ImageView mPodcastButton;
	private ImageView mTextButton;
	private ImageView mCallButton;
	private boolean mVolumeHardKeyUsed;
	private View mPlayerView;
	private Resources mResources;
	/**
	 * Mirrors the service's player state. It starts as RELEASED, so the first tap on play goes
	 * through the connect path.
	 */
	private int mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED; // IDLE state
	private ProgressDialog mProgressDialog;
	private String mLiveUrl = null;
	private Boolean mLivePlays = false;
	private Boolean mPodcastPlays = false;
	private Boolean mFreshStart = true;
	private Boolean mTriedToPlayLiveFirstTime = true;
	private Boolean mTryingToPlay = false;
	// declare handler
	private Handler mHandler = new MainHandler();
	// podcasts
	private ListView mPodcastCategoryListView = null;
	private PodcastsListAdapter mPodcastCategoryListAdapter = null;
	private ArrayList<PodcastCategory> mPodcastCategories = new ArrayList<PodcastCategory>();
	// podcast list
	private ListView mPodcastListView = null;
	private RssFeedArrayAdapter mRssFeedArrayAdapter = null;
	private ArrayList<RssFeedItem> mRssFeedItems = new ArrayList<RssFeedItem>();
	private String mPodcastFeed = null;
	private boolean mPodcastListViewScrollStopped;
	// podcast list header (podcast category list header)
	private ImageView mPodcastListHeaderIconView;
	private TextView mPodcastListHeaderTitleView;
	private TextView mPodcastListHeaderDescriptionView;
	// podcast category list
	private View mPodcastCategoryListWrapper;
	/**
	 * -1 means no category is selected. Fetch failures reset it to this value.
	 */
	private int mSelectedPodcastCategory = -1;
	private ProgressBar mPcSpinner;
	// podcast list
	private View mPodcastListWrapper;
	private String mPodcastUrl;
	private int mSelectedPodcast;
	// tab selection state
	private boolean mPodcastTabAlreadySelected;
	private boolean mLiveTabAlreadySelected;
	// live urls from pls file
	private Boolean mPlsDataLoaded = false;
	private ArrayList<String> mLiveUrls = new ArrayList<String>();
	/**
	 * Index into mLiveUrls. Its starting value of 1 is clamped to 0 by getPlsData when the list is
	 * shorter.
	 */
	private int mLiveUrlIndex = 1;
	// program guide
	private ImageView mPgImageView;
	private View mPgImageViewWrapper;
	private TextView mPgTextView;
	private String mPgTitle = "";
	private String mPgImageLink = "";
	private Bitmap mPgBitmap = null;
	// last selected tab
	private boolean mLastTabLive = true; // a fresh start selects the Live tab
	private String mPodcastCategoryImageLink;
	// podcast category currently playing
	private ImageView mPcImageView;
	private View mPcImageViewWrapper;
	private TextView mPcTextView;
	private String mPcTitle = "";
	private int mPcIndex;
	private String mPcImageLink = "";
	private String mPodcastTitle;
	private Bitmap mPcBitmap = null;
	// remember if current player is live or podcast
	private Boolean mPodcastPlayer = false;
	// AdMob
	private GoogleAdView mAdView;
	// default wgn logo drawable
	Drawable mWgnLogoDrawable = null;
	// AdMob double click spec
	DoubleClickSpec mDoubleClickSpec = null;
	// need these to help OAM
	private static String mDeviceId = "";
    private static String mDeviceVersion = "";
    private static String mDeviceOs = "";
    private static String mLanguage = "English";
	AppMeasurement mAppMeasurement;
	// Program Guide image
	private Boolean mPgImageAvailable = false;
    // memory cache for program guide and podcast category images
    private ArrayList<Thumbnail> mImageInMemoryCache = new ArrayList<Thumbnail>();
    // SD card
    boolean mExternalStorageAvailable = false;
	boolean mExternalStorageWriteable = false;
    // create receiver for catching SD card "mounted" event, allows to react if SD card available at runtime
  	private BroadcastReceiver mSDCardMountEventReceiver = null;
  		
  	/******************************************************************************************/
	/* onCreate */
	/******************************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mContext = this;

        // in development, be nice and allow to turn off log messages
    	if (globals.ENABLE_LOGS) { Log.e(TAG, "onCreate (TaskId = " +  getTaskId() + ")"); }
        
    	// request window feature and set content view
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must run before setContentView, or the window feature request
        // throws.
        setContentView(R.layout.main);
        
        // associate AudioManager
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		
		// retrieve resources
		mResources = getResources();
		
		// get media max volume 
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		// in development, be nice and allow to turn off log messages
   		if (globals.ENABLE_LOGS) { Log.e(TAG, "max volume = " + mMaxVolume); }

		// get current media volume 
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		// in development, be nice and allow to turn off log messages
   		if (globals.ENABLE_LOGS) { Log.e(TAG, "volume = " + mVolume); }
     
		// bind hard keys to media player (to control volume)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// create media player broadcast message receiver
		mReceiver = new RadioReceiver();
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(globals.RADIO_ACTION_PLAYS_LIVE);
		mIntentFilter.addAction(globals.RADIO_ACTION_PLAYS_PODCAST);
		mIntentFilter.addAction(globals.RADIO_ACTION_PAUSED);
		mIntentFilter.addAction(globals.RADIO_ACTION_RESUMED);
		mIntentFilter.addAction(globals.RADIO_ACTION_STOPPED);
		mIntentFilter.addAction(globals.RADIO_PLAYER_STATE);
		mIntentFilter.addAction(globals.RADIO_ACTION_LIVE_DOES_NOT_PLAY);
		mIntentFilter.addAction(globals.RADIO_ACTION_PODCAST_DOES_NOT_PLAY);
		mIntentFilter.addAction(globals.RADIO_ACTION_CONNECT_LIVE_TIMEOUT);
		mIntentFilter.addAction(globals.RADIO_ACTION_CONNECT_PODCAST_TIMEOUT);
		mIntentFilter.addAction(globals.RADIO_ACTION_LIVE_PLAYTIME);
		mIntentFilter.addAction(globals.RADIO_ACTION_PODCAST_PLAYTIME);
		mIntentFilter.addAction(globals.PG_ACTION_UPDATE);
		mIntentFilter.addAction(globals.PG_ACTION_NEWPODCASTCATEGORYFOUND);
		mIntentFilter.addAction(globals.PG_ACTION_NO_CONNECTIVITY);
		mIntentFilter.addAction(globals.PG_ACTION_NO_PODCAST_DATA);
		// Registered in onCreate and unregistered in onDestroy. Every action the service or the
		// program guide service sends must be added to this filter, or RadioReceiver never sees
		// it.
		this.registerReceiver(mReceiver, mIntentFilter);
		
        // show first AdMob ad 
        if (globals.ENABLE_ADS) {
        	// AdMob DART ads
        	mDoubleClickSpec = new DoubleClickSpec("YOUR_DOUBLECLICK_AD_UNIT");
        	mDoubleClickSpec.setSizeProfile(DoubleClickSpec.SizeProfile.XL);
 
        	mAdView = (GoogleAdView)findViewById(R.id.adview);
        	mAdView.setAdViewListener(new AdViewListener() {
        		@Override
        		public void onClickAd() {}
        		
        		@Override
        		public void onStartFetchAd() {}
        		
        		@Override
        		public void onFinishFetchAd() {
        			if (globals.ENABLE_LOGS) { Log.e(TAG, "ON FINISH FETCH AD"); }
        		}
        	});
        	try {
        		// The first ad is shown here, and REFRESH_AD then reschedules itself every
        		// AD_REFRESH_TIME_INTERVAL.
        		mAdView.showAds(mDoubleClickSpec);
        		// re-show the ads every 5 seconds from now on
        		mHandler.sendEmptyMessageDelayed(REFRESH_AD, globals.AD_REFRESH_TIME_INTERVAL);
        		}
        	catch(Exception e)
            {
               e.printStackTrace();
            }
        	mAdView.setVisibility(View.VISIBLE);
        }
                
		// get device ID
    	TelephonyManager tm = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
	    mDeviceId = tm.getDeviceId();

	    // in development, be nice and allow to turn off log messages
  		if (globals.ENABLE_LOGS) { Log.e(TAG, "device ID is " + mDeviceId); }

  		// get device OS software version
	    mDeviceOs = tm.getDeviceSoftwareVersion();

	    // in development, be nice and allow to turn off log messages
  		if (globals.ENABLE_LOGS) { Log.e(TAG, "device software is " + mDeviceOs); }

	    // init Dorrivan object
        if (globals.ENABLE_OAM) {
	        // get OAM handle
        	mAppMeasurement = new AppMeasurement(getApplication());
	        // set OAM account ID
        	mAppMeasurement.account = globals.OAM_ACCOUNT;
	        // enable/disable SSL
        	mAppMeasurement.ssl = globals.OAM_SSL;
	        // enable/disable  Logs for debugging
        	mAppMeasurement.debugTracking = globals.OAM_LOGCAT;
        	mAppMeasurement.dc=globals.OAM_DC;
        }
        
        // check if SD card is available & create cache directory
        startWatchingExternalStorage();
        // startWatchingExternalStorage has already set the storage flags by this point. The
        // directory creation and the cleanup below depend on those flags, so the order of these
        // calls matters.
        registerExternalStorageListener();
        createSDCacheDirectory();
        cleanSDCache();
    }
    
    /******************************************************************************************/
    /* onStart (internal wgnradio function - called when User returns to the Activity) */
	/******************************************************************************************/
    @Override
    protected void onStart()
    {
    	super.onStart();

    	// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onStart (TaskId = " + getTaskId() + ")"); }
    	
		// get and load live urls from pls file
    	if (!mPlsDataLoaded) {
			// check for url list in shared preferences
    		SharedPreferences settings= getSharedPreferences("WGN Radio LIVE urls", 0);
    		settings.getInt("LIVE URLS COUNT", 0);
			// kept at 0 to force pls querying at each start
			int live_urls_count = 0;
			// found good data
			if (live_urls_count != 0) {
				for (int index = 0; index < live_urls_count; index++) {
					mLiveUrls.add(settings.getString("LIVE URL " + Integer.toString(index), ""));
				}
				mLiveUrlIndex = settings.getInt("GOOD LIVE URL INDEX", 0);
				mPlsDataLoaded = true;
				// initialize and lay out the UI
				mHandler.sendEmptyMessage(INIT_UI);
    		}
			// did not find good data
			else {
				// run thread that retrieves pls data.
				showProgressDialog (globals.PROGRESS_DIALOG_TEXT_LOADING);
				// The playlist is fetched off the main thread. INIT_UI is posted back through
				// mHandler because initUI touches views. On failure mPlsDataLoaded stays false, so
				// the UI is not built and the next onStart tries again.
				Thread t = new Thread(new Runnable() {
					public void run()
	                 {
						Boolean pls_data_retrieved_successfully = getPlsData();
						if (pls_data_retrieved_successfully) {
    						mPlsDataLoaded = true;
    						// initialize and lay out the UI
    						mHandler.sendEmptyMessage(INIT_UI);
						}
	                 }
				});
				t.start();
			}
    	}
    	else {
    		// in development, be nice and allow to turn off log messages
    		if (globals.ENABLE_LOGS) { Log.e(TAG, "query service for player state and content"); }
			// Once the UI exists, each return to the activity only asks the service for its state.
			// The answer comes back as the RADIO_PLAYER_STATE broadcast handled in RadioReceiver.
			Intent serviceIntent = new Intent(mContext, wgnradioservice.class);
			serviceIntent.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_GETPLAYERSTATE);
			mContext.startService(serviceIntent);
    	}
    }
    
    /******************************************************************************************/
    /* onRestoreInstanceState */
	/******************************************************************************************/
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        // in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onRestoreInstanceState (TaskId = " + getTaskId() + ")"); }
    }
    
    /******************************************************************************************/
    /* onResume */
	/******************************************************************************************/
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onResume (TaskId = " + getTaskId() + ")"); }
    }
    
    /******************************************************************************************/
    /* onSaveInstanceState */
	/******************************************************************************************/
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onSaveInstanceState (TaskId = " + getTaskId() + ")"); }
		
        super.onSaveInstanceState(outState);
    }
    
    /******************************************************************************************/
    /* onPause */
	/******************************************************************************************/
    @Override
    protected void onPause()
    {
    	// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onPause (TaskId = " + getTaskId() + ")"); }
        super.onPause();
    }
    
    /******************************************************************************************/
    /* onStop (internal wgnradio function - called when User leaves Activity) */
	/******************************************************************************************/
    @Override
    protected void onStop()
    {
    	// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onStop (TaskId = " + getTaskId() + ")"); }
        
        super.onStop();
    }

    /******************************************************************************************/
    /* onDestroy (internal wgnradio function - called when User closes Activity) */
	/******************************************************************************************/
    @Override
    protected void onDestroy()
    {
    	// in development, be nice and allow to turn off log messages
   		if (globals.ENABLE_LOGS) { Log.e(TAG, "onDestroy (TaskId = " + getTaskId() + ")"); }
   		
   		// dismiss external storage broadcast listener
   		stopWatchingExternalStorage();
   		
   		// unregister the SD card "mounted" broadcast handler
		if (mSDCardMountEventReceiver != null) {
			unregisterReceiver(mSDCardMountEventReceiver);
			mSDCardMountEventReceiver = null;
		}
		
   		// request program guide service to stop
		Intent pgsi = new Intent(mContext, wgnprogramguideservice.class);
		// The task id lets the program guide service tell which activity sent the stop request.
		pgsi.putExtra(globals.APP_TO_PGS_COMMAND_ID, globals.APP_TO_PGS_COMMAND_VALUE_STOPSELF);
		// pass activity task id to PGS
		pgsi.putExtra(globals.APP_TO_PGS_ACTIVITYTASKID_ID, mActivity.getTaskId());
		mContext.startService(pgsi);
		
		// stop the radio service if playback is paused
		if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_PAUSED) {
			// Only a paused player stops the radio service here. A service that is still playing
			// keeps running after the activity is gone.
			Intent rsi = new Intent(mContext, wgnradioservice.class);
			stopService(rsi);
		}
		
		// unregister the main receiver
    	this.unregisterReceiver(mReceiver);
    	
    	// clear receiver
    	mIntentFilter = null;
        mReceiver = null;
        
        // dismiss progress dialog
        dismissProgressDialog();
        
        // clear memory cache and recycle Bitmaps
        for (int i=0; i<mImageInMemoryCache.size(); i++) {
        	// The cached bitmaps are recycled here, and none of them may be drawn afterwards.
        	Bitmap bm = mImageInMemoryCache.get(i).getBitmap();
        	if (bm != null)
        		bm.recycle();
        }
        mImageInMemoryCache.clear();

        // recycle Bitmaps
        if (mPgBitmap != null)
        	mPgBitmap.recycle();
        if (mPcBitmap != null)
        	mPcBitmap.recycle();
        
        // continue to destroy
        super.onDestroy();
    }
    
	/******************************************************************************************/
	/* initUI */
	/******************************************************************************************/
    private void initUI()
    {                    
        // set wgnlogo drawable
        mWgnLogoDrawable = getResources().getDrawable(R.drawable.wgn_logo);
        
        // wire views
        mPlayerView = findViewById(R.id.player);
        mTopperBottomView = (ImageView)findViewById(R.id.topperbottom);
        mPlayPauseView = (ImageView)findViewById(R.id.playpause);
        mLiveButton = (ImageView)findViewById(R.id.live);
        mPodcastButton = (ImageView)findViewById(R.id.podcastbutton);
        mTextButton = (ImageView)findViewById(R.id.text);
        mCallButton = (ImageView)findViewById(R.id.call);
        mPodcastCategoryListWrapper = findViewById(R.id.podcastcategorylistwrapper);
        mPodcastListWrapper = findViewById(R.id.podcastlistwrapper);
        mPodcastCategoryListView = (ListView)findViewById(R.id.podcastcategorylist);
        mPodcastListView = (ListView)findViewById(R.id.podcastlist);
        mPgImageViewWrapper = findViewById(R.id.pgimagewrapper);
        mPgImageView = (ImageView)findViewById(R.id.pgimage);
        mPcImageViewWrapper = findViewById(R.id.pcimagewrapper);
        mPcImageView = (ImageView)findViewById(R.id.pcimage);
        mPgTextView = (TextView)findViewById(R.id.pgtext);
        mPcTextView = (TextView)findViewById(R.id.pctext);
        mPodcastListHeaderIconView = (ImageView)findViewById(R.id.podcastlistheadericon);
        mPodcastListHeaderTitleView = (TextView)findViewById(R.id.podcastlistheadertitle);
        mPodcastListHeaderDescriptionView = (TextView)findViewById(R.id.podcastlistheaderdescription);
        mPcSpinner = (ProgressBar)findViewById(R.id.pcspinner);
        
        // GUI manipulation and wiring
        mPlayerView.setVisibility(View.GONE);
        mTopperBottomView.setVisibility(View.GONE);
        mPlayPauseView.setOnClickListener(this);
        
        // seek bar for live + podcast viewing
        mVolumeHardKeyUsed = false;
        mSeekBar = (SeekBar)findViewById(R.id.seek);
        mSeekBar.setOnSeekBarChangeListener(this);
        mHandler.sendEmptyMessage(UPDATE_VOLUME);
        
        /*** "Live" screen button ***/
        mLiveButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				if (globals.ENABLE_LOGS) { Log.e(TAG, "user clicked Live tab"); }
				// Repeated taps on Live do nothing until another tab clears
				// mLiveTabAlreadySelected.
				if (!mLiveTabAlreadySelected) { // performs changes only if new selection
					//  analytics
		    		if (globals.ENABLE_OAM) {
		    			mAppMeasurement.pageName = "Android / WGN Radio - Live";
			    		mAppMeasurement.channel = "WGN Radio:product";
			    		mAppMeasurement.prop1 = mDeviceId;
			    		mAppMeasurement.prop2 = mDeviceVersion;
			    		mAppMeasurement.prop3 = mDeviceOs;
			    		mAppMeasurement.prop6 = "WGN Radio:1.4";
			    		mAppMeasurement.prop7 = mLanguage;
			    		mAppMeasurement.track();
		    		}
		    		// update UI
					remove_button_selection();
	    			mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
					mPcSpinner.setVisibility(View.GONE);
					mPodcastCategoryListWrapper.setVisibility(View.GONE);
		            mPodcastListWrapper.setVisibility(View.GONE);
		            if (globals.ENABLE_ADS)
		            	mAdView.setVisibility(View.VISIBLE);
					mPlayerView.setVisibility(View.VISIBLE);
					mPgTextView.requestFocus();
					// force LIVE playing on tab selection if stream is not LIVE and the current player is a podcast
					if (!mLivePlays && mPodcastPlayer) {
						// set the right live url
		        		if (mLiveUrls.size() == 0) {
		        			mLiveUrl = null;
		        		}
		        		else
		        			mLiveUrl = mLiveUrls.get(mLiveUrlIndex);
						// Switching to Live from a podcast starts the live stream right away. A
						// null url is sent when no playlist urls are known.
						mHandler.sendEmptyMessage(SHOW_CONNECTING);
					}
					mLiveTabAlreadySelected = true;
					mLastTabLive = true;
				}
			}
        });
        
        /*** "Podcasts" screen button ***/
        mPodcastButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				if (globals.ENABLE_LOGS) { Log.e(TAG, "user clicked Podcasts tab"); }
				// update UI
				remove_button_selection();
    			mPodcastButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcastselected));
				// Clearing this flag lets the next Live tap rebuild the live view.
				mLiveTabAlreadySelected = false;
				//  analytics
	    		if (globals.ENABLE_OAM) {
			    	mAppMeasurement.pageName = "Android / WGN Radio - Podcast Menu";
		    		mAppMeasurement.channel = "WGN Radio:product";
		    		mAppMeasurement.prop1 = mDeviceId;
		    		mAppMeasurement.prop2 = mDeviceVersion;
		    		mAppMeasurement.prop3 = mDeviceOs;
		    		mAppMeasurement.prop6 = "WGN Radio:1.4";
		    		mAppMeasurement.prop7 = mLanguage;
			    	mAppMeasurement.track();
	    		}
	    		if (globals.ENABLE_ADS)
	    			findViewById(R.id.adview).setVisibility(View.GONE);
				mPlayerView.setVisibility(View.GONE);
	            mPodcastListWrapper.setVisibility(View.GONE);
	            mPodcastCategoryListWrapper.setVisibility(View.VISIBLE);
	            // fill podcasts category list and show progress spinner
	            if (mPodcastCategories.size() == 0) {
		            // The spinner stays until the first category arrives, and UPDATE_PC_LIST hides
		            // it.
		            mPcSpinner.setVisibility(View.VISIBLE);
	            } else {
	            	mPodcastCategoryListView.setSelection(0);
	            }
				mLastTabLive = false;
			}
        });
        
        /*** "Text" button ***/
        mTextButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				if (globals.ENABLE_LOGS) { Log.e(TAG, "user clicked Text tab"); }
				//  analytics
	    		if (globals.ENABLE_OAM) {
		    		mAppMeasurement.pageName = "Android / WGN Radio";
		    		mAppMeasurement.channel = "WGN Radio:product";
		    		mAppMeasurement.prop1 = mDeviceId;
		    		mAppMeasurement.prop2 = mDeviceVersion;
		    		mAppMeasurement.prop3 = mDeviceOs;
		    		mAppMeasurement.prop6 = "WGN Radio:1.4";
		    		mAppMeasurement.prop7 = mLanguage;
		    		mAppMeasurement.trackLink(null, "o", globals.OAM_APP_EVENTNAME_TEXT);
		    		}
				// update UI
	        	remove_button_selection();
    			mTextButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_textselected));
    			// call text messaging application
    			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
    			sendIntent.putExtra("address", "55555");
    			sendIntent.putExtra("sms_body", "text goes here...");
    			sendIntent.setType("vnd.android-dir/mms-sms");
    			startActivityForResult(sendIntent, TEXT_REQUEST);
			}
        });
        
        /*** "Call" button ***/
        mCallButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) {
				if (globals.ENABLE_LOGS) { Log.e(TAG, "user clicked Call tab"); }
				// update UI
	        	remove_button_selection();
    			mCallButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_callselected));
				// call telephone dialer
				try
                {
				   // ACTION_CALL needs the phone permission and a dialer. If the activity cannot
				   // be started, the tab stays highlighted and only the log records the failure.
				   startActivityForResult(new Intent(Intent.ACTION_CALL, Uri
				      .parse(globals.WGNTELEPHONE)), CALL_REQUEST);
                }
                catch (Exception e)
                {
                	if (globals.ENABLE_LOGS) { Log.e(TAG, "Failed to invoke call", e);}
                }
				//  analytics
	    		if (globals.ENABLE_OAM) {
		    		mAppMeasurement.pageName = "Android / WGN Radio";
		    		mAppMeasurement.channel = "WGN Radio:product";
		    		mAppMeasurement.prop1 = mDeviceId;
		    		mAppMeasurement.prop2 = mDeviceVersion;
		    		mAppMeasurement.prop3 = mDeviceOs;
		    		mAppMeasurement.prop6 = "WGN Radio:1.4";
		    		mAppMeasurement.prop7 = mLanguage;
		    		mAppMeasurement.trackLink(null, "o", globals.OAM_APP_EVENTNAME_CALL);
		    		}
			}
        });
        
        // declare podcast categories list adapter
        mPodcastCategoryListAdapter = new PodcastsListAdapter(this, R.layout.podcastcategoryrow, mPodcastCategories);
        mPodcastCategoryListView.setAdapter(mPodcastCategoryListAdapter);
        
        // declare podcast categories list view click listener handler
        final AdapterView.OnItemClickListener myPodcastsListViewClickListenerHandler = new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView parent, View v, int position, long id) {
        		// user picks a new category
        		if (mSelectedPodcastCategory != position) {
        			// A category's feed is fetched only when the selection changes. Tapping the
        			// loaded category again just shows its list. Both failure paths set the
        			// selection back to -1, so a retry refetches.
        			mSelectedPodcastCategory = position;
	            	String link = mPodcastCategories.get(position).getXmlLink();
	            	mPodcastCategoryImageLink = mPodcastCategories.get(position).getImageLink();
	            	performRequest(link); // parses link to XML and shows podcasts list on success
	            	//  analytics
	        		if (globals.ENABLE_OAM) {
		        		mAppMeasurement.pageName = "Android / WGN Radio - Podcast List";
			    		mAppMeasurement.channel = "WGN Radio:product";
			    		mAppMeasurement.prop1 = mDeviceId;
			    		mAppMeasurement.prop2 = mDeviceVersion;
			    		mAppMeasurement.prop3 = mDeviceOs;
			    		mAppMeasurement.prop6 = "WGN Radio:1.4";
			    		mAppMeasurement.prop7 = mLanguage;
		        		mAppMeasurement.track();
	        		}
	            }
	            // user clicks category list already selected before -- simply back up (user can now hit back to grab list)
	            else {
	            	mPodcastCategoryListWrapper.setVisibility(View.GONE);
	            	mPodcastListWrapper.setVisibility(View.VISIBLE);
	            }
            }
        };
        
        mPodcastCategoryListView.setOnItemClickListener(myPodcastsListViewClickListenerHandler);
        
        // declare Podcast list adapter
        mRssFeedArrayAdapter = new RssFeedArrayAdapter(this, R.layout.podcastrow, mRssFeedItems);
        mPodcastListView.setAdapter(mRssFeedArrayAdapter);
        
        // declare podcast list click listener handler
        final AdapterView.OnItemClickListener podcastListViewClickListenerHandler = new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView parent, View v, int position, long id) {
        		if (globals.ENABLE_LOGS) { Log.e(TAG, "selected a Podcast to be played"); }
                // store data for podcast player
                mPodcastUrl = mRssFeedItems.get(position).getLink();
                mSelectedPodcast = position; // selected podcast index
                // Builds the title as "<category> <pubDate>", followed by " (<timespot> CT)" when
                // the category has a non-empty timespot. mSelectedPodcastCategory must still point
                // to the category whose feed filled mRssFeedItems.
                mPodcastTitle = mPodcastCategories.get(mSelectedPodcastCategory).getTitle() + " " + mRssFeedItems.get(position).getPubDate();
                // takes care of some podcasts having timespots which need to be included
                String timespot = mPodcastCategories.get(mSelectedPodcastCategory).getTimespot();
				if (timespot != null && !timespot.equalsIgnoreCase("")) {
					mPodcastTitle += " (" + timespot + " CT)";
				}
				mHandler.sendEmptyMessage(SHOW_CONNECTING_PODCAST);
            }
        };
        
        mPodcastListView.setOnItemClickListener(podcastListViewClickListenerHandler);
        
        mPodcastListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        mPodcastListViewScrollStopped = false;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                        mPodcastListViewScrollStopped = true;
                }
			}
        });
        
        // show context menu options when new section is clicked
        this.registerForContextMenu(mPodcastListView);

    }
    
    /***************************************************************/
    /* onCreateContextMenu */
    /***************************************************************/
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add  (0, CONTEXT_MENU_ID_PLAY, 0, "Play");
        menu.add  (0, CONTEXT_MENU_ID_EMAILTOAFRIEND, 0, "Email to a friend");
    }
    
    /***************************************************************/
    /* onContextItemSelected */
    /***************************************************************/
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        switch (item.getItemId()) {
        	case CONTEXT_MENU_ID_PLAY:
        	{  // NOTE: mPodcastCategories.get(mSelectedPodcastCategory) is the podcast category, mRssFeedItems.get(info.position) is the actual podcast
                // Goes through the row click listener, so playing from the context menu sets the
                // same url and title as tapping the row.
                mPodcastListView.performItemClick(info.targetView, info.position, info.id); // plays it as picking the row does
                return true;
            }
        	case CONTEXT_MENU_ID_EMAILTOAFRIEND:
            {  // NOTE: mPodcastCategories.get(mSelectedPodcastCategory) is the podcast category, mRssFeedItems.get(info.position) is the actual podcast
    	        // create e-mail text
            	String message ="Your friend has sent you this podcast from the WGN Radio 720 Android application:" + "\n\n"; 
            	// The context menu is registered only on the podcast list, which is shown only
            	// after a category's feed has been parsed, so mSelectedPodcastCategory is a valid
            	// index here.
            	message += mPodcastCategories.get(mSelectedPodcastCategory).getTitle() + " " + mRssFeedItems.get(info.position).getPubDate() + "\n\n";
            	message += mRssFeedItems.get(info.position).getDescription() + "\n\n";
            	message += "Click the following link to play the podcast:" + "\n";
            	message += mRssFeedItems.get(info.position).getLink();
            	// launch e-mail app
    	        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND); 
    	        emailIntent.setType("plain/text");
    	        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WGN Radio" + " " + mPodcastCategories.get(mSelectedPodcastCategory).getTitle() + " " + mRssFeedItems.get(info.position).getPubDate());
    	        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    	        startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), EMAIL_REQUEST);
    	        return true;
            }
        }
        return super.onContextItemSelected(item);
    }
    
	/***************************************************************/
    /* remove_button_selection */
    /***************************************************************/
    private void remove_button_selection() {
   	 	mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listennative));
    	mPodcastButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcastsnative));
    	mTextButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_textnative));
    	mCallButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_callnative));
    }
    
    /***************************************************************/
    /* showProgressDialog */
    /***************************************************************/
    private void showProgressDialog(String text) {
		// Only the latest dialog is kept in mProgressDialog, so each show must be matched by one
		// dismiss before the next show. Otherwise the earlier dialog can no longer be closed.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(text);
		// The dialog cannot be cancelled by the user, so only DISMISS_PROGRESS_DIALOG or onDestroy
		// removes it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
	
    /***************************************************************/
    /* dismissProgressDialog */
    /***************************************************************/
    private void dismissProgressDialog() {
		// dismiss progress dialog
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			// Clearing the field makes a repeated dismiss do nothing. Several paths send
			// DISMISS_PROGRESS_DIALOG for the same dialog.
			mProgressDialog = null;
		}
	}

    /***************************************************************/
    /* onActivityResult */
    /***************************************************************/
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onActivityResult triggered"); }
		
		// The Text and Call buttons change the tab highlight when tapped. This puts back the Live
		// or Podcasts highlight that mLastTabLive remembers.
		if (requestCode == CALL_REQUEST || requestCode == TEXT_REQUEST || requestCode == EMAIL_REQUEST) {
			// in development, be nice and allow to turn off log messages
			if (globals.ENABLE_LOGS) { Log.e(TAG, "got back from Call/Text activity, last tab was Live ? " + mLastTabLive);	}
			// set back the right tab
			if (mLastTabLive) {
				// update UI
	        	remove_button_selection();
    			mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
	        	mLiveTabAlreadySelected = true;
			}
			else {
				// update UI
	        	remove_button_selection();
    			mPodcastButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcastselected));
				mLiveTabAlreadySelected = false;
			}
		}
	}

    /***************************************************************/
    /* onKeyDown */
    /***************************************************************/
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event) {
		// catch "back" button
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// back out of list view activities to return each time to main view
			if (mPodcastListWrapper != null && mPodcastListWrapper.getVisibility() == View.VISIBLE) {
				mPodcastListWrapper.setVisibility(View.GONE);
            	mPodcastCategoryListWrapper.setVisibility(View.VISIBLE);
				// Returns without calling super, so the activity's default back handling does not
				// run for this press. Each back press therefore moves up only one level, from the
				// podcast list to the categories and then to the player.
				return false;
			}
			// back out to main player view
			if (mPodcastCategoryListWrapper !=  null && mPodcastCategoryListWrapper.getVisibility() == View.VISIBLE) {
				mPodcastCategoryListWrapper.setVisibility(View.GONE);
				if (globals.ENABLE_ADS)
					mAdView.setVisibility(View.VISIBLE);
				mPlayerView.setVisibility(View.VISIBLE);
				mPgTextView.requestFocus();
				// While a podcast player is current, the Podcasts highlight is left in place when
				// returning to the player view.
				if (!mPodcastPlayer) {
					// update UI
		        	remove_button_selection();
	    			mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
					mLastTabLive = true;
				}
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
    }

    /***************************************************************/
    /* onKeyUp */
    /***************************************************************/
    @Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			// Reads the volume back from AudioManager instead of computing it, because the system
			// has already changed the stream by the time the key comes up.
			mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mVolumeHardKeyUsed = true;
			mHandler.sendEmptyMessage(UPDATE_VOLUME);
		}
		return super.onKeyUp(keyCode, event);
	}
	
    /***************************************************************/
    /* seekbar - onProgressChanged */
    /***************************************************************/
	public void onProgressChanged (SeekBar seekBar, int progress, boolean fromUser)
	{
		// only set the stream volume when the user moves the bar (not when the app or the hard keys set it)
		if (fromUser) {
			// Maps seek bar progress onto the stream's volume steps with integer division, which
			// rounds down. For example, progress 50 on a bar with max 100 and a stream maximum of
			// 15 gives 50 * 15 / 100 = 7.
			mVolume = (seekBar.getProgress() * mMaxVolume) / seekBar.getMax();
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
		}
		// Cleared on every progress change, including the programmatic one that UPDATE_VOLUME
		// causes right after a hard key press.
		mVolumeHardKeyUsed = false;
	}

    /***************************************************************/
    /* seekbar - onStartTrackingTouch */
    /***************************************************************/
	public void onStartTrackingTouch (SeekBar seekBar) {} 

    /***************************************************************/
    /* seekbar - onStopTrackingTouch */
    /***************************************************************/
	public void onStopTrackingTouch (SeekBar seekBar) {} 

	/***************************************************************/
	/* onClick */
	/***************************************************************/
	public void onClick (View v)
	{
		switch (v.getId())
		{
			case R.id.playpause:
	    	{
	            	// While playing, live is stopped and a podcast is paused. If both flags are
	            	// false, for example before the service has answered, only the button icon
	            	// changes.
	            	if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED)
	            	{
	            		// in development, be nice and allow to turn off log messages
	            		if (globals.ENABLE_LOGS) { Log.e(TAG, "stop/pause playback"); }
	            		// interrupt current stream to pause it or restart playback if streaming live
	            		if (mLivePlays) {
	            			// in development, be nice and allow to turn off log messages
	            			if (globals.ENABLE_LOGS) { Log.e(TAG, "clicked STOP while playing LIVE"); }
	            			Intent serviceIntent = new Intent(mContext, wgnradioservice.class);
	            			serviceIntent.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_STOP);
	            			mContext.startService(serviceIntent);
	            			// The local state is set without waiting for the service's STOPPED
	            			// broadcast. That broadcast sets the same value again.
	            			mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED;
	            		}
	            		else if (mPodcastPlays) {
	            			// in development, be nice and allow to turn off log messages
	            			if (globals.ENABLE_LOGS) { Log.e(TAG, "clicked PAUSE while playing PODCAST"); }
	            			// send pause message to mp3 player
	            			Intent serviceIntent = new Intent(mContext, wgnradioservice.class);
	            			serviceIntent.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_PAUSE);
	            			mContext.startService(serviceIntent);
	            			mMediaPlayerState = globals.MEDIA_PLAYER_STATE_PAUSED;
	            		}
	            		mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_playbutton_background));
	            	}
	            	else
	            	{
	            		// in development, be nice and allow to turn off log messages
		        		if (globals.ENABLE_LOGS) { Log.e(TAG, "start playback"); }
	            		// A paused podcast resumes from where it stopped, while a released player
	            		// goes through the full connect path.
	            		if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_PAUSED) {
	            			Intent serviceIntent = new Intent(mContext, wgnradioservice.class);
		            		serviceIntent.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_RESUME);
		            		mContext.startService(serviceIntent);
		            		mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;
		            		mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_pausebutton_background));
	            		}
	            		else if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_RELEASED && !mTryingToPlay) {
	            			// Blocks repeated taps while a connection attempt is still waiting for
	            			// the service to answer.
	            			mTryingToPlay = true;
		        			// mPodcastPlayer is kept after a stop, so play restarts the same kind
		        			// of content that was playing last.
		        			if (!mPodcastPlayer)
		        				mHandler.sendEmptyMessage(SHOW_CONNECTING);
		        			else
		        				mHandler.sendEmptyMessage(SHOW_CONNECTING_PODCAST);
	            		}
	            	}
	    	    
	        }
	       	break;
	       	default:
	       	break;
		}
	}
	
	/***************************************************************/
	/* performRequest */
	/***************************************************************/
	private void performRequest(final String url) {
		
		showProgressDialog (globals.PROGRESS_DIALOG_TEXT_LOADING);
		
		Thread t = new Thread() {
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
		        HttpGet httpget = new HttpGet(url);
		        
		        // create a response handler
		        ResponseHandler<String> responseHandler = new BasicResponseHandler();
		        // The feed is handed to the main thread through this shared field.
		        // PARSE_PODCAST_FEED reads it, and the dismiss message queued after it runs only
		        // once parsing is done, because handler messages run in order.
		        mPodcastFeed = null;
		        
		        // in development, be nice and allow to turn off log messages
		        if (globals.ENABLE_LOGS) { Log.e(TAG, "executing request " + httpget.getURI()); }
	            
		        try {
		        	// execute http get
			        mPodcastFeed = httpclient.execute(httpget, responseHandler);
		        }
		        catch (Exception e) {
		            e.printStackTrace();
		        }

		        // got result from server
		        if (mPodcastFeed != null) {
					// no longer listening for connections and server responses
			        httpclient.getConnectionManager().shutdown();
			        // parses podcast XML feed (requires UI work for every podcast: podcast item)
			        mHandler.sendEmptyMessage(PARSE_PODCAST_FEED);
			        // closes progress dialog
		            mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		        }
		        else {
		        	httpclient.getConnectionManager().shutdown();
		        	// closes progress dialog
		        	mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		        	// shows toast informing data (required to dismiss the popup from someplace else than the main UI thread)
		        	mHandler.sendEmptyMessage(SHOW_NO_CONNECTIVITY_CANNOT_LOAD_PODCAST_LIST_TOAST);
		        }
			}
		};
		t.start();
	}
	
	/***************************************************************/
	/* parseXMLResult */
	/***************************************************************/
	private void parseXMLResult(String xmlString)
	{
		// in development, be nice and allow to turn off log messages
		if (globals.ENABLE_LOGS) { Log.e(TAG, "inside parseXMLResult"); }
		
		// The list is emptied before parsing. If parsing fails it stays empty, and
		// mSelectedPodcastCategory is reset to -1 below.
		mRssFeedItems.clear();
		
		try {
            // get SAX Parser Factory
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                // get new SAXParser
                SAXParser sp = spf.newSAXParser();
                // get the XMLReader of the SAXParser we created
                XMLReader xr = sp.getXMLReader();
                // never resolve external entities
                xr.setEntityResolver(new EntityResolver() {
                	// Returning an empty source makes any DOCTYPE or external entity in the feed
                	// resolve to nothing, so parsing never opens another url or file.
                	public InputSource resolveEntity(String publicId, String systemId) {
                		return new InputSource(new StringReader(""));
                	}
                });
                // create a new ContentHandler and apply it to the XML-Reader
                RssFeedHandler handler = new RssFeedHandler();
                xr.setContentHandler(handler);
                // create a new InputSource from the XML string data
                InputSource is = new InputSource(new StringReader(xmlString));
                // parse the xml input
                xr.parse(is);
                // get the object of the data parsed
                List<RssFeedItem> elements = handler.getElements();
                // in development, be nice and allow to turn off log messages
                if (globals.ENABLE_LOGS) { Log.e(TAG, "nb items: " + elements.size()); }
                // filter out non audio/mpeg podcasts ?
                if (globals.FILTER_OUT_NON_AUDIO_MPEG_PODCASTS) {
                	DefaultHttpClient httpclient = new DefaultHttpClient();
                	for (RssFeedItem item : elements) {
                		// in development, be nice and allow to turn off log messages
                        if (globals.ENABLE_LOGS) { Log.e(TAG, "title: " + item.getTitle()); }
                        HttpHead httphead = new HttpHead(item.getLink());
                        HttpResponse response = httpclient.execute(httphead);
                        // getFirstHeader returns null when the header is absent, and the exception
                        // that follows ends the whole parse in the catch below rather than
                        // skipping the one item.
                        String content_type = response.getFirstHeader("Content-type").getValue();
                        // in development, be nice and allow to turn off log messages
                        if (globals.ENABLE_LOGS) { Log.e("debug","content type is " + content_type); }
                        // The whole header value must equal "audio/mpeg", ignoring case. A value
                        // that carries parameters after a ';' is filtered out.
                        if(content_type.equalsIgnoreCase("audio/mpeg"))
                        	mRssFeedItems.add(item);
                		}
                	httpclient.getConnectionManager().shutdown();
                }
                else {
                	for (RssFeedItem item : elements) {
                		// in development, be nice and allow to turn off log messages
                        if (globals.ENABLE_LOGS) { Log.e(TAG, "title: " + item.getTitle()); }
                        mRssFeedItems.add(item);
                	}
                }
               
                // in development, be nice and allow to turn off log messages
                if (globals.ENABLE_LOGS) { Log.e(TAG, "done"); }
                
                // update the list
                mHandler.sendEmptyMessage(UPDATE_PODCAST_LIST);
               
            } catch(Exception e) {
                // in development, be nice and allow to turn off log messages
                if (globals.ENABLE_LOGS) { Log.e(TAG, "parseXMLResult error: " + e); }
                // Resetting the selection means that tapping the same category again fetches its
                // feed again, instead of only showing the empty list.
                mSelectedPodcastCategory = -1;
                // error is shown on screen
                mHandler.sendEmptyMessage(SHOW_PG_NO_PODCAST_DATA_TOAST);
            }
    }
	
	/***************************************************************/
	/* getRedirectionUrl */
	/***************************************************************/
	private String getRedirectionUrl(String url)
	{
		String prev_url = url, temp = url;
		final int max_redirects = 50;
		int i = 0;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setBooleanParameter("http.protocol.handle-redirects", false);
		while (true) {
			// break out of endless loop after a max nb of redirects
			if (i == max_redirects) break;
			// http handler
			HttpHead httphead = new HttpHead(temp);
			HttpResponse response;
			try {
				// execute http request
				response = httpclient.execute(httphead);
				// get response status line and status code ("302" for a redirection, "200" for OK, etc ...)
				String status_line = response.getStatusLine().toString();
				String status_code = status_line.substring(9,12);
				// in development, be nice and allow to turn off log messages
		   		if (globals.ENABLE_LOGS) { Log.e(TAG, "status line is " + status_line); }
		   		// in development, be nice and allow to turn off log messages
		   		if (globals.ENABLE_LOGS) { Log.e(TAG, "status code is " + status_code); }
				// check status code
				// got a redirection instruction
				if (status_code.equalsIgnoreCase("302")) {
					// in development, be nice and allow to turn off log messages
				   	if (globals.ENABLE_LOGS) { Log.e(TAG, "location is " + response.getFirstHeader("Location").getValue()); }
					// get next url in the redirection chain;
					temp = response.getFirstHeader("Location").getValue();
				}
				else if(status_code.equalsIgnoreCase("200")) {
					break;
				}
				}
			catch (ClientProtocolException e) {
				e.printStackTrace();
				}
			catch (IOException e) {
				e.printStackTrace();
			}
			// update previous url in the redirection chain
			prev_url = temp;
			i++;
		}
		// no longer listening for connections and server responses
		httpclient.getConnectionManager().shutdown();
		// returns url after looping through all the redirections
		return prev_url;
	}
	
	/***************************************************************/
	/* getPlsData */
	/***************************************************************/
	private Boolean getPlsData() {
	
		// declare return value
		Boolean ret = false;
		// set downloading pls file on http
		DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(globals.WGNRADIOLIVEPLS);
        // create a response handler
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        String responseBody = null;
        // in development, be nice and allow to turn off log messages
        if (globals.ENABLE_LOGS) { Log.e("pls", "executing request " + httpget.getURI()); }
        // execute http get
        try {
                // Any failure, including a non-2xx status that BasicResponseHandler turns into an
                // exception, leaves responseBody null. The caller then takes the failure path,
                // which posts the toast and the dismiss through the handler, because this runs off
                // the main thread.
                responseBody = httpclient.execute(httpget, responseHandler);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // no longer listening for connections and server responses
        httpclient.getConnectionManager().shutdown();
        // got a result from server
        if (responseBody != null) {
	    	// split content data
			String[] temp = responseBody.split("\n");
			// Rebuilds the live url list from every line that starts with "File". For example,
			// "File1=<url>" gives "<url>". trim also removes the '\r' of CRLF line endings. Lines
			// with leading spaces are not matched. A "File" line with no '=' is kept whole,
			// because indexOf returns -1 and substring then starts at 0.
			mLiveUrls.clear();
			int i;
			for (i=0; i<temp.length; i++) {
				if (temp[i].startsWith("File")) {
					String s = temp[i].trim();
					mLiveUrls.add(s.substring(s.indexOf("=")+1, s.length()));
					}
				}
			// mLiveUrlIndex starts at 1, so a playlist with a single url brings it back to 0 here.
			// An empty playlist also sets it to 0, and callers check the list size before indexing
			// into it.
			if (mLiveUrlIndex >= mLiveUrls.size())
				mLiveUrlIndex = 0; // a shorter list than the index in use starts at its first url
			// saves content in shared preferences
			// in development, be nice and allow to turn off log messages
		    if (globals.ENABLE_LOGS) { Log.e("pls", "done getting pls data, now saving them in preferences"); }
		    SharedPreferences settings= getSharedPreferences("WGN Radio LIVE urls", 0);
		    SharedPreferences.Editor editor = settings.edit();
		    // The count is written with the urls so that readers stop at it. Keys left over from a
		    // longer earlier list are not removed, but they lie beyond the count.
		    editor.putInt("LIVE URLS COUNT", mLiveUrls.size());
		    for (i=0; i<mLiveUrls.size(); i++) {
		    	editor.putString("LIVE URL " + Integer.toString(i), mLiveUrls.get(i));
		    	// in development, be nice and allow to turn off log messages
		    	if (globals.ENABLE_LOGS) { Log.e("pls", "mLiveUrls[" + i + "] = " + mLiveUrls.get(i)); }
		    }
		    // in development, be nice and allow to turn off log messages
		    if (globals.ENABLE_LOGS) { Log.e("pls", "done saving pls data"); }
		    // commit() writes synchronously. That is acceptable here because this method runs only
		    // on background threads.
		    editor.commit();
		    // return success
		    ret = true;
        }
        // failed to get a result from server
        else {
        	// shows toast indicating data could not be downloaded from streamtheworld.com
			mHandler.sendEmptyMessage(SHOW_CANNOT_LOAD_PLS_DATA_TOAST);
			// dismiss progress dialog
			mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
        }
        // all done
        return ret;
	}
	
	/******************************************************************************************/
	/* onCreateOptionsMenu */
	/******************************************************************************************/
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_ID_HELP, 0, "Help").setIcon(R.drawable.ic_menu_help);
        menu.add(1, MENU_ID_ABOUT, 0, "About").setIcon(R.drawable.ic_menu_info_details);
        return result;
    }
    
	/******************************************************************************************/
	/* onOptionsItemSelected */
	/******************************************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
	    	case MENU_ID_HELP: {
	    		// linear layout used to add text view
    	    	ScrollView helpScrollView = new ScrollView(this);
	    		LinearLayout helpLayout = new LinearLayout(this);
	    		TextView helpMessage = new TextView(this);
	    		TextView helpEmail = new TextView(this);
	    		helpLayout.setOrientation(LinearLayout.VERTICAL);
	    		helpMessage.setTextSize(16);
	    		helpMessage.setPadding(20, 5, 20, 5);
	    		helpMessage.setText(getString(R.string.help));
	    		helpEmail.setTextSize(16);
	    		helpEmail.setPadding(20, 0, 20, 5);
	    		helpEmail.setLinkTextColor(Color.WHITE);
	    		helpEmail.setText(getString(R.string.email));
	    		Linkify.addLinks(helpEmail, Linkify.EMAIL_ADDRESSES);
	    		helpLayout.addView(helpMessage);
	    		helpLayout.addView(helpEmail);
	    		helpScrollView.addView(helpLayout);
	    		// displays alert dialog
	    		AlertDialog helpAlert = new AlertDialog.Builder(this)
		    		.setTitle("Help")
		    		.setCancelable(true)
					.setIcon(R.drawable.ic_menu_help)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
		    		.setView(helpScrollView)
		    		.create();
	    		helpAlert.show();
	    		return true;
	    	}
	    	case MENU_ID_ABOUT: {
	    		// scroll view used to add text view
    	    	ScrollView aboutScrollView = new ScrollView(this);
	    		TextView aboutMessage = new TextView(this);
	    		aboutMessage.setTextSize(16);
	    		aboutMessage.setPadding(20, 5, 20, 5);
	    		aboutMessage.setText(getString(R.string.about));
	    		aboutScrollView.addView(aboutMessage);
	    		// displays alert dialog
	    		AlertDialog aboutAlert = new AlertDialog.Builder(this)
		    		.setTitle("About WGN Radio")
		    		.setCancelable(true)
					.setIcon(R.drawable.ic_menu_info_details)
					.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					})
		    		.setView(aboutScrollView)
		    		.create();
	    		aboutAlert.show();
		    	return true;		    	        	
	    	}
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    /***************************************************************/
    /* resizeBitmap */
    /***************************************************************/
    private Bitmap resizeBitmap(Bitmap bm) {
    	// resize the bit map to a fixed width, keeping the aspect ratio
    	final int desiredWidth = 200;
    	int desiredHeight = desiredWidth * bm.getHeight() / bm.getWidth();
		Matrix matrix = new Matrix();
		matrix.postScale((float)desiredWidth / bm.getWidth(), (float)desiredHeight / bm.getHeight());
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		// recycle the original image
	    bm.recycle();
	    return resizedBitmap;
    }
    
    /***************************************************************/
    /* cacheImage */
    /***************************************************************/
    private void cacheImage(final String url, final Message m, final int quality)
    {
    	// create thumbnail object
    	Thumbnail thumb = new Thumbnail();
    	// cache image in memory
    	if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
    		// set thumbnail object
	    	thumb.setUrl(url);
	    	thumb.setDownloaded(false);
	    	// The entry goes into the memory cache before the download starts. isImageCached
	    	// therefore reports the url as cached at once, and a second request for the same image
	    	// does not start a second download. getCachedImage returns null for it until the
	    	// downloaded flag is set.
	    	mImageInMemoryCache.add(thumb);
    	}
    	// dummy handle to mImageInMemoryCache element for dl to occur outside of this handler
    	final Thumbnail thumb_copy = thumb;
    	// start thumb download thread
    	Thread getImageT = new Thread(new Runnable()
		{
			 public void run()
			 {
			    try
			    {
			       // Only spaces are percent-encoded; any other character that is not valid in a
			       // url is passed through as it is.
			       HttpGet httpRequest = new HttpGet(url.replace(" ", "%20")); // encode spaces in the url with %20 so that it can be included in the http request
			       
			       HttpClient httpclient = new DefaultHttpClient();
			       HttpResponse response = httpclient.execute(httpRequest);

			       HttpEntity entity = response.getEntity();
			       // The whole entity is buffered in memory before decoding, so the connection can
			       // be shut down right after decodeStream.
			       BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity); 
			       InputStream instream = bufHttpEntity.getContent();
			       Bitmap bm = BitmapFactory.decodeStream(instream);
			       httpclient.getConnectionManager().shutdown();
			       if (bm == null && globals.ENABLE_LOGS) { Log.e("cacheImage", "WARNING: bitmap null for " + url); }

			       // The storage state is checked again after the download, because the card can
			       // be mounted or removed while the thread runs. If the card appears in between,
			       // the memory entry added above stays in the list with its flag unset.
			       if (mExternalStorageAvailable && mExternalStorageWriteable) {
			    	   // cache thumbnail on disk
			    	   if (bm != null)
			    		   cacheImageToSD(bm, url, quality);
			       }
			       else {
				       // fill-in thumbnail in cache
				       thumb_copy.setDownloaded(true); // indicate thumbnail has just been downloaded
				       // Set even when decoding failed, so a url whose image cannot be decoded
				       // stays in the memory cache with a null bitmap and is not fetched again.
				       thumb_copy.setBitmap(bm); // image
			       }
			       
			       // handle to send to handler once thumbnail has been downloaded
			       if (m != null)
			    	   mHandler.sendMessage(m);
			    }
			    catch (Exception e)
			    {
			    	// allow thumbnail DL failure info showup in the development debug log messages
			    	if (globals.ENABLE_LOGS) { e.printStackTrace(); }
			    }
			 }
		});
    	// The message m is sent from the download thread after caching, and also when the bitmap
    	// is null, so handlers that receive it must accept a null image from getCachedImage. Any
    	// exception skips both the caching and the message.
    	getImageT.start();
    	return;
    }

    /***************************************************************/
    /* isImageCached */
    /***************************************************************/
    private Boolean isImageCached(String url) {
    	Boolean available = false;
    	// use memory cache
    	if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
    		for (int index = 0; index < mImageInMemoryCache.size(); index++) {
    			// Urls are compared case-insensitively, so two links that differ only in letter
    			// case share one memory-cache entry. On the SD card, though, they hash to
    			// different files.
    			if (mImageInMemoryCache.get(index).getUrl().equalsIgnoreCase(url)) {
    				available = true;
    				break;
    			}
    		}
    	}
    	// use SD card cache
    	else {
    		available = isImageCachedOnSD(url);
    	}
    	return available;
    }
    
    /***************************************************************/
    /* getCachedImage */
    /***************************************************************/
    private Bitmap getCachedImage(String url) {
    	// The memory cache and the SD card cache are chosen by the same availability-and-writable
    	// test that cacheImage uses. Changing one test without the other would read from a cache
    	// that was never written.
    	Bitmap bm = null;
    	// callers with null url will get null image
    	if (url == null)
    		return bm;
    	// get image
    	if (isImageCached(url)) {
    		// use memory cache
    		if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
	    		for (int index = 0; index < mImageInMemoryCache.size(); index++) {
	    			if (mImageInMemoryCache.get(index).getUrl().equalsIgnoreCase(url)) {
	    				// Stops at the first matching entry. An entry that is still downloading
	    				// gives null rather than letting the search continue to a later duplicate.
	    				if (mImageInMemoryCache.get(index).getDownloaded())
	    					bm = mImageInMemoryCache.get(index).getBitmap();
	    				break;
	    			}
	    		}
    		}
    		// use SD card cache
    		else {
    			bm = getImageFromSD(url);
    		}
    	}
    	return bm;
    }
    
    /***************************************************************/
    /* registerExternalStorageListener */
    /***************************************************************/
    private void registerExternalStorageListener() {
    	if (mSDCardMountEventReceiver == null) {
			mSDCardMountEventReceiver = new BroadcastReceiver() {
				@Override
		        public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
					}
					else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
		            }
		            else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
		            }
		            else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
		            }
		            else if (action.equals(Intent.ACTION_MEDIA_REMOVED)) {
		            }
					// Every action listed in the filter leads to a fresh read of the storage
					// state, so the cache routing follows the card at runtime.
					updateExternalStorageState();
		        }
			};
	        // set our filter
	        IntentFilter iFilter = new IntentFilter();
	        iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
	        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		    iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		    iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		    iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
	        // Media mount broadcasts carry a file: data uri, and a filter without a data scheme
	        // would not match them.
	        iFilter.addDataScheme("file");
	        // register the receiver
	        this.registerReceiver(mSDCardMountEventReceiver, iFilter);
    	}
    }
    
    /***************************************************************/
    /* Listen for external storage state */
    /***************************************************************/
    void startWatchingExternalStorage() {
    	mExternalStorageReceiver = new BroadcastReceiver() {
    		@Override
            public void onReceive(Context context, Intent intent) {
                Log.i("test", "Storage: " + intent.getData());
                updateExternalStorageState();
            }
    	};
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        registerReceiver(mExternalStorageReceiver, filter);
        updateExternalStorageState();
    }
    void stopWatchingExternalStorage() {
        // This receiver is registered in onCreate and unregistered here in onDestroy. Calling this
        // method twice, or without the registration, makes unregisterReceiver throw.
        unregisterReceiver(mExternalStorageReceiver);
    }
    BroadcastReceiver mExternalStorageReceiver;
    
    /***************************************************************/
    /* Check for external storage state */
    /***************************************************************/
    void updateExternalStorageState() {
    	String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED allows writing. Every state other than the two tested here, including
	    // shared, unmounted and removed, turns both the SD cache and the writes off.
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
	        // We can read and write the media
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
	        // We can only read the media
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    } else {
	        // Something else is wrong. It may be one of many other states, but all we need to know is we can neither read nor write
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }
    }
    
    /***************************************************************/
    /* createSDCacheDirectory */
    /***************************************************************/
    private void createSDCacheDirectory() {
    	// create cache directory if needed
    	if (mExternalStorageAvailable && mExternalStorageWriteable) {
	        String sdpath = Environment.getExternalStorageDirectory().toString();
	        String fullpath = sdpath + globals.STORAGE_DIRECTORY_CACHE;
	        File d = new File(fullpath);
	        // mkdirs returns false when the directory already exists. The result is ignored, and
	        // writes into a directory that is missing fail inside cacheImageToSD's catch.
	        d.mkdirs(); 
    	}
    }
    
    /***************************************************************/
    /* cleanSDCache */
    /***************************************************************/
    private void cleanSDCache() {
    	// delete cached files older than a week
    	try {
    		// Deleting files needs the card to be writable, but only availability is tested here.
    		// On a read-only card the deletes simply fail.
    		if (mExternalStorageAvailable) {
	    		String sdpath = Environment.getExternalStorageDirectory().toString();
		        String fullpath = sdpath + globals.STORAGE_DIRECTORY_CACHE;
		        File dir = new File(fullpath);
		        long now = Calendar.getInstance().getTimeInMillis();
		        // listFiles returns null when the cache directory does not exist. The loop then
		        // throws, and the catch below ends the cleanup quietly.
		        File[] files = dir.listFiles();
		        for (int i = 0; i < files.length; i++) {
		            File file = files[i];
		            // Both sides are in milliseconds, so CACHE_RECYCLE_TIME must be a millisecond
		            // age. A file exactly that old is kept, and only older files are deleted.
		            if (now - file.lastModified() > globals.CACHE_RECYCLE_TIME) {
		                file.delete();
		            }
		        }
    		}
    	}
    	catch (Exception e) {
    		if (globals.ENABLE_LOGS) { e.printStackTrace(); }
    	}
    }
    
    /***************************************************************/
    /* cacheImageToSD */
    /***************************************************************/
    private void cacheImageToSD(Bitmap bitmap, String url, int quality) {
    	// hash the url to save file name on disk
    	String filename = getMd5Hash(url) + ".wgn";
    	// do the caching: if external storage is writeable, create file and write it
		try {
			// create file
    		if (mExternalStorageAvailable && mExternalStorageWriteable) {
		        String sdpath = Environment.getExternalStorageDirectory().toString();
		        String fullpath = sdpath + globals.STORAGE_DIRECTORY_CACHE;
		        File imageFile = new File(fullpath, filename);
		        // write file
		        FileOutputStream fos = new FileOutputStream(imageFile);
	            // For PNG the quality argument has no effect, because PNG is lossless, so the 75
	            // passed by callers does not change the file.
	            bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
	            fos.flush();
	            fos.close();
    		}
	    }
	    catch (Exception e) {
	    	if (globals.ENABLE_LOGS) { e.printStackTrace(); }
	    }
    }
    
    /***************************************************************/
    /* isImageCachedOnSD */
    /***************************************************************/
    private Boolean isImageCachedOnSD(String url) {
    	// hash the url to save file name on disk
    	String filename = getMd5Hash(url) + ".wgn";
    	Boolean return_value = false;
    	// Only readability is required here, so images already on a card that is now read-only are
    	// still found. isImageCached, however, routes to this method only when the card is
    	// writable as well.
    	if (mExternalStorageAvailable) {
    		String sdpath = Environment.getExternalStorageDirectory().toString();
	        String fullpath = sdpath + globals.STORAGE_DIRECTORY_CACHE;
	        File f = new File(fullpath, filename);
	        return_value = f.exists();
    	}
    	return return_value;
    }
    
    /***************************************************************/
    /* getImageFromSD */
    /***************************************************************/
    private Bitmap getImageFromSD(String url) {
    	// declare return value
    	Bitmap bitmap = null;
    	// hash the url to save file name on disk
    	String filename = getMd5Hash(url) + ".wgn";
    	// do the reading
    	if (mExternalStorageAvailable) {
    		String sdpath = Environment.getExternalStorageDirectory().toString();
	        String fullpath = sdpath + globals.STORAGE_DIRECTORY_CACHE;
	        // Joins the path with "/" here, while the other paths pass the directory and name to
	        // File separately. STORAGE_DIRECTORY_CACHE is appended straight to the storage root,
	        // so it must begin with a path separator. decodeFile gives null for a missing or
	        // undecodable file.
	        bitmap = BitmapFactory.decodeFile(fullpath + "/" + filename);
    	}
	    return bitmap;
    }
    
    /***************************************************************/
    /* getMd5Hash */
    /***************************************************************/
    public static String getMd5Hash(String input) {
    	byte[] messageDigest;
    	try {
    		// build md5 hash object
    		MessageDigest md = MessageDigest.getInstance("MD5");
    		// getBytes() uses the platform default charset, so the hash of a url with non-ASCII
    		// characters depends on that charset; plain ASCII urls hash the same everywhere.
    		messageDigest  = md.digest(input.getBytes()); // hash the input
    		// convert the byte to hex format
    		BigInteger number = new BigInteger(1,messageDigest);
    		// BigInteger.toString(16) drops leading zero digits, so a digest whose first byte is
    		// 0x0a comes out as 31 hex characters starting with "a"; the loop pads it back to 32
    		// so every cache file name has the same length and the same url always maps to the
    		// same name.
    		String md5 = number.toString(16);
    		while (md5.length() < 32) {
    			md5 = "0" + md5;
    		}
    		return md5;
    	}
    	catch (NoSuchAlgorithmException e) {
    		if (globals.ENABLE_LOGS) { Log.e("MD5", e.getMessage()); }
    	}
    	// With no MD5 provider this returns null, and callers that append ".wgn" then all share
    	// the single name "null.wgn".
    	return null;
    }
    
/******************************************************************************************/
/* main message handler */
/******************************************************************************************/
	// define message handler class
	private class MainHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case UPDATE_VOLUME:
				// The reverse mapping of onProgressChanged: volume 7 of 15 on a bar with max 100
				// gives 7 * 100 / 15 = 46. Because both directions round down, a round trip can
				// move the bar slightly, but only the fromUser branch ever writes the stream
				// volume. It divides by mMaxVolume, so it relies on the stream reporting a maximum
				// above zero.
				if (mSeekBar != null) // no player screen until the live list has loaded
					mSeekBar.setProgress((mVolume * mSeekBar.getMax()) / mMaxVolume);
				break;
				case BLANK_TOP:
				mTopperBottomView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_blanktop));
				break;
				case PODCAST_TOP:
				mTopperBottomView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcasttop));
				break;
				case UPDATE_PLAYPAUSE_PLAY:
				mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_playbutton_background));
				break;
				case UPDATE_PLAYPAUSE_STOP:
				mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_stopbutton_background));
				break;
				case UPDATE_PLAYPAUSE_PAUSE:
				mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_pausebutton_background));
				break;
				case UPDATE_PODCAST_LIST:
		    		
					mPodcastCategoryListWrapper.setVisibility(View.GONE);
		            mPodcastListWrapper.setVisibility(View.VISIBLE);
		            
		            // update podcast list header information
		            mPodcastListHeaderTitleView.setText(mPodcastCategories.get(mSelectedPodcastCategory).getTitle());
		            mPodcastListHeaderDescriptionView.setText(mPodcastCategories.get(mSelectedPodcastCategory).getTimespot());
		            String url = mPodcastCategories.get(mSelectedPodcastCategory).getImageLink();
		        	// Sets the header image from the cache, or downloads it and updates the header
		        	// through UPDATE_PODCAST_LIST_HEADER_IMAGE.
		        	if (isImageCached(url)==false) {
		        		// create handle to send to handler once thumbnail has been downloaded
		        		Message m = new Message();
		        		m.what = UPDATE_PODCAST_LIST_HEADER_IMAGE;
		        		// cache image
		        		cacheImage(url, m, 75);
		        	}
		        	else {
		        		mPodcastListHeaderIconView.setImageBitmap(getCachedImage(url));
		        	}
		            
		            // update podcast list adapter
		            mRssFeedArrayAdapter.notifyDataSetChanged();
		            
		            // move visible cursor to first selected position
			    	mPodcastListView.setSelection(0);
				break;
				case SHOW_CONNECTING:
					showProgressDialog (globals.PROGRESS_DIALOG_TEXT_CONNECTING);
					// The dialog is shown first and PLAY is queued after it, so the dialog is on
					// screen before the service is started. It is closed by the receiver's
					// DISMISS_PROGRESS_DIALOG on success, on failure or on timeout.
					mHandler.sendEmptyMessage(PLAY);
				break;
				case DISMISS_PROGRESS_DIALOG:
					dismissProgressDialog();
				break;
				case PLAY:
				{
					// play live channel
					Intent serviceIntent = new Intent(mContext, wgnradioservice.class);
					serviceIntent.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_PLAY);
            		// mLiveUrl can be null when no playlist urls are known, and it is passed to
            		// the service as it is.
            		serviceIntent.putExtra(globals.APP_TO_SERVICE_CONTENT_URL_ID, mLiveUrl);
            		serviceIntent.putExtra(globals.APP_TO_SERVICE_CONTENT_TYPE_ID, globals.CONTENT_TYPE_VALUE_LIVE);
            		mContext.startService(serviceIntent);
				}
				break;
				case SHOW_CANNOT_PLAY_LIVE_TOAST:
				// shows toast indicating live transmission could not be accessed
				Toast.makeText(mContext, getString(R.string.error_connecting), Toast.LENGTH_LONG).show();
				if (mLiveUrls.size() != 0) {
					// in case this was just a bad wgn url, take note the app should not use it.
					// understand what the next url to try is, and attempt to force download pls data again to get a good url that will work.
					if (mLiveUrls.size() > 0) {
						// Moves to the next live url and wraps around. For example, with 3 urls,
						// index 2 becomes 0. The playlist is then fetched again at low priority,
						// so that a changed list can replace a bad url.
						mLiveUrlIndex = mLiveUrlIndex + 1;
	        			if (mLiveUrlIndex == mLiveUrls.size())
	        				mLiveUrlIndex = 0;
	        			mLiveUrl = mLiveUrls.get(mLiveUrlIndex);
	        		}
					Thread t = new Thread(new Runnable() {
						public void run()
		                 {
							getPlsData();
		                 }
					});
					// run at minimum priority
					t.setPriority(Thread.MIN_PRIORITY);
					t.start();
				}
				break;
				case SHOW_CANNOT_PLAY_PODCAST_TOAST:
				// shows toast indicating the podcast could not be accessed
				Toast.makeText(mContext, getString(R.string.error_connecting), Toast.LENGTH_LONG).show();
				break;
				case SHOW_CONNECTING_PODCAST:
					showProgressDialog (globals.PROGRESS_DIALOG_TEXT_CONNECTING);
					mHandler.sendEmptyMessage(PLAY_PODCAST);
				break;
				case PLAY_PODCAST:
				{
					Intent serviceIntentPodcast = new Intent(mContext, wgnradioservice.class);
					serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_PLAY);
	            	serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_CONTENT_URL_ID, mPodcastUrl);
	            	serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_CONTENT_TYPE_ID, globals.CONTENT_TYPE_VALUE_PODCAST);
	                serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_PODCAST_TITLE_ID, mPodcastTitle);
	                serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_PODCAST_CATEGORY_INDEX_ID, mSelectedPodcastCategory);
	                serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_PODCAST_CATEGORY_IMAGELINK_ID, mPodcastCategoryImageLink);
	                // With no category selected, the tracking label is the podcast title with
	                // spaces turned into underscores and commas removed. Otherwise it is the
	                // category title, " / ", and the item's pubDate cleaned the same way. For
	                // example, "Morning Show" with pubDate "Ep 1, Part 2" gives "Morning_Show /
	                // Ep_1_Part_2". In that case mSelectedPodcast must still index the current
	                // mRssFeedItems.
	                serviceIntentPodcast.putExtra(globals.APP_TO_SERVICE_PODCAST_CATEGORY_AND_TITLE_FOR_OAM_ID, 
	                		mSelectedPodcastCategory == -1 ? mPodcastTitle.replace(" ", "_").replace(",", "") : // no category picked: the podcast that the service told of
	                		mPodcastCategories.get(mSelectedPodcastCategory).getTitle().replace(" ","_")
	                		+ " / " + 
	                		mRssFeedItems.get(mSelectedPodcast).getPubDate().replace(" ", "_").replace(",", ""));
	                mContext.startService(serviceIntentPodcast);
				}
				break;
				case UPDATE_PLAYER_AND_TOPPER_UI:
				if (mLivePlays) {
					mTopperBottomView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_livetop));
					mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_stopbutton_background));
					mPcImageViewWrapper.setVisibility(View.GONE);
					mPcTextView.setVisibility(View.GONE);
					if (mPgImageAvailable)
						mPgImageViewWrapper.setVisibility(View.VISIBLE);
					mPgTextView.setVisibility(View.VISIBLE);
					mPgTextView.requestFocus();
					// update UI
		        	remove_button_selection();
	    			mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
					mPodcastCategoryListWrapper.setVisibility(View.GONE);
					mPodcastListWrapper.setVisibility(View.GONE);
				}
				else if (mPodcastPlays) {
					mTopperBottomView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcasttop));
					mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_pausebutton_background));
					mPgImageViewWrapper.setVisibility(View.GONE);
					mPgTextView.setVisibility(View.GONE);
					mPcTextView.setText(mPcTitle);
					mPcTextView.setVisibility(View.VISIBLE);
					mPcTextView.requestFocus();
					// podcast icon image
					if (mPcIndex != -1) {
						// mPcIndex must point to an entry that is already in mPodcastCategories.
						// Categories arrive one broadcast at a time from the program guide
						// service.
						mPcImageView.setImageBitmap(getCachedImage(mPodcastCategories.get(mPcIndex).getImageLink()));
						mPcImageViewWrapper.setVisibility(View.VISIBLE);
					}
					else {
						// create handle to send to handler once thumbnail has been downloaded
		        		Message m = new Message();
		        		m.what = UPDATE_PC_BITMAP;
		        		// cache image
		        		cacheImage(mPcImageLink, m, 75);
					}
				}
				if (mPodcastCategoryListWrapper.getVisibility() == View.GONE && mPodcastListWrapper.getVisibility() == View.GONE)
					mPlayerView.setVisibility(View.VISIBLE);
				mTopperBottomView.setVisibility(View.VISIBLE);
				break;
				case UPDATE_UI_FRESH_START:
				mTopperBottomView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_blanktop)); // blank top bar
				mPlayPauseView.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_playbutton_background));
				mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
				break;
				case SET_LIVE_TAB:
				// update UI
    			mLiveButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_listenselected));
				break;
				case SET_PODCAST_TAB:
				// update UI
    			mPodcastButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcastselected));
				break;
				// The timeout toast is skipped for the first automatic attempt, because the retry
				// just below may still succeed quietly.
				case SHOW_CONNECT_LIVE_TIMEOUT_TOAST:
				// only show toast if attemping playback from a connect attempt, not at fresh start
				if (!mTriedToPlayLiveFirstTime)
					Toast.makeText(mContext, getString(R.string.connecting_live_timeout), Toast.LENGTH_LONG).show();
				// a podcast is still playing: restore the podcast tab selection
				if (mPodcastPlays) {
					// update UI
		        	remove_button_selection();
	    			mPodcastButton.setBackgroundDrawable(mResources.getDrawable(R.drawable.wgn_podcastselected));
					mLiveTabAlreadySelected = false;
					mLastTabLive = false;
				}
				// load a different url from the pls data on connect timeout
				if (mLiveUrls.size() > 0) {
					// On a live connect timeout the next url is chosen. The automatic retry
					// happens only once, for the first attempt after a fresh start, because
					// mTriedToPlayLiveFirstTime is cleared before SHOW_CONNECTING is sent. Later
					// timeouts only move the index, and the user's next tap uses the new url.
					mLiveUrlIndex = mLiveUrlIndex + 1;
					if (mLiveUrlIndex == mLiveUrls.size())
						mLiveUrlIndex = 0;
					mLiveUrl = mLiveUrls.get(mLiveUrlIndex);
					// launch a second playLive request with a different pls data for the first time at fresh start when no stream is playing yet
					if (mTriedToPlayLiveFirstTime) {
						mTriedToPlayLiveFirstTime = false;
						mHandler.sendEmptyMessage(SHOW_CONNECTING);
					}
				}
				break;
				case UPDATE_PG_INFO:
				// update Program Guide information
				// in development, be nice and allow to turn off log messages
				if (globals.ENABLE_LOGS) { Log.e(TAG, "need to update UI with in-progress show title: " + mPgTitle); } 
				mPgTextView.setText(mPgTitle);
				mPgTextView.requestFocus();
				// cache image and then use the refresh image handler to create a thumbnail image from cache
	        	if (isImageCached(mPgImageLink)==false) {
	        		// create handle to send to handler once thumbnail has been downloaded
	        		Message m = new Message();
	        		m.what = UPDATE_PG_BITMAP;
	        		// cache image
	        		cacheImage(mPgImageLink, m, 75);
	        	}
	        	// image is already cached
	        	else {
	        		// An image that is already cached skips the download and goes straight to the
	        		// bitmap step.
	        		mHandler.sendEmptyMessage(UPDATE_PG_BITMAP);
	        	}
				break;
				case UPDATE_PG_BITMAP:
				mPgImageView.setImageBitmap(getCachedImage(mPgImageLink));
				// Once set, this flag lets later live UI updates show the program guide image
				// wrapper, even if the podcast player hid it.
				mPgImageAvailable = true;
				// only show the program guide image when the current player is live
				if (!mPodcastPlayer) {
					mPgImageViewWrapper.setVisibility(View.VISIBLE);
				}
				break;
				case UPDATE_PC_LIST:
		    	{		    
	    		mPcSpinner.setVisibility(View.GONE);
	    		// Categories are only appended, and only on the main thread, so the adapter's list
	    		// is never changed while it draws. Duplicate broadcasts produce duplicate rows.
	    		mPodcastCategories.add((PodcastCategory)msg.obj);   		
				mPodcastCategoryListAdapter.notifyDataSetChanged();
			    
				}
				break;
				case SHOW_CONNECTIVITY_LOST_TOAST:
				// shows toast indicating data connectivity was lost for live transmission
				Toast.makeText(mContext, getString(R.string.connection_lost), Toast.LENGTH_LONG).show();
				break;
				case UPDATE_PC_BITMAP:
				mPcBitmap = getCachedImage(mPcImageLink);
				mPcImageView.setImageBitmap(mPcBitmap);
				mPcImageViewWrapper.setVisibility(View.VISIBLE);
				break;
				case INIT_UI:
				// closes progress dialog
	    		dismissProgressDialog();
	    		// initialize UI and lay out all the elements
	    		initUI();
	    		// in development, be nice and allow to turn off log messages
	    		if (globals.ENABLE_LOGS) { Log.e(TAG, "query service for player state and content"); }
	    		// query service to know if it is playing and update the UI accordingly
	    		Intent rsi = new Intent(mContext, wgnradioservice.class);
	    		rsi.putExtra(globals.APP_TO_SERVICE_COMMAND_ID, globals.APP_TO_SERVICE_COMMAND_VALUE_GETPLAYERSTATE);
				// The program guide service is started 1000 ms later through START_PG_SERVICE,
				// after this player state request has been sent.
				mContext.startService(rsi);
				// start PG service
				mHandler.sendEmptyMessageDelayed(START_PG_SERVICE, 1000);
				break;
				case START_PG_SERVICE:
				// start/restart PG service
				Intent pgsi = new Intent(mContext, wgnprogramguideservice.class);
				pgsi.putExtra(globals.APP_TO_PGS_COMMAND_ID, globals.APP_TO_PGS_COMMAND_VALUE_GETPG);
				// pass activity task id to PGS
				pgsi.putExtra(globals.APP_TO_PGS_ACTIVITYTASKID_ID, mActivity.getTaskId());
				mContext.startService(pgsi);
				break;
				case PARSE_PODCAST_FEED:
				// parses podcast XML feed (requires UI work for every podcast: podcast item)
				if (mPodcastFeed != null)
					parseXMLResult(mPodcastFeed);
				break;
				case SHOW_PG_NO_CONNECTIVITY_TOAST:
				Toast.makeText(mContext, getString(R.string.no_connection_no_pg_no_pc), Toast.LENGTH_LONG).show();
				break;
				case SHOW_NO_CONNECTIVITY_CANNOT_LOAD_PODCAST_LIST_TOAST:
				mSelectedPodcastCategory = -1; // nothing selected: picking the category again asks for its feed again
				Toast.makeText(mContext, getString(R.string.no_connection_error_downloading_podcast_list), Toast.LENGTH_LONG).show();
				break;
				case SHOW_CANNOT_LOAD_PLS_DATA_TOAST:
				Toast.makeText(mContext, getString(R.string.no_connection_error_downloading_pls_data), Toast.LENGTH_LONG).show();
				break;
				case UPDATE_PODCAST_LIST_HEADER_IMAGE:
					// use memory and SD card cache
					// check whether list is visible to not do the work if not necessary
					if (mPodcastListView.getVisibility() == View.VISIBLE) {
						// The header image is updated only while the list is on screen. A download
						// that finishes after the user has backed out changes nothing.
						if (mPodcastCategories.get(mSelectedPodcastCategory) != null) {
		        			String thumb_url = mPodcastCategories.get(mSelectedPodcastCategory).getImageLink();
		        			mPodcastListHeaderIconView.setImageBitmap(getCachedImage(thumb_url));
		        			}
		        		}
				break;
				case REFRESH_AD:
					if (globals.ENABLE_ADS) {
                		try {
                			mAdView.showAds(mDoubleClickSpec);
                			// The next refresh is scheduled only when showAds succeeds. One
                			// exception therefore ends the refresh cycle until onCreate runs
                			// again.
                			mHandler.sendEmptyMessageDelayed(REFRESH_AD, globals.AD_REFRESH_TIME_INTERVAL);
                		}
                		catch(Exception e)
                        {
                           e.printStackTrace();
                        }
                	}
				break;
				case SHOW_PG_NO_PODCAST_DATA_TOAST:
				Toast.makeText(mContext, getString(R.string.error_downloading_podcast_data), Toast.LENGTH_LONG).show();
				break;
				case SHOW_CONNECT_PODCAST_TIMEOUT_TOAST:
				// shows toast indicating podcast stream could not be played
				Toast.makeText(mContext, getString(R.string.connecting_podcast_timeout), Toast.LENGTH_LONG).show();
				break;
				case UPDATE_PC_LIST_IMG:
				// refresh UI
				mPodcastCategoryListAdapter.notifyDataSetChanged();
				break;
				default:
			}
		}
	}
    
	/******************************************************************************************/
	/* Podcasts Adapter */
	/******************************************************************************************/
    class PodcastsListAdapter extends ArrayAdapter<PodcastCategory> {

    private ArrayList<PodcastCategory> items;

    public PodcastsListAdapter(Context context, int textViewResourceId, ArrayList<PodcastCategory> items) {
            super(context, textViewResourceId, items);
            this.items = items;
    }

    private class ViewHolder {
        TextView title;
        TextView description;
        ImageView icon;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        ViewHolder holder;
        // if there is no view to re-use
    	if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.podcastcategoryrow, null);
            // save handles for the views
            holder = new ViewHolder();
            holder.title = (TextView)v.findViewById(R.id.podcastcategorytitle);
            holder.description = (TextView)v.findViewById(R.id.podcastcategorydescription);
            holder.icon = (ImageView)v.findViewById(R.id.podcastcategoryicon);
            // The holder stored in the tag lets a recycled row skip its findViewById lookups.
            v.setTag(holder);
    	}
        // else there already is a view to re-use
    	else {
    		// retrieve handles for the views
	    	holder = (ViewHolder)v.getTag();
    	}
    	
    	// get podcast category at this position
        PodcastCategory item = items.get(position);
        
        // Rows without an image link, or whose image has not finished downloading, show the
        // default logo. They update when UPDATE_PC_LIST_IMG refreshes the list.
        if (item != null) {
	        // updates title
	        holder.title.setText(item.getTitle());
	        // updates body
	        holder.description.setText(item.getTimespot());
	        // check if there is a thumbnail url
	        if (item.getImageLink() == null) {
	            holder.icon.setImageDrawable(mWgnLogoDrawable);
	        } else { // has url
	        	// check if Bitmap is ready (no need to lock since loading code below is executed by the main thread)
	        	Bitmap bm = getCachedImage(item.getImageLink());
	        	// not downloaded
		        if (bm == null) {
		        	// use default image
			        holder.icon.setImageDrawable(mWgnLogoDrawable);
				}
		        // downloaded
	            else {
	            	// use bitmap
	            	holder.icon.setImageBitmap(bm);
		        }
	        }
        }
        // return view
        return v;
	}
    }
    
	/******************************************************************************************/
	/* Podcast Array Adapter */
	/******************************************************************************************/
    class RssFeedArrayAdapter extends ArrayAdapter<RssFeedItem> {
    	
		private ArrayList<RssFeedItem> items;

		public RssFeedArrayAdapter(Context context, int textViewResourceId, ArrayList<RssFeedItem> items) {
                super(context, textViewResourceId, items);
                this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are reused without a holder, so the three lookups below run on every bind.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.podcastrow, null);
                }
                RssFeedItem item = items.get(position);
                if (item != null) {
                        TextView texttitle = (TextView)v.findViewById(R.id.podcastdate);
                        if (texttitle != null) {
                            texttitle.setTypeface(Typeface.create("Helvetica", Typeface.BOLD_ITALIC));
                        	texttitle.setText(item.getPubDate());
                        }
                        
                        TextView textduration = (TextView)v.findViewById(R.id.podcastduration);
                        if (textduration != null) {
                        	textduration.setText(item.getDuration());
                        }
                       
                        TextView textdescription = (TextView)v.findViewById(R.id.podcastdescription);
                        if (textdescription != null) {
                            textdescription.setText(item.getDescription());
                        }
                }
                return v;
        }
	}
    
	/******************************************************************************************/
	/* RadioReceiver Broadcast Receiver */
	/******************************************************************************************/
	private class RadioReceiver extends BroadcastReceiver
    {
		@Override
		public void onReceive (Context context, Intent intent)
		{
			String action = intent.getAction();
			
			// in development, be nice and allow to turn off log messages
			if (globals.ENABLE_LOGS) { Log.e(TAG, "received broadcast " + action + " from service"); }
			
			if (globals.RADIO_ACTION_PLAYS_LIVE.equals(action)) {
				// flags
				mTryingToPlay = false;
				mPodcastPlayer = false;
				// Every service broadcast clears mTryingToPlay. That is what lets the play button
				// start a new attempt after a success, a failure or a timeout.
				mLivePlays = true;
				mPodcastPlays = false;
				// close progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// force player state
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;
				// update UI
				mHandler.sendEmptyMessage(UPDATE_PLAYER_AND_TOPPER_UI);
	            // save index of the url that works in shared preferences
	            SharedPreferences settings = getSharedPreferences("WGN Radio LIVE urls", 0);
			    SharedPreferences.Editor editor = settings.edit();
			    // Stores the index that actually played. It is read back under "GOOD LIVE URL
			    // INDEX" only when the cached url list is used in onStart.
			    editor.putInt("GOOD LIVE URL INDEX", mLiveUrlIndex);
			    editor.commit();
			}
			else if (globals.RADIO_ACTION_PLAYS_PODCAST.equals(action)) {
				// flags
				mTryingToPlay = false;
				mPodcastPlayer = true;
				mLivePlays = false;
				mPodcastPlays = true;
				// dismiss progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// force player state
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;
				// store data
				mPcTitle = intent.getStringExtra("PODCASTCATEGORYTITLE");
				// Defaults to -1 when the service sends no index. Any other value is used directly
				// as an index into mPodcastCategories in UPDATE_PLAYER_AND_TOPPER_UI.
				mPcIndex = intent.getIntExtra("PODCASTCATEGORYINDEX", -1);
				mPcImageLink = intent.getStringExtra("PODCASTCATEGORYIMAGELINK");
				mPodcastUrl = intent.getStringExtra("PLAYINGURL");
				// update UI
				mHandler.sendEmptyMessage(UPDATE_PLAYER_AND_TOPPER_UI);
				// back out of list view activities to return each time to main view
				mPodcastListWrapper.setVisibility(View.GONE);
				// The receiver was registered without a handler, so onReceive runs on the main
				// thread and can change views directly.
				mPodcastCategoryListWrapper.setVisibility(View.GONE);
				mPlayerView.setVisibility(View.VISIBLE);
				mPcTextView.requestFocus();
				if (globals.ENABLE_ADS)
					mAdView.setVisibility(View.VISIBLE);
			}
			else if (globals.RADIO_ACTION_PAUSED.equals(action)) {
				// flags
				mTryingToPlay = false;
				// update UI
				mHandler.sendEmptyMessage(BLANK_TOP);
			}
			else if (globals.RADIO_ACTION_RESUMED.equals(action)) {
				// flags
				mTryingToPlay = false;
				// update UI
				mHandler.sendEmptyMessage(PODCAST_TOP);
			}
			else if (globals.RADIO_ACTION_STOPPED.equals(action)) {
				// live transmission was interrupted prematurely (probably due to a connectivity loss scenario)
				boolean connectivity_lost = intent.getBooleanExtra("CONNECTIVITYLOST", false) ;
				if (connectivity_lost) {
					if (mLivePlays) {
		        		// in case this was just a bad wgn url, move on to the next url
		        		if (mLiveUrls.size() > 0) {
		        			// A lost connection during live play moves to the next url, using the
		        			// same wrap-around rule as the timeout path. The stream is not
		        			// restarted here; only mLiveUrl changes for the next play.
		        			mLiveUrlIndex = mLiveUrlIndex + 1;
		        			if (mLiveUrlIndex == mLiveUrls.size())
		        				mLiveUrlIndex = 0;
		        			mLiveUrl = mLiveUrls.get(mLiveUrlIndex);
		        		}
		        	}
					mHandler.sendEmptyMessage(SHOW_CONNECTIVITY_LOST_TOAST);
				}
				// flags
				mTryingToPlay = false;
				mLivePlays = false;
				mPodcastPlays = false;
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED;
				// update UI
				mHandler.sendEmptyMessage(UPDATE_PLAYPAUSE_PLAY);
				mHandler.sendEmptyMessage(BLANK_TOP);
			}
			else if (globals.RADIO_PLAYER_STATE.equals(action)) {
				// flags
				mTryingToPlay = false;
				// get player state
				mMediaPlayerState = intent.getIntExtra(globals.SERVICE_TO_APP_PLAYERSTATE_ID, 0);
				// get playing content type string id
				String content = intent.getStringExtra(globals.SERVICE_TO_APP_CONTENT_ID);
				// in development, be nice and allow to turn off log messages
				if (globals.ENABLE_LOGS) { Log.e(TAG, "player state received from service: " + mMediaPlayerState); }
				if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED) {
					// in development, be nice and allow to turn off log messages
					if (globals.ENABLE_LOGS) { Log.e(TAG, "playing content received from service: " + content); }
					if (content.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE) ) {
						// flags
						mPodcastPlayer = false;
						mLivePlays = true;
						mPodcastPlays = false;
						if (mFreshStart) {
							mHandler.sendEmptyMessage(SET_LIVE_TAB);
							mFreshStart = false;
						}
						// url of the playing live stream
						mLiveUrl = intent.getStringExtra("PLAYINGURL");
					}
					else if (content.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST) ) {
						// flags
						mPodcastPlayer = true;
						mLivePlays = false;
						mPodcastPlays = true;
						// set podcast category and podcast ids
						if (mFreshStart) {
							mHandler.sendEmptyMessage(SET_PODCAST_TAB);
							mFreshStart = false;
						}
						mPcTitle = intent.getStringExtra("PODCASTCATEGORYTITLE");
						// -1 sends UPDATE_PLAYER_AND_TOPPER_UI down the path that downloads the
						// image from mPcImageLink, instead of indexing mPodcastCategories.
						mPcIndex = -1; // index unknown, image is fetched by its link
						mPcImageLink = intent.getStringExtra("PODCASTCATEGORYIMAGELINK");
						mPodcastUrl = intent.getStringExtra("PLAYINGURL");
						// keep the podcast info in sync
						mPodcastTitle = mPcTitle;
						// Copying these keeps PLAY_PODCAST sending the same title and image link
						// when play is tapped again after a stop.
						mPodcastCategoryImageLink = mPcImageLink;
					}
					// update UI
					mHandler.sendEmptyMessage(UPDATE_PLAYER_AND_TOPPER_UI);
					// retrieve volume information
					mVolume = intent.getIntExtra("VOLUME", 0);
					// update seek bar volume UI
					mHandler.sendEmptyMessage(UPDATE_VOLUME);
				}
				// The two state checks are separate ifs, and a PAUSED state matches neither of
				// them. In that case only mMediaPlayerState and mTryingToPlay change.
				if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_RELEASED) {
					// flags
					mTryingToPlay = false;
					mLivePlays = false;
					mPodcastPlays = false;
					// pick the live url without revisiting the pls file
					if (mLiveUrls.size() == 1)
						mLiveUrlIndex = 0;
					// Picks the live url from the list already held. A single-entry list forces
					// index 0. For longer lists the index is assumed to already be within range,
					// which getPlsData ensures. An empty list gives a null url.
					if (mLiveUrls.size() == 0) {
						mLiveUrl = null;
					}
					else
						mLiveUrl = mLiveUrls.get(mLiveUrlIndex);
					// update UI
					mHandler.sendEmptyMessage(UPDATE_PLAYER_AND_TOPPER_UI);
					// update UI
					mHandler.sendEmptyMessage(BLANK_TOP);
					if (mFreshStart) {
						mHandler.sendEmptyMessage(UPDATE_UI_FRESH_START);
						mFreshStart = false;
					}
				}
			}
			else if (globals.RADIO_ACTION_LIVE_DOES_NOT_PLAY.equals(action)) {
				// flags
				mTryingToPlay = false;
				// dismiss progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// toast
				mHandler.sendEmptyMessage(SHOW_CANNOT_PLAY_LIVE_TOAST);
			}
			else if (globals.RADIO_ACTION_PODCAST_DOES_NOT_PLAY.equals(action)) {
				// flags
				mTryingToPlay = false;
				// dismiss progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// update UI
				mHandler.sendEmptyMessage(SHOW_CANNOT_PLAY_PODCAST_TOAST);
			}
			else if (globals.RADIO_ACTION_CONNECT_LIVE_TIMEOUT.equals(action)) {
				// flags
				mTryingToPlay = false;
				// dismiss progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// handle the live connect timeout
				mHandler.sendEmptyMessage(SHOW_CONNECT_LIVE_TIMEOUT_TOAST);
			}
			else if (globals.RADIO_ACTION_CONNECT_PODCAST_TIMEOUT.equals(action)) {
				// flags
				mTryingToPlay = false;
				// dismiss progress dialog
				mHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// update UI
				mHandler.sendEmptyMessage(SHOW_CONNECT_PODCAST_TIMEOUT_TOAST);
			}
			else if (globals.PG_ACTION_UPDATE.equals(action)) {
				mPgTitle = intent.getStringExtra("PGTITLE");
				mPgImageLink = intent.getStringExtra("PGIMAGELINK");
				mHandler.sendEmptyMessage(UPDATE_PG_INFO);
			}
			else if (globals.PG_ACTION_NEWPODCASTCATEGORYFOUND.equals(action)) {
				// create new podcast category object
				PodcastCategory pc = new PodcastCategory();
				// populate object with data received from PG service
				pc.setDescription(intent.getStringExtra(globals.PGS_TO_APP_PCDESCRIPTION_ID));
				pc.setImageLink(intent.getStringExtra(globals.PGS_TO_APP_PCIMAGELINK_ID));
				pc.setTimespot(intent.getStringExtra(globals.PGS_TO_APP_PCTIMESPOT_ID));
				pc.setTitle(intent.getStringExtra(globals.PGS_TO_APP_PCTITLE_ID));
				pc.setXmlLink(intent.getStringExtra(globals.PGS_TO_APP_PCXMLLINK_ID));
				// check for existence of the podcast category thumbnail in cache
				String url = pc.getImageLink();
				// The thumbnail download starts before the category is added. Its completion
				// message only refreshes the list, and each row then reads the image from the
				// cache.
				if (isImageCached(url)==false) {
					// create handle to send to handler once thumbnail has been downloaded
					Message m = new Message();
					m.what = UPDATE_PC_LIST_IMG;
					// cache image
	        		cacheImage(url, m, 75);
				}
				// update UI
	        	Message m = new Message();
	        	m.obj = pc;
	        	m.what = UPDATE_PC_LIST;
	        	mHandler.sendMessage(m);
	        }
			else if (globals.PG_ACTION_NO_CONNECTIVITY.equals(action)) {
				mHandler.sendEmptyMessage(SHOW_PG_NO_CONNECTIVITY_TOAST);
			}
			else if (globals.PG_ACTION_NO_PODCAST_DATA.equals(action)) {
				mHandler.sendEmptyMessage(SHOW_PG_NO_PODCAST_DATA_TOAST);
			}
			else if (globals.RADIO_ACTION_LIVE_PLAYTIME.equals(action)) {
				long playTime = intent.getLongExtra("PLAYTIME", 0);
				//in milliseconds
		        int h = (int) ((float) playTime / (60 * 60 * 1000));
		        // h * 60 * 60 * 1000 is int arithmetic, so these lines hold only while h stays
		        // below about 596 hours.
		        int m = (int) ((float) (playTime - (h * 60 * 60 * 1000)) / (60 * 1000));
		        int s = (int) ((float) (playTime - (h * 60 * 60 * 1000) - (m * 60 * 1000)) / 1000);
		        String time = Integer.toString(h) + "h" + Integer.toString(m) +"m" + Integer.toString(s)+"s";
				// in development, be nice and allow to turn off log messages
		        if (globals.ENABLE_LOGS) { Log.e(TAG, "----------------------------------> live play time: " + time); }
	        	// track play time
	        	if (globals.ENABLE_OAM) {
	        		mAppMeasurement.pageName = "Android / WGN Radio - Live";
		    		mAppMeasurement.channel = "WGN Radio:product";
		    		mAppMeasurement.prop1 = mDeviceId;
		    		mAppMeasurement.prop2 = mDeviceVersion;
		    		mAppMeasurement.prop3 = mDeviceOs;
		    		mAppMeasurement.prop6 = "WGN Radio:1.4";
		    		mAppMeasurement.prop7 = mLanguage;
		    		String message = "Live" + " / play time " + time;
	        		mAppMeasurement.trackLink("Live Playback", "o", message);
	        	}
			}
			else if (globals.RADIO_ACTION_PODCAST_PLAYTIME.equals(action)) {
				long playTime = intent.getLongExtra("PLAYTIME", 0 );
				// The "OAMDATA" string is sent in the PLAY_PODCAST intent built by MainHandler
				// under APP_TO_SERVICE_PODCAST_CATEGORY_AND_TITLE_FOR_OAM_ID, and it is logged and
				// tracked here unchanged.
				String categoryandtitle = intent.getStringExtra("OAMDATA");
				//in milliseconds
		        int h = (int) ((float) playTime / (60 * 60 * 1000));
		        // Same hour, minute and second split as the live play time above. For example,
		        // 61,000 ms gives 0h1m1s.
		        int m = (int) ((float) (playTime - (h * 60 * 60 * 1000)) / (60 * 1000));
		        int s = (int) ((float) (playTime - (h * 60 * 60 * 1000) - (m * 60 * 1000)) / 1000);
		        String time = Integer.toString(h) + "h" + Integer.toString(m) +"m" + Integer.toString(s)+"s";
				// in development, be nice and allow to turn off log messages
		        if (globals.ENABLE_LOGS) { Log.e(TAG, "----------------------------------> podcast " + categoryandtitle + " play time: " + time); }
	        	// track play time
	        	if (globals.ENABLE_OAM) {
	        		mAppMeasurement.pageName = "Android / WGN Radio - Podcast";
		    		mAppMeasurement.channel = "WGN Radio:product";
		    		mAppMeasurement.prop1 = mDeviceId;
		    		mAppMeasurement.prop2 = mDeviceVersion;
		    		mAppMeasurement.prop3 = mDeviceOs;
		    		mAppMeasurement.prop6 = "WGN Radio:1.4";
		    		mAppMeasurement.prop7 = mLanguage;
		    		String message = "Podcast / " + categoryandtitle + " / play_time_" + time;
	        		mAppMeasurement.trackLink("Podcast Playback", "o", message);
	        	}
			}
		}
    }
}
