/*
 * Holds the app's shared constants: feature switches, analytics page and event names, command,
 * action and key strings, notification ids, player state codes, feed and schedule locations, cache
 * settings and a connect timeout. Every member is static and final, and nothing here holds state.
 * The String and int members are compile-time constants copied into each class that reads them, so
 * changing one means rebuilding those classes. The Boolean members are boxed objects, not
 * compile-time constants, and are unboxed when read.
 */
package com.ixrovex.wgnradio;

public class globals{


	//logging can be disabled by setting ENABLE_LOGS to false
	public static final Boolean ENABLE_LOGS = false;
	/**
	 * Like the other switches this is a boxed Boolean, so a test on it unboxes at run time instead
	 * of being a constant expression.
	 */
	public static final Boolean FILTER_OUT_NON_AUDIO_MPEG_PODCASTS = false;

	
	/**
	 * The page and event names are display-style text with spaces and capitals, unlike the
	 * package-prefixed identifiers further down.
	 */
	public static final String OAM_APP_PAGENAME_LIVE = "Live";
	public static final String OAM_APP_PAGENAME_PODCAST = "Podcast";
	public static final String OAM_APP_PAGENAME_HELP = "Help";
	public static final String OAM_APP_PAGENAME_ABOUT = "About";
	public static final String OAM_APP_PAGENAME_PODCASTCATEGORYLIST = "Podcast Menu";
	public static final String OAM_APP_PAGENAME_PODCASTLIST = "Podcast List";
	public static final String OAM_APP_EVENTNAME_CALL = "Call WGN-AM";
	public static final String OAM_APP_EVENTNAME_TEXT = "Text WGN-AM";
	public static final Boolean ENABLE_OAM = true;
	public static final String OAM_APP_TYPE = "Android";
	public static final String OAM_DC = "122";
	public static final String OAM_APP_NAME = "WGN Radio";
	public static final String OAM_APP_VERSION = "1.4";
	public static final String OAM_SUB_TYPE = "product"; 
	public static final String OAM_ACCOUNT = "YOUR_OAM_ACCOUNT";
	public static final Boolean OAM_SSL = false;
	public static final Boolean OAM_LOGCAT = false;

	public static final Boolean ENABLE_ADS = true;
	
	/**
	 * Holds a tel: URI rather than a bare number, while WGNTEXT holds digits only.
	 */
	public static final String WGNTELEPHONE = "tel:+15555550100";
	public static final String WGNTEXT = "12345";

	
	
	//live interface
	public static final int RADIO_LIVE_PLAYS_NOTIFICATION_ID = 1;	 
	/**
	 * Differs from RADIO_LIVE_PLAYS_NOTIFICATION_ID (1); keep them different, since Android treats
	 * a repeated notification id as the same notification.
	 */
	public static final int RADIO_PODCAST_PLAYS_NOTIFICATION_ID = 2;	 
	
	//live and podcast interface -app to service
	public static final String APP_TO_SERVICE_COMMAND_VALUE_PLAY = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_VALUE_PLAY";
	/**
	 * Each command string is the package name followed by the constant's own name, which keeps
	 * every value unique. A new command needs a string no other constant uses.
	 */
	public static final String APP_TO_SERVICE_COMMAND_VALUE_STOP = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_VALUE_STOP";
	public static final String APP_TO_SERVICE_COMMAND_VALUE_PAUSE = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_VALUE_PAUSE";
	public static final String APP_TO_SERVICE_COMMAND_VALUE_RESUME = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_VALUE_RESUME";
	public static final String APP_TO_SERVICE_COMMAND_VALUE_GETPLAYERSTATE = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_VALUE_GETPLAYERSTATE";
	public static final String APP_TO_SERVICE_COMMAND_ID = "com.ixrovex.wgnradio.APP_TO_SERVICE_COMMAND_ID";
	/**
	 * These keys break that pattern. The content type, URL and podcast title keys have no package
	 * prefix, and the podcast title key's value reads PODCAST_CATEGORY_TITLE_ID rather than its
	 * own name, so search by value when tracing it.
	 */
	public static final String APP_TO_SERVICE_CONTENT_TYPE_ID = "CONTENT_TYPE";
	public static final String APP_TO_SERVICE_CONTENT_URL_ID = "CONTENT_URL";
	public static final String APP_TO_SERVICE_PODCAST_TITLE_ID = "PODCAST_CATEGORY_TITLE_ID";
	public static final String APP_TO_SERVICE_PODCAST_CATEGORY_AND_TITLE_FOR_OAM_ID = "APP_TO_SERVICE_PODCAST_CATEGORY_AND_TITLE_FOR_OAM_ID";
	public static final String APP_TO_SERVICE_PODCAST_CATEGORY_INDEX_ID = "APP_TO_SERVICE_PODCAST_CATEGORY_INDEX_ID";
	public static final String APP_TO_SERVICE_PODCAST_CATEGORY_IMAGELINK_ID = "APP_TO_SERVICE_PODCAST_CATEGORY_IMAGELINK_ID";
	//live interface - service to app
	public static final String SERVICE_TO_APP_CONTENT_ID = "com.ixrovex.wgnradio.SERVICE_TO_APP_CONTENT_ID";
	public static final String SERVICE_TO_APP_PLAYERSTATE_ID = "com.ixrovex.wgnradio.SERVICE_TO_APP_PLAYERSTATE_ID";
	public static final String PROGRESS_DIALOG_TEXT_CONNECTING = "Connecting...";
	public static final String PROGRESS_DIALOG_TEXT_LOADING = "Loading...";
	public static final String DOUBLECLICKKEYNAME = "YOUR_DOUBLECLICK_KEY_NAME";
	
	//live and podcast interface -app to pgs
	public static final String APP_TO_PGS_COMMAND_ID = "com.ixrovex.wgnradio.APP_TO_PGS_COMMAND_ID";
	public static final String APP_TO_PGS_COMMAND_VALUE_GETPG = "com.ixrovex.wgnradio.APP_TO_PGS_COMMAND_VALUE_GETPG";
	public static final String APP_TO_PGS_COMMAND_VALUE_STOPSELF = "com.ixrovex.wgnradio.APP_TO_PGS_COMMAND_VALUE_STOPSELF";
	public static final String APP_TO_PGS_ACTIVITYTASKID_ID = "com.ixrovex.wgnradio.APP_TO_PGS_ACTIVITYTASKID_ID";
	/**
	 * The two content-type values, like the actions below them, follow the
	 * package-prefix-plus-name pattern again.
	 */
	public static final String CONTENT_TYPE_VALUE_LIVE = "com.ixrovex.wgnradio.CONTENT_TYPE_VALUE_LIVE";
	public static final String CONTENT_TYPE_VALUE_PODCAST = "com.ixrovex.wgnradio.CONTENT_TYPE_VALUE_PODCAST";
	public static final String RADIO_PLAYER_STATE = "com.ixrovex.wgnradio.RADIO_PLAYER_STATE";
	public static final String RADIO_ACTION_PLAYS_LIVE = "com.ixrovex.wgnradio.RADIO_ACTION_PLAYS_LIVE";
	public static final String RADIO_ACTION_PAUSED = "com.ixrovex.wgnradio.RADIO_ACTION_PAUSED";
	public static final String RADIO_ACTION_RESUMED = "com.ixrovex.wgnradio.RADIO_ACTION_RESUMED";
	public static final String RADIO_ACTION_STOPPED = "com.ixrovex.wgnradio.RADIO_ACTION_STOPPED";
	public static final String RADIO_ACTION_PLAYS_PODCAST = "com.ixrovex.wgnradio.RADIO_ACTION_PLAYS_PODCAST";
	public static final String PG_ACTION_UPDATE = "com.ixrovex.wgnradio.PG_ACTION_UPDATE";
	public static final String RADIO_ACTION_LIVE_PLAYTIME = "com.ixrovex.wgnradio.RADIO_ACTION_LIVE_PLAYTIME";
	public static final String RADIO_ACTION_PODCAST_PLAYTIME = "com.ixrovex.wgnradio.RADIO_ACTION_PODCAST_PLAYTIME";
	public static final String RADIO_ACTION_PODCAST_DOES_NOT_PLAY = "com.ixrovex.wgnradio.RADIO_ACTION_PODCAST_DOES_NOT_PLAY";
	public static final String RADIO_ACTION_LIVE_DOES_NOT_PLAY = "com.ixrovex.wgnradio.RADIO_ACTION_LIVE_DOES_NOT_PLAY";
	public static final String PG_ACTION_NO_PODCAST_DATA = "com.ixrovex.wgnradio.PG_ACTION_NO_PODCAST_DATA"; 
	public static final String PG_ACTION_NO_CONNECTIVITY = "com.ixrovex.wgnradio.PG_ACTION_NO_CONNECTIVITY"; 
	public static final String RADIO_ACTION_CONNECT_PODCAST_TIMEOUT = "com.ixrovex.wgnradio.RADIO_ACTION_CONNECT_PODCAST_TIMEOUT";
	public static final String RADIO_ACTION_CONNECT_LIVE_TIMEOUT = "com.ixrovex.wgnradio.RADIO_ACTION_CONNECT_LIVE_TIMEOUT";
	public static final String PG_ACTION_NEWPODCASTCATEGORYFOUND = "com.ixrovex.wgnradio.PG_ACTION_NEWPODCASTCATEGORYFOUND";
	public static final int AD_REFRESH_TIME_INTERVAL=5000; //5 seconds
    /**
     * Plain int codes 0 to 4, all distinct, rather than an enum. With no access modifier they are
     * package-private, readable only from com.ixrovex.wgnradio.
     */
    static final int MEDIA_PLAYER_STATE_PREPARED = 0;
    static final int MEDIA_PLAYER_STATE_STARTED = 1;
    static final int MEDIA_PLAYER_STATE_PAUSED = 2;
    static final int MEDIA_PLAYER_STATE_STOPPED = 3;
    static final int MEDIA_PLAYER_STATE_RELEASED = 4;
	
    //common interface
    public static final String PGS_TO_APP_PCDESCRIPTION_ID = "com.ixrovex.wgnradio.PGS_TO_APP_PCDESCRIPTION_ID";
    /**
     * The five PGS_TO_APP keys mirror the five PodcastCategory fields: description, timespot,
     * title, image link and XML link.
     */
    public static final String PGS_TO_APP_PCTIMESPOT_ID = "com.ixrovex.wgnradio.PGS_TO_APP_PCTIMESPOT_ID";
    
    public static final String PGS_TO_APP_PCTITLE_ID = "com.ixrovex.wgnradio.PGS_TO_APP_PCTITLE_ID";
    public static final String PGS_TO_APP_PCIMAGELINK_ID = "com.ixrovex.wgnradio.PGS_TO_APP_PCIMAGELINK_ID";
    public static final String PGS_TO_APP_PCXMLLINK_ID = "com.ixrovex.wgnradio.PGS_TO_APP_PCXMLLINK_ID";
    
    public static final String WGNRADIOLIVEPLS = "http://provisioning.streamtheworld.com/pls/WGNAM.pls";
	/**
	 * Seven schedule URLs ordered Sunday first, so index 0 is Sunday and 6 is Saturday, which
	 * lines up with Calendar.DAY_OF_WEEK minus one. final fixes only the array reference; its
	 * elements can still be reassigned.
	 */
	public static final String[] PGBYDAY = {
		"http://schedule.example/android/sunday.xml",
		"http://schedule.example/android/monday.xml",
		"http://schedule.example/android/tuesday.xml",
		"http://schedule.example/android/wednesday.xml",
		"http://schedule.example/android/thursday.xml",
		"http://schedule.example/android/friday.xml",
		"http://schedule.example/android/saturday.xml",
	};

	static final String STORAGE_DIRECTORY_CACHE = "/Android/data/com.ixrovex.wgnradio/cache";
	/**
	 * 604800000 is 7 x 24 x 3600 x 1000. It is a long, so sums with millisecond timestamps stay in
	 * long arithmetic.
	 */
	public static final long CACHE_RECYCLE_TIME = 604800000; //7 days in milliseconds 

	//connection timeout related settings
	static final int CONNECT_TIMEOUT_THRESHOLD = 40000;//40 seconds
}
