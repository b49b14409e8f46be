package com.ixrovex.wgnradio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 *  The service that supports any actual playback.
 */

public class wgnradioservice extends Service {

	private static final String TAG = "wgnradioservice";			//generic name for the debugging log files
	private static final String TAGCONNECTTHREAD = "wgnconnectthread";	//name for the debugging log files for the connecting thread

	MediaPlayer mMediaPlayer = null;	//used to play media

	static final int CONNECT_TIMEOUT = 1;		//to indicate that a timeout occurred while connecting
	static final int PREPARED_NOW_PLAY = 2;		//to indicate that the connection happened before the timeout
	static final int SWITCH_CONNECT_TIMEOUT = 3;	//to indicate that a timeout occurred while connecting a new MediaPlayer during a switch
	static final int SWITCH_PREPARED_NOW_PLAY = 4;	//to indicate that the new MediaPlayer connected before the timeout during a switch

	String mContentUrl;							//the url to the live or podcast content handed by the UI to the service at the onStart() event

	String mPlayingUrl;							//the url to the live or podcast content that currently plays (can differ from mContentUrl while a switch is pending)
	String mContentType;						//the live or podcast content type handed by the UI to the service
	String mPlayingContentType;					//the content type that is actually playing

	Boolean mTimedout;							//track if a play request resulted in a timeout (after 40 seconds)

	//the MediaPlayer state is tracked as: 0 prepared, 1 playing, 2 paused, 3 stopped, 4 idle
	int mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED;

	MediaPlayer newMediaPlayer = null;			// used temporarily when switching between the live stream and the podcasts and connecting

	private AudioManager mAudioManager = null;	//the manager for volume and sound
	private TelephonyManager mTelephonyManager = null;	// to detect and by-pass phone calls
	private NotificationManager mNotificationManager = null;	//the class that facilitates sending notifications to the status bar
	private ConnectivityManager mConnectivityManager = null;	//the class to detect connectivity

	RadioServicePhoneStateListener mRadioServicePhoneStateListener = null;

	private Boolean mWasPlaying = false;		//to keep track if the service was playing when the play was interupted, f.e. for a phone call
	private Boolean mLivePlaying = false;		//to keep track of live playing
	private Boolean mPodcastPlaying = false;	//to keep track of podcast playing

	//keeps a new command from being processed while a command is already in process
	private Boolean mProcessing = false;

	private String mPodcastTitle = "";		//for notifier, so it knows the title of the just added podcast item
	private String mPodcastCategoryImageLink = "";	//the url to a small image of the podcast category
	private int mSelectedPodcastCategory;			//to determine the index for that podcast in the array

	private String mOamDataPodcastCategoryAndTitleIn = "";		//the podcast category + title combination that comes into the service
	private String mOamDataPodcastCategoryAndTitleOut = "";		//the podcast category + title combination of the previous podcast, for play time tracking per podcast item

	//the data of the podcast that is actually playing
	private String mPcTitle = "";			//the title of the playing podcast item
	private String mPcImageLink = "";		// likewise
	private int mPcIndex;					//to pinpoint which podcast the playtime is tracked for

	//the handler that controls the connect timeouts and switches between content on the MediaPlayer instance
	private Handler mMainHandler = new MainHandler();

	//All the time related variables in milliseconds since January 1, 1970 (long values)

	private long mLiveStartTime = 0;				//to track time as long, start/play
	private long mLiveStopTime = 0;					//to track time as long, stop/pause
	private long mPodcastStartTime = 0;				//to track time as long, start/play
	private long mPodcastStopTime = 0;				//to track time as long, stop/pause
	private long mPodcastPlayTime = 0;				//to track the total play time as an accumulated long variable (only for podcasts)

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onCreate");}

		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);			//Retrieve a handle to the AudioManager so we can read the system volume later on
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);	// Create a TelephonyManager instance so we can monitor in- and outgoing calls

		mRadioServicePhoneStateListener = new RadioServicePhoneStateListener();

		mTelephonyManager.listen(mRadioServicePhoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);	//listen to the phone state changes
	}

	@Override
	public void onDestroy() {
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onDestroy");}

		mTelephonyManager.listen(mRadioServicePhoneStateListener, PhoneStateListener.LISTEN_NONE);	//a stopped service no longer follows calls
		mRadioServicePhoneStateListener=null;

		if (mMediaPlayer != null) {
			mMediaPlayer.release();		//the player that ended, failed or was left paused
			mMediaPlayer = null;
		}

		mTelephonyManager=null;
		mNotificationManager=null;
		mConnectivityManager=null;
		mAudioManager=null;

		super.onDestroy();
	}

	//handle events while the app is communicating to the service
	@Override
	public void onStart(Intent intent, int startId) {
		if (globals.ENABLE_LOGS) { Log.e(TAG, "onStart");}

		//only process commands when the service is not already processing commands
		if (!mProcessing) {
			mProcessing = true;

			// a service restarted by the system gets no intent
			Bundle extras = intent != null ? intent.getExtras() : null;

			if (extras != null) {

				String command = extras.getString(globals.APP_TO_SERVICE_COMMAND_ID);

				if (command != null) {
					if (globals.ENABLE_LOGS) { Log.e(TAG, "service started with command "+ command); }

					//report the player state back to the app
					if (command.equalsIgnoreCase(globals.APP_TO_SERVICE_COMMAND_VALUE_GETPLAYERSTATE)) {
						Intent i=new Intent();
						i.setAction(globals.RADIO_PLAYER_STATE);
						i.putExtra(globals.SERVICE_TO_APP_PLAYERSTATE_ID, mMediaPlayerState);
						i.putExtra(globals.SERVICE_TO_APP_CONTENT_ID, mPlayingContentType);

						if(globals.ENABLE_LOGS) { Log.e(TAG, "send broadcast com.ixrovex.wgnradio.RADIO_PLAYER_STATE");}

						if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED){		// when the service is playing ...
							int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);	//get the current volume
							i.putExtra("VOLUME",volume);
														
							if (mPlayingContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)){		//check what is playing
					
								//when playing a podcast, send all variables to pass what was playing
								i.putExtra("PODCASTCATEGORYTITLE", mPcTitle);
								i.putExtra("PODCASTCATEGORYIMAGELINK", mPcImageLink);
								i.putExtra("PLAYINGURL", mPlayingUrl);
							}
							else if (mPlayingContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)){	//when playing live content, send all variables needed to pass what was playing
								i.putExtra("PLAYINGURL", mPlayingUrl);
							}
						}

						if (globals.ENABLE_LOGS) { Log.e(TAG, "MediaPlayer state is "+ mMediaPlayerState + ", content type is "+ mPlayingContentType + ", send broadcast com.ixrovex.wgnradio.RADIO_PLAYER_STATE"); }

						sendBroadcast(i);	//send the broadcast with the collected data

						//don't keep a dormant service running (a pending connect timeout means a first connect is under way)
						if ((mMediaPlayerState == globals.MEDIA_PLAYER_STATE_RELEASED) && !mWasPlaying && !mMainHandler.hasMessages(CONNECT_TIMEOUT)) {
							if (globals.ENABLE_LOGS) { Log.e(TAG, "stopSelf"); }
							stopSelf();
						}
					} 
					//player commands
					else if (command.equalsIgnoreCase(globals.APP_TO_SERVICE_COMMAND_VALUE_PLAY)) {

						mContentUrl = extras.getString(globals.APP_TO_SERVICE_CONTENT_URL_ID);
						mContentType = extras.getString(globals.APP_TO_SERVICE_CONTENT_TYPE_ID);
						mPodcastTitle = extras.getString(globals.APP_TO_SERVICE_PODCAST_TITLE_ID);
						mPodcastCategoryImageLink = extras.getString(globals.APP_TO_SERVICE_PODCAST_CATEGORY_IMAGELINK_ID); 
						mSelectedPodcastCategory = extras.getInt(globals.APP_TO_SERVICE_PODCAST_CATEGORY_INDEX_ID);
						// The OAM category+title is only replaced for podcast requests. For live,
						// the previous podcast value stays in mOamDataPodcastCategoryAndTitleIn.
						if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
							mOamDataPodcastCategoryAndTitleIn = extras.getString(globals.APP_TO_SERVICE_PODCAST_CATEGORY_AND_TITLE_FOR_OAM_ID); 
						}

						play();			//main playing function
					} else if (command.equalsIgnoreCase(globals.APP_TO_SERVICE_COMMAND_VALUE_STOP)) {
						stop();
						
						if (globals.ENABLE_LOGS) { Log.e(TAG, "stopSelf"); }
						// The service stops after every STOP command, including when nothing was
						// playing, because stop() always clears the notification and broadcasts
						// RADIO_ACTION_STOPPED.
						stopSelf();
					} else if (command.equalsIgnoreCase(globals.APP_TO_SERVICE_COMMAND_VALUE_PAUSE)) {
						pause();
					} else if (command.equalsIgnoreCase(globals.APP_TO_SERVICE_COMMAND_VALUE_RESUME)) {
						resume();
					}
				}
			}
			mProcessing = false;
		}
	}

	
	//the main handler that controls the connect timeouts and the switches between content
	private class MainHandler extends Handler {
		@Override
		public void handleMessage (Message message) {
			switch (message.what) {
			case CONNECT_TIMEOUT:				//the connecting thread did not connect in time
				// The connecting thread reads this flag after prepare() returns and uses it to
				// decide whether to release its player instead of playing.
				mTimedout = true;

				if (globals.ENABLE_LOGS) { Log.e(TAG, "connect timeout message received");}

				if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
					sendBroadcast(new Intent(globals.RADIO_ACTION_CONNECT_LIVE_TIMEOUT));
				} else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)){
					sendBroadcast(new Intent(globals.RADIO_ACTION_CONNECT_PODCAST_TIMEOUT));
				}

				// Only the first connect stops the service here. The switch timeout below keeps it
				// running because older content is still playing.
				stopSelf();		//kill the service that ended up in this timeout
				break;
			case PREPARED_NOW_PLAY:
				if (globals.ENABLE_LOGS) { Log.e(TAG, "prepared before timeout, now play");}

				if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
					mLivePlaying = true;
					mPodcastPlaying = false;
				}
				else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
					mLivePlaying = false;
					mPodcastPlaying = true;
					
					mPcTitle = mPodcastTitle;	//keep track of the selected podcast item and its index
					mPcIndex = mSelectedPodcastCategory;
					mPcImageLink = mPodcastCategoryImageLink;
					mOamDataPodcastCategoryAndTitleOut = mOamDataPodcastCategoryAndTitleIn;
				}

				// Listeners are attached here on the main thread, right before start(). After
				// onError returns false, the player also calls the completion listener, so both
				// paths may broadcast RADIO_ACTION_STOPPED.
				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					public boolean onError(MediaPlayer mp, int what, int extra) {
						//log the error code to help isolate potential error issues around the MediaPlayer
						switch (what){
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED :
							if (globals.ENABLE_LOGS) { Log.e(TAG, "onError triggered with error MEDIA_ERROR_SERVER_DIED for "+ mPlayingUrl + " clear notification and stopSelf"); }
							break;
						case MediaPlayer.MEDIA_ERROR_UNKNOWN :
							if (globals.ENABLE_LOGS) { Log.e(TAG, "onError triggered with error MEDIA_ERROR_UNKNOWN for "+ mPlayingUrl + " clear notification and stopSelf"); }
							break;
						}

						clear_notification();	//clear the notification and stop the service
						//put the UI in a stopped state, send the action stopped with extra
						Intent intent = new Intent();
						intent.setAction(globals.RADIO_ACTION_STOPPED);
						intent.putExtra("CONNECTIVITYLOST", true);
						sendBroadcast(intent);
						stopSelf();

						return false;
					}
				});

				//for podcasts, the onCompletion does the same like clicking the Stop button on the podcast player.  
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (globals.ENABLE_LOGS) { Log.e(TAG, "onCompletion triggered for "+ mContentUrl + " (finished playing the podcast ?) , clear notification and stopSelf"); }
						clear_notification();

						//force the UI to update too
						sendBroadcast(new Intent(globals.RADIO_ACTION_STOPPED));

						//send the playtime broadcast as well, since the completion is not routed through the UI Stop button
						sendPlaytimeBroadcast();

						stopSelf();

					}
				});
				
				if (globals.ENABLE_LOGS) { Log.e(TAG, "start MediaPlayer"); }
				mMediaPlayer.start();			//give the start command to the MediaPlayer
				mPlayingContentType = mContentType;	//pass on what content type the service is playing
				mPlayingUrl = mContentUrl;			//pass on what url the service is playing
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;	//prepared and started
				
				// Live and podcast time are tracked separately. Only one start time is set,
				// matching the flag chosen above from mContentType.
				if (mLivePlaying) {										// start tracking the play time, just before sending the broadcast since that might take time
					mLiveStartTime = System.currentTimeMillis();
				}																		
				else if (mPodcastPlaying) {
					mPodcastStartTime = System.currentTimeMillis();
				}
				send_notification();			//notify and use the broadcaster to update the UI
				send_broadcast(); 
				// Cleared once playback has actually started, so a later GETPLAYERSTATE query in
				// idle state may stop the service again.
				mWasPlaying = false;            //the UI will connect to the service, so now it'll track the playing status again
				break;
			case SWITCH_CONNECT_TIMEOUT:
				mTimedout = true;

				if (globals.ENABLE_LOGS) { Log.e(TAG, "connect timeout message received, but don't stop the service since the previous content is still playing");}

				if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
					sendBroadcast(new Intent(globals.RADIO_ACTION_CONNECT_LIVE_TIMEOUT));

				} else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)){
					sendBroadcast(new Intent(globals.RADIO_ACTION_CONNECT_PODCAST_TIMEOUT));
				}					

				//do NOT kill the service that ended up in this timeout, since an older content is playing ...
				break;
			case SWITCH_PREPARED_NOW_PLAY:

				if (globals.ENABLE_LOGS) { Log.e(TAG, "it worked, so clear notification, stop current MediaPlayer and start new one"); }

				clear_notification();			//clear notification immediately to build up new content quickly

				//stop and release the old MediaPlayer when it is playing or paused
				if ((mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED) || (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_PAUSED)) {
					mMediaPlayer.stop();
					mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STOPPED;

					if (mMediaPlayer != null) {
						mMediaPlayer.release();		//clean up the old MediaPlayer
					}
					mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED;
				}

				// This must run before mLivePlaying and mPodcastPlaying are switched to the new
				// content type, so the elapsed time is reported for the content that was playing.
				// It also copies the incoming podcast data into mOamDataPodcastCategoryAndTitleOut
				// and zeroes the start times.
				sendPlaytimeBroadcast();		//send out the playtime that was tracked before switching and start tracking new playtime

				if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
					mLivePlaying = true;
					mPodcastPlaying = false;
				} else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
					mLivePlaying = false;
					mPodcastPlaying = true;
					mPcTitle = mPodcastTitle;			//keep track of the selected podcast item and its index
					mPcIndex = mSelectedPodcastCategory;
					mPcImageLink = mPodcastCategoryImageLink;
				}

				// The old player was released just above, and only when its state was 1 or 2. From
				// here on mMediaPlayer refers to the freshly prepared instance, and newMediaPlayer
				// still points at it as well.
				mMediaPlayer = newMediaPlayer;		//set the instance to the new MediaPlayer
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_PREPARED;		//the new MediaPlayer is prepared

				mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

					public boolean onError(MediaPlayer mp, int what, int extra) {
						//log the error code to help isolate potential error issues around the MediaPlayer
						switch (what){
						case MediaPlayer.MEDIA_ERROR_SERVER_DIED :
							if (globals.ENABLE_LOGS) { Log.e(TAG, "onError triggered with error MEDIA_ERROR_SERVER_DIED for "+ mPlayingUrl + " clear notification and stopSelf"); }
							break;
						case MediaPlayer.MEDIA_ERROR_UNKNOWN :
							if (globals.ENABLE_LOGS) { Log.e(TAG, "onError triggered with error MEDIA_ERROR_UNKNOWN for "+ mPlayingUrl + " clear notification and stopSelf"); }
							break;
						}

						clear_notification();	//clear the notification and stop the service
						//put the UI in a stopped state, send the action stopped with extra
						Intent intent = new Intent();
						intent.setAction(globals.RADIO_ACTION_STOPPED);
						intent.putExtra("CONNECTIVITYLOST", true);
						sendBroadcast(intent);
						stopSelf();

						return false;
					}
				});

				//for podcasts, the onCompletion does the same like clicking the Stop button on the podcast player.  
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mediaPlayer) {
						if (globals.ENABLE_LOGS) { Log.e(TAG, "finished playing the podcast, clear notification and stopSelf");}
						clear_notification();

						//force the UI to update too
						sendBroadcast(new Intent(globals.RADIO_ACTION_STOPPED));

						//send the playtime broadcast as well, since the completion is not routed through the UI Stop button
						sendPlaytimeBroadcast();

						stopSelf();
					}
				});

				mMediaPlayer.start();			//give the start command to the MediaPlayer
				mPlayingContentType = mContentType;	//pass on what content type the service is playing
				mPlayingUrl = mContentUrl;			//pass on what url the service is playing
				mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;	//prepared and started

				if (mLivePlaying) {										// start tracking the play time, just before sending the broadcast since that might take time
					mLiveStartTime = System.currentTimeMillis();
				}																		
				else if (mPodcastPlaying) {
					mPodcastStartTime = System.currentTimeMillis();
				}
				send_notification();			//notify and use the broadcaster to update the UI
				send_broadcast(); 
				mWasPlaying = false;            //the UI will connect to the service, so now it'll track the playing status again
				break;
			}
		}
	}

	
	//handles phone state changes
	private class RadioServicePhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch(state){
			//the phone went idle (call ended)
			case TelephonyManager.CALL_STATE_IDLE:
				//if live was playing before a call, play again
				if (mWasPlaying && mMediaPlayerState == globals.MEDIA_PLAYER_STATE_RELEASED) {
					if (globals.ENABLE_LOGS) { Log.e(TAG, "Call end while playing LIVE, play"); }

					if (mMediaPlayer == null)
						mMediaPlayer = new MediaPlayer();

					play();

					sendBroadcast(new Intent(globals.RADIO_ACTION_PLAYS_LIVE));
				}
				//if it was paused before a call (so it was playing a Podcast), resume the podcast playing
				else if (mWasPlaying && mMediaPlayerState == globals.MEDIA_PLAYER_STATE_PAUSED) {
					if (globals.ENABLE_LOGS) { Log.e(TAG, "Call end while playing Podcast, resume"); }

					//resume the podcast
					resume();
					//now adjust the controls
					Intent intent = new Intent();
					intent.setAction(globals.RADIO_ACTION_PLAYS_PODCAST);
					intent.putExtra("PODCASTCATEGORYTITLE",mPcTitle); //send the UI back to the state just before the phone interruption
					intent.putExtra("PODCASTCATEGORYINDEX",mPcIndex);
					intent.putExtra("PODCASTCATEGORYIMAGELINK",mPcImageLink);
					intent.putExtra("PLAYINGURL",mPlayingUrl);

					sendBroadcast(intent);
				}
				break;
			//the phone is ringing or on a call
			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				//if it was playing, pause a podcast or stop the live stream
				if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED) {		//only when the service was actually playing
					mWasPlaying = true;	//now set flag to true

					if (mPodcastPlaying) {
						if (globals.ENABLE_LOGS) { Log.e(TAG, "Call end while playing Podcast, pause"); }
						pause();
					}
					else if (mLivePlaying) {
						if (globals.ENABLE_LOGS) { Log.e(TAG, "Call start while playing LIVE, stop"); }
						stop();
					}
				}
				break;
			}
		}
	}

	//the actual  / main play function
	private void play() {

		// State 4 means there is no usable player, so mMediaPlayer itself is prepared. Every other
		// state goes through the switch path, which keeps current playback running until the new
		// source is ready.
		if (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_RELEASED) {		//when nothing was playing...
			if (globals.ENABLE_LOGS) { Log.e(TAG, "nothing was playing");}

			//The handler is used to start playing only when the connection happens before a 40 s timeout.
			mTimedout = false;
			// This gives a 40000 ms window, 40 s, for setDataSource and prepare. prepare() blocks,
			// so it runs on its own thread and never on the main thread.
			mMainHandler.sendEmptyMessageDelayed(CONNECT_TIMEOUT,globals.CONNECT_TIMEOUT_THRESHOLD);

			new Thread(){
				public void run () {
					try
					{
						if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "enter connecting thread"); }

						if (mMediaPlayer == null) {
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "instantiate MediaPlayer"); }
							mMediaPlayer = new MediaPlayer();
						}

						if (mMediaPlayer != null) {
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "set data source for content url " + mContentUrl); }
							mMediaPlayer.setDataSource(mContentUrl);
							mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

							//preparing the MediaPlayer could stall the thread for a while, so first prepare, then verify whether it timed out
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "prepare MediaPlayer"); }
							mMediaPlayer.prepare();
							// mMediaPlayerState is written from the connecting thread here, while
							// the handler and the other callbacks read it on the main thread.
							mMediaPlayerState = globals.MEDIA_PLAYER_STATE_PREPARED;	//prepared

							// The timeout message is removed before mTimedout is read, so a
							// timeout that has not fired yet cannot fire after this check. One
							// that already fired has set mTimedout, and the else branch below
							// handles that case.
							mMainHandler.removeMessages(CONNECT_TIMEOUT);	//remove the timeout handler

							// mTimedout is set to true only by the handler's CONNECT_TIMEOUT case,
							// so if the timeout fired while prepare() was still blocking, the
							// handler has already broadcast the timeout and called stopSelf().
							// This thread then only releases its own player and must not post
							// PREPARED_NOW_PLAY.
							if (!mTimedout) {		// as long as it didn't timeout, the connection was made on time

								if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet and connected, play"); }

								// Playback and listener setup are handed to the main handler, so
								// start() and all UI broadcasts happen on the handler's thread.
								mMainHandler.sendEmptyMessage(PREPARED_NOW_PLAY);	//start playing on the handler's thread
							} else {
								//when it timed out, just clean up the MediaPlayer instance
								if (mMediaPlayer != null) {
									mMediaPlayer.release();
								}

								mMediaPlayer = null;
								if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "timedout while trying to connect, so cleaned up and exit thread"); }
							}
						} 
						else {
							//the MediaPlayer could not be instantiated
							mMainHandler.removeMessages(CONNECT_TIMEOUT);
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet, but hit an error: could not instantiate MediaPlayer"); }
							play_error();		//report the error and stop the service
						}
					}
					catch(Exception e){
						if (!mTimedout) {		// it did not time out yet, so report the error
							mMainHandler.removeMessages(CONNECT_TIMEOUT);
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "error: " + e.getMessage()); }
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet, but hit an error while connecting"); }
							play_error();		//report the error and stop the service
						} else {
							//when it timed out, just clean up the MediaPlayer instance
							if (mMediaPlayer != null) {
								mMediaPlayer.release();
							}

							mMediaPlayer = null;
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "timedout and hit an error while trying to connect, so cleaned up and exit thread"); }
						}
					}
				}
			}.start();
		}
		//content is already playing (live or podcast) or a podcast is paused
		else {
			if (globals.ENABLE_LOGS) { Log.e(TAG, "something - live or podcast - was already playing or paused (podcast only)");}

			// The flag is shared with the first-connect path. A switch that starts while an
			// earlier connect is still pending resets it for both attempts.
			mTimedout = false;
			mMainHandler.sendEmptyMessageDelayed(SWITCH_CONNECT_TIMEOUT,globals.CONNECT_TIMEOUT_THRESHOLD);	

			new Thread(){
				public void run () {

					try {

						//use a 2nd separate MediaPlayer instance, that is only switched in when it actually connected,
						//to play the mContentUrl of the mContentType.

						if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "set and prepare a new MediaPlayer with data source " + mContentUrl); }

						// The current mMediaPlayer is never touched by this thread. It keeps
						// playing and is replaced only in SWITCH_PREPARED_NOW_PLAY.
						newMediaPlayer = new MediaPlayer();

						if (newMediaPlayer != null) {

							newMediaPlayer.setDataSource(mContentUrl);
							newMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

							newMediaPlayer.prepare();

							mMainHandler.removeMessages(SWITCH_CONNECT_TIMEOUT);

							// Same ordering as the first connect: SWITCH_CONNECT_TIMEOUT is
							// removed first, then mTimedout is read. A late switch timeout
							// therefore releases only newMediaPlayer and leaves the playing
							// mMediaPlayer untouched.
							if (!mTimedout) {		// as long as it didn't timeout, the connection was made on time

								if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet and connected, play"); }

								mMainHandler.sendEmptyMessage(SWITCH_PREPARED_NOW_PLAY);
							} else {		//but when it timed out ....

								//clean up the new MediaPlayer instance
								if (newMediaPlayer != null) {
									newMediaPlayer.release();
								}
								newMediaPlayer = null;
								if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "timedout while trying to connect, so cleaned up and exit thread"); }
							}
						} 
						else {
							//the MediaPlayer could not be instantiated
							mMainHandler.removeMessages(SWITCH_CONNECT_TIMEOUT);
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet, but hit an error: could not instantiate MediaPlayer"); }
							// Unlike play_error(), the service is not stopped here, so the
							// previous content keeps playing.
							switchplay_error();		//report the error, the previous content keeps playing
						}

					}
					catch(Exception e){
						if (!mTimedout) {		// it did not time out yet, so report the error
							mMainHandler.removeMessages(SWITCH_CONNECT_TIMEOUT);
							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "did not timedout yet, but hit an error while connecting"); }
							switchplay_error();		//report the error, the previous content keeps playing

						} else {
							//when it timed out, just clean up the new MediaPlayer instance
							if (newMediaPlayer != null) {
								newMediaPlayer.release();
							}
							newMediaPlayer = null;

							if (globals.ENABLE_LOGS) { Log.e(TAGCONNECTTHREAD, "timedout and hit an error while trying to connect, so cleaned up and exit thread"); }
						}
					}
				}
			}.start();
		}
	}

	//generic error function
	private void play_error(){
		// The two separate if checks mean at most one branch runs, because mContentType can equal
		// only one of the two values.
		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
			sendBroadcast(new Intent(globals.RADIO_ACTION_LIVE_DOES_NOT_PLAY));	//tell the UI that the live stream does not play

			mLivePlaying = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}

			mMediaPlayer = null;
		}
		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
			sendBroadcast(new Intent(globals.RADIO_ACTION_PODCAST_DOES_NOT_PLAY));	//tell the UI that the podcast does not play

			mPodcastPlaying = false;
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}

			mMediaPlayer = null;
		}
		stopSelf();			//stop the service
	}

	
	//generic error for the switch play function ...
	private void switchplay_error(){
		if (newMediaPlayer != null) {
			newMediaPlayer.release();
		}
		newMediaPlayer = null;

		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
			sendBroadcast(new Intent(globals.RADIO_ACTION_LIVE_DOES_NOT_PLAY));
		} else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
			sendBroadcast(new Intent(globals.RADIO_ACTION_PODCAST_DOES_NOT_PLAY));
		}
	}

	
	//stop, fired when the user hits the stop button
	private void stop() {

		if (globals.ENABLE_LOGS) { Log.e(TAG, "stop and release MediaPlayer");}

		//stop only if this object was ACTUALLY playing or paused
		if ((mMediaPlayerState == globals.MEDIA_PLAYER_STATE_STARTED) || (mMediaPlayerState == globals.MEDIA_PLAYER_STATE_PAUSED)) {
			mMediaPlayer.stop();
			mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STOPPED;
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayerState = globals.MEDIA_PLAYER_STATE_RELEASED;
			mMediaPlayer = null;
			// This runs after the state changes to 4 but while the live or podcast flags still
			// show what was playing, so the playtime goes to the right action.
			sendPlaytimeBroadcast();
		}
		clear_notification();

		//put the UI in the stopped state			
		Intent intent = new Intent();
		intent.setAction(globals.RADIO_ACTION_STOPPED);
		if (globals.ENABLE_LOGS) { Log.e(TAG, "send broadcast com.ixrovex.wgnradio.RADIO_ACTION_STOPPED"); }
		sendBroadcast(intent);
	}

	//pauses the MediaPlayer that is currently playing a podcast
	private void pause() {
		if (globals.ENABLE_LOGS) { Log.e(TAG, "pause MediaPlayer"); }

		// pause() is only reached from the PAUSE command or a call in state 1. It assumes
		// mMediaPlayer is not null.
		mMediaPlayer.pause();							//pause the MediaPlayer
		mMediaPlayerState = globals.MEDIA_PLAYER_STATE_PAUSED;

		clear_notification();							//remove the notification

		Intent intent = new Intent();					//broadcast event back to the activity
		intent.setAction(globals.RADIO_ACTION_PAUSED);
		if (globals.ENABLE_LOGS) { Log.e(TAG, "send broadcast com.ixrovex.wgnradio.RADIO_ACTION_PAUSED"); }
		sendBroadcast(intent);

		//track playtime when the mediaplayer was paused - track playtime excludes this paused time
		mPodcastStopTime = System.currentTimeMillis();	//set the time that the pause was requested
		// Example: start at 1000 ms and pause at 4000 ms adds 3000 ms. A start time of 0 means no
		// running segment, so nothing is added.
		if ((mPodcastStartTime > 0) && (mPodcastStopTime > mPodcastStartTime)) {
			mPodcastPlayTime += (mPodcastStopTime - mPodcastStartTime); 		//add the playing time that ended when the mediaplayer got paused
		}

		//reset the start and stop time, for the edge case when the MediaPlayer goes into pause twice
		mPodcastStartTime = 0;
		mPodcastStopTime = 0;
	}

	//resumes the paused MediaPlayer
	private void resume() {
		if (globals.ENABLE_LOGS) { Log.e(TAG, "start MediaPlayer"); }

		mMediaPlayer.start();
		mMediaPlayerState = globals.MEDIA_PLAYER_STATE_STARTED;

		send_notification();			//notify the status bar

		Intent intent = new Intent();
		intent.setAction(globals.RADIO_ACTION_RESUMED);
		if (globals.ENABLE_LOGS) { Log.e(TAG, "send broadcast com.ixrovex.wgnradio.RADIO_ACTION_RESUMED"); }
		sendBroadcast(intent);

		mWasPlaying = false;            //the UI will connect to the service, so now it'll track the playing status again

		//now that it started to play, start tracking playtime
		mPodcastStartTime = System.currentTimeMillis();
	}

	//clear the notifier icon on the status bar when stop or pause was hit/requested 
	private void clear_notification() {
		try		{		//just to catch if the notification manager choked on one of its calls, don't crash in that case
			if (mNotificationManager != null) {
				// Ids 1 and 2 match send_notification(): 1 is live and 2 is podcast. Both are
				// cancelled because the caller may not know which one is showing.
				mNotificationManager.cancel(globals.RADIO_LIVE_PLAYS_NOTIFICATION_ID);
			}

			if (mNotificationManager != null) {
				mNotificationManager.cancel(globals.RADIO_PODCAST_PLAYS_NOTIFICATION_ID);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// when playing starts a notification is added to the status bar
	private void send_notification() {
		CharSequence msg = "";
		CharSequence contentTitle = "";
		CharSequence contentText = "";

		int icon = R.drawable.play_notification;        // icon from resources

		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {
			msg = "Harbor FM LIVE";        // the ticker text
			contentTitle = "Harbor FM";
			contentText = "LIVE";
		}

		else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {
			msg = "Harbor FM Podcast";  // the ticker text
			contentTitle = "Harbor FM";
			contentText = "Podcast: " + mPodcastTitle;
		}

		long when = System.currentTimeMillis();         // notification time

		Notification notification = new Notification(icon, msg, when);

		// the activity to bring to the front when clicking the notification
		Intent notificationIntent = new Intent(this, wgnradio.class);
		if (globals.ENABLE_LOGS) { Log.e(TAG, "notification intent flags: " + Integer.toHexString(notificationIntent.getFlags()));}

		// Request code 0 and flags 0 mean every notification shares one PendingIntent for the
		// wgnradio activity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// set the text and intent
		notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent);

		// add the FLAG_ONGOING_EVENT flag to notification flags
		notification.flags |= Notification.FLAG_ONGOING_EVENT;

		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE)) {

			if (globals.ENABLE_LOGS) { Log.e(TAG, "send notification 1"); }

			if (mNotificationManager != null) {
				mNotificationManager.notify(globals.RADIO_LIVE_PLAYS_NOTIFICATION_ID, notification);
			}

		} else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST)) {

			if (globals.ENABLE_LOGS) { Log.e(TAG, "send notification 2"); }

			if (mNotificationManager != null) {
				mNotificationManager.notify(globals.RADIO_PODCAST_PLAYS_NOTIFICATION_ID, notification);
			}
		}
	}

	
	//to update the UI with what the service is playing
	private void send_broadcast(){
		Intent intent = new Intent();
		// This is based on mContentType, the requested type. It is sent only after a successful
		// start, when that type has just become mPlayingContentType.
		if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_LIVE))
		{
			if (globals.ENABLE_LOGS) { Log.e(TAG, "playing content is " + mContentType +" ,send broadcast com.ixrovex.wgnradio.RADIO_ACTION_PLAYS_LIVE"); }
			intent.setAction(globals.RADIO_ACTION_PLAYS_LIVE);
		}
		else if (mContentType.equalsIgnoreCase(globals.CONTENT_TYPE_VALUE_PODCAST))
		{
			if (globals.ENABLE_LOGS) { Log.e(TAG, "playing content is " + mContentType +" ,send broadcast com.ixrovex.wgnradio.RADIO_ACTION_PLAYS_PODCAST"); }
			intent.setAction(globals.RADIO_ACTION_PLAYS_PODCAST);
			intent.putExtra("PODCASTCATEGORYTITLE",mPcTitle); //the title of the playing podcast item
			intent.putExtra("PODCASTCATEGORYINDEX", mPcIndex);
			intent.putExtra("PODCASTCATEGORYIMAGELINK",mPcImageLink);
			intent.putExtra("PLAYINGURL",mPlayingUrl);
		}
		sendBroadcast(intent);			//send the broadcast
	}


	//examines if something was live or podcasting and then sends the related playtime message to the UI 
	private void sendPlaytimeBroadcast() {
		if (mLivePlaying) {
			// A live start time of 0 means no live segment is running, for example after an
			// earlier reset, so no live playtime broadcast is sent.
			if (mLiveStartTime > 0) {
				Intent intent = new Intent();
				mLiveStopTime = System.currentTimeMillis();
				intent.setAction(globals.RADIO_ACTION_LIVE_PLAYTIME);	//track the playtime in milliseconds
				// Example: start at 10000 ms and stop at 70000 ms gives PLAYTIME 60000, which is
				// 60 s.
				intent.putExtra("PLAYTIME", (mLiveStopTime - mLiveStartTime));	//the played time in milliseconds
				sendBroadcast(intent);

			}
		} else if (mPodcastPlaying) {
			//track playing time when a mediaplayer instance is stopped
			Intent intent = new Intent();
			mPodcastStopTime = System.currentTimeMillis();	//set the time that the stop was requested
			//only add time when the timestamps are valid
			if ((mPodcastStartTime > 0) && (mPodcastStopTime > mPodcastStartTime)) {
				mPodcastPlayTime += (mPodcastStopTime - mPodcastStartTime); 		//add the playing time since the last start
			}

			intent.setAction(globals.RADIO_ACTION_PODCAST_PLAYTIME);
			// This is the sum of all play segments since the last report. Paused gaps are excluded
			// because pause() adds only the time up to the pause.
			intent.putExtra("PLAYTIME", mPodcastPlayTime);				//the accumulated played time in milliseconds
			intent.putExtra("OAMDATA", mOamDataPodcastCategoryAndTitleOut);		//the podcast category + title of the podcast the playtime is for
			sendBroadcast(intent);
		}

		//reset playtime variables
		mOamDataPodcastCategoryAndTitleOut = mOamDataPodcastCategoryAndTitleIn;
		mLiveStartTime = 0;
		mLiveStopTime = 0;
		mPodcastStartTime = 0;
		mPodcastStopTime = 0;
		mPodcastPlayTime = 0;
	}

}
