package com.ixrovex.wgnradio;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class wgnprogramguideservice extends Service {


    private static final String  TAG                        = "wgnprogramguideservice";

    private String               mPGFeed                    = "";
    private ArrayList<PGFeedItem> mPGFeedItems              = new ArrayList<PGFeedItem>();   // each item has a title,
    // description, link, (program) start time, end time and image link
    private ArrayList<PodcastCategory> mPodcastCategories   = new ArrayList<PodcastCategory>(); // each category has a title,
    // timespot, description, xml link and image link
    private String               mTempPGFeed                = "";

    private Date                  mDate                     = null;
    private Calendar              mRightNow                 = null;
    private String                mTodayPgUrl               = null;

    AlarmManager                  mAlarmManager             = null;
    private String                ALARMTOPGSERVICE          = "com.ixrovex.wgnradio.ALARMTOPGSERVICE";
    private String                ALARMTOPGSERVICERELOAD    = "com.ixrovex.wgnradio.ALARMTOPGSERVICERELOAD";
    private IntentFilter          mAlarmIntentFilter;
    private AlarmReceiver         mAlarmReceiver;
    private ArrayList<PendingIntent> mAlarmPendingIntents   = new ArrayList< PendingIntent>();
    private Handler               mHandler                  = new MainHandler();
    private Boolean               mPodcastDataSent          = false;
    private int                   mAppTaskId;

    static final int              FAIL_TO_ACQUIRE_TODAY_PG  = 2;
    static final int              TODAY_PG_ACQUIRED         = 1;
    static final int              ERROR_GETTING_PODCAST_DATA = 3;

    // used by Android to bind to the service
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    public void onCreate() {
        super.onCreate();

        if ( globals.ENABLE_LOGS)
            Log.e(TAG, "onCreate" );

        mAlarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);

        // create an alarm receiver and an intent filter that filters both the show start alarms and the
        // program guide reload alarm
        mAlarmReceiver = new AlarmReceiver();
        mAlarmIntentFilter = new IntentFilter();
        mAlarmIntentFilter.addAction(ALARMTOPGSERVICE);
        mAlarmIntentFilter.addAction(ALARMTOPGSERVICERELOAD);
        registerReceiver(mAlarmReceiver, mAlarmIntentFilter);

    }


    public void onDestroy() {

        if ( globals.ENABLE_LOGS)
            Log.e(TAG, "onDestroy" );

        // cancel the alarms, destroy the alarm receiver
        for (PendingIntent pi : mAlarmPendingIntents) {
            mAlarmManager.cancel(pi);
        }
        unregisterReceiver(mAlarmReceiver);
        mAlarmIntentFilter = null;
        mAlarmReceiver = null;

        // let Android kill the service
        super.onDestroy();
    }


    // the app will pass commands to the service - the intent contains the command to be executed in the service "thread"
    // by placing it in a bundle "extras". For example, "getpg" to fetch the program guide for the day should have
    // a command value of "com.ixrovex.wgnradio.APP_TO_PGS_COMMAND_VALUE_GETPG" - the string key that identifies the command
    // is always "com.ixrovex.wgnradio.APP_TO_PGS_COMMAND_ID" and is in the extras - the app could fill out other keys in
    // the extras as needed by the command
    @Override
    public void onStart(Intent intent, int startId) {
        if ( globals.ENABLE_LOGS)
            Log.e(TAG, "onStart" );

        // a service restarted by the system gets no intent
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null) {
            String command = extras.getString(globals.APP_TO_PGS_COMMAND_ID);
            if (command != null) {

                if ( globals.ENABLE_LOGS)
                    Log.e(TAG, "service started with command " + command);

                if (command.equalsIgnoreCase(globals.APP_TO_PGS_COMMAND_VALUE_GETPG)) {
                    // Records which task asked for the guide. A later stop command is only obeyed
                    // if it comes from this same task.
                    mAppTaskId = extras.getInt(globals.APP_TO_PGS_ACTIVITYTASKID_ID);

                    if ( globals.ENABLE_LOGS)
                        Log.e(TAG, "mAppTaskId = " + mAppTaskId);

                    // reset the podcast category data sent flag
                    mPodcastDataSent = false;

                    // cancel all alarms (delete the broadcast intents)

                    for (PendingIntent pi : mAlarmPendingIntents) {
                        mAlarmManager.cancel(pi);
                    }

                    loadTodayProgramGuide();
                } else if (command
                        .equalsIgnoreCase(globals.APP_TO_PGS_COMMAND_VALUE_STOPSELF)) {

                    if ( globals.ENABLE_LOGS)
                        Log.e(TAG, "mAppTaskId = " + mAppTaskId + " and stop command received from task " + extras.getInt(globals.APP_TO_PGS_ACTIVITYTASKID_ID));

                    // if the task id of the activity that sent the stop request is not the same as the last activity that
                    // retrieved the program guide data then the stop should be ignored
                    if (extras
                            .getInt(globals.APP_TO_PGS_ACTIVITYTASKID_ID) == mAppTaskId) {
                        stopSelf();// let the service kill itself when the app is
                        // ready for it to do so
                    }
                }
            }
        }
    }


    private static Date cvtToGmt( Date date, TimeZone tz )
    {
        // Subtracting the raw offset alone ignores DST. E.g. at UTC-6 a local 10:00 gives 16:00,
        // which is one hour late while DST is on.
        Date ret = new Date( date.getTime() - tz.getRawOffset() );

        // if we are now in DST, back off by the delta.  Note that we are checking the GMT date,
        // this is the only way to determine if we are now in DST.
        if ( tz.inDaylightTime( ret ))
        {
            Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );

            // check to make sure we have not crossed back into standard time
            // this happens when we are on the cusp of DST (7pm the day before the change for PDT)
            if ( tz.inDaylightTime( dstDate ))
            {
                ret = dstDate;
            }
        }

        return ret;
    }

    // computes the current Chicago date and starts the thread that loads the today program guide
    private void loadTodayProgramGuide() {

        mRightNow = Calendar.getInstance();

        // the thread will just handle connection errors and send a connectivity error broadcast to the app

        TimeZone localTz = TimeZone.getDefault();
        TimeZone cstTz = TimeZone.getTimeZone( "America/Chicago" );
        Date localDate = mRightNow.getTime();
        if (globals.ENABLE_LOGS) {
            Log.e(TAG, "========== Loc hour=" + localDate.getHours() + " min=" + localDate.getMinutes() );
        }

        // go to GMT
        Date gmtDate = cvtToGmt( localDate, localTz );
        if (globals.ENABLE_LOGS) {
            Log.e(TAG, "========== GMT hour=" + gmtDate.getHours() + " min=" + gmtDate.getMinutes() );
        }

        // go to CST (concerned about hours here only)
        Date cstDate = new Date( gmtDate.getTime() + cstTz.getRawOffset() );
        if (globals.ENABLE_LOGS) {
            Log.e(TAG, "========== CST hour=" + cstDate.getHours() + " min=" + cstDate.getMinutes() );
        }

        // adjust for DST if necessary
        if ( cstTz.inDaylightTime( cstDate ))
        {
            // Adds the DST saving (+1h), so 14:00 standard becomes 15:00 daylight.
            Date cdtDate = new Date( cstDate.getTime() + cstTz.getDSTSavings() );
            if (globals.ENABLE_LOGS) {
                Log.e(TAG, "========== CDT hour=" + cdtDate.getHours() + " min=" + cdtDate.getMinutes() );
            }

            // check to ensure that we haven't crossed back into CST
            if ( cstTz.inDaylightTime( cdtDate ))
            {
                mDate = cdtDate;
            }
            else
            {
                mDate = cstDate;
            }
        }
        else
        {
            mDate = cstDate;
        }
        if (globals.ENABLE_LOGS) {
            Log.e(TAG, "========== mDate hour=" + mDate.getHours() + " min=" + mDate.getMinutes() );
        }

        if (globals.ENABLE_LOGS)
            Log.e(TAG, "day is " + mDate.getDay()); // 0 is sunday so the
        // program guide url is
        // PGBYDAY[mDate.getDay()]

        mPGFeed = null;
        // getDay() runs 0..6 with Sunday as 0, so PGBYDAY needs seven entries in Sunday-first
        // order.
        mTodayPgUrl = globals.PGBYDAY[mDate.getDay()];

        Thread t = new Thread(new Runnable() {

            public void run() {

                HttpClient httpclient = new DefaultHttpClient();

                HttpGet httpget = new HttpGet(mTodayPgUrl);
                // Create a response handler
                ResponseHandler<String> responseHandler = new BasicResponseHandler();

                if ( globals.ENABLE_LOGS)
                    Log.e(TAG,"executing request " + httpget.getURI());

                try {
                    // mPGFeed was set to null above, so a failed request leaves it null and only
                    // the failure message is sent.
                    mPGFeed = httpclient.execute(httpget, responseHandler);
                } catch (Exception e) {
                    e.printStackTrace();

                    // send message to the main thread so it can report
                    // the connectivity error
                    mHandler.sendEmptyMessage(FAIL_TO_ACQUIRE_TODAY_PG);
                }
                if (mPGFeed != null) {
                    // send a success message to the main thread
                    mHandler.sendEmptyMessage(TODAY_PG_ACQUIRED);
                }
                // When HttpClient instance is no longer needed,
                // shut down the connection manager to ensure
                // immediate deallocation of all system resources
                httpclient.getConnectionManager().shutdown();
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }


    // gets the program guide for each day and saves each podcast category found in each day's program guides
    private synchronized void getPodcastData()
    {
        // get the program guide for all days - do this by going through each day and appending all new podcasts
        // whose PodcastCategory.mXmlLink value does not already exist in any PodcastCategory instance we've already
        // added to mPodcastCategories

        // get instance of HttpClient to be used  for all days
        HttpClient httpclient = new DefaultHttpClient();

        // monday through saturday, then sunday
        int day[] = {1, 2, 3, 4, 5, 6, 0};

        // fetch all podcasts
        for (int i = 0; i < day.length; i ++)
        {
            String dayurl = globals.PGBYDAY[day[i]];

            // clear mTempPGFeed just for good measure - not really neccessary
            mTempPGFeed = "";

            HttpGet httpget = new HttpGet(dayurl);
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            // get the program guide and save it in mTempPGFeed
            try {
                mTempPGFeed = httpclient.execute(httpget, responseHandler);
                // Drops any bytes before the first '<' so the SAX parser starts at markup. If the
                // response has no '<', indexOf returns -1, substring throws, and that day is
                // skipped.
                mTempPGFeed = mTempPGFeed.substring(mTempPGFeed.indexOf("<"),mTempPGFeed.length());

                // parse the program guide using PGFeedHandler and save the items in an ArrayList of PGFeedItem instances - each PGFeedItem instance represents a show in the program guide
                SAXParserFactory spf = SAXParserFactory.newInstance();
                spf.setNamespaceAware(true);
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                // never resolve external entities from the downloaded feed
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                PGFeedHandler handler = new PGFeedHandler();
                xr.setContentHandler(handler);
                InputSource is = new InputSource(new StringReader(mTempPGFeed));
                xr.parse(is);
                List<PGFeedItem> elements = handler.getElements();

                for (PGFeedItem item : elements)
                {
                    // if the item is a podcast, the link ends in .xml
                    if (item.getXmlLink().endsWith(".xml"))
                    {
                        // only add it if we haven't already added it to mPodcastCategories - check this by comparing
                        // this new podcast's xml link (see above) against the xml link in all the other PodcastsInstances
                        // in mPodcastCategories
                        String newxmllink = item.getXmlLink();
                        Boolean isNew = true;
                        for (PodcastCategory category : mPodcastCategories)
                        {
                            // The match ignores case, so links that differ only in letter case
                            // count as the same category.
                            if (category.getXmlLink().equalsIgnoreCase(newxmllink))
                            {
                                // stop checking for uniqueness - the category is already in the ArrayList of categories
                                isNew = false;
                                break;
                            }
                        }
                        if (isNew)
                        {
                            PodcastCategory  newpc = new PodcastCategory();
                            newpc.setTitle(item.getTitle());
                            newpc.setTimespot(item.getTimespot());
                            newpc.setDescription(item.getDescription());
                            newpc.setImageLink(item.getImageLink());
                            newpc.setXmlLink(item.getXmlLink());
                            mPodcastCategories.add(newpc);

                        } //if (isNew)
                    } //endif podcast currently being processed falls under a category such that the xml link ends with .xml
                } // for (PGFeedItem item : elements)

            } //try
            catch (Exception e)
            {
                // log the error and continue with the next day
                e.printStackTrace();
            }
        } // for int i=0 i < .length i++)

        // triggered when the http client is no longer needed - should free up resources
        httpclient.getConnectionManager().shutdown();
    }


    // after the program guide is loaded and all alarms are set, send the show in progress data
    private void  sendShowInProgressData()
    {
        // Assume that the show in progress is the last scheduled show if now is after the last program guide's start time.
        // check to see if now is before the ending of the first scheduled show
        int h = mDate.getHours();
        int m = mDate.getMinutes();
        // The current Chicago time as minutes from midnight, e.g. 14:35 gives 875. It is compared
        // against the hh:mm values from the feed.
        int now = h*60+m;
        // send the first program if now is before the end of the first program
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "now (minutes from midnight) = " + now);

        if (mPGFeedItems.isEmpty())
            return;

        int index = 0;
        // A show is on air from its start minute up to, not including, its end minute.
        if (now < minutesFromMidnight(mPGFeedItems.get(0).getEndTime()))
        {
            if (globals.ENABLE_LOGS)
                Log.e(TAG, "found show in progress - first show");
            Intent i = new Intent(ALARMTOPGSERVICE);
            i.putExtra("PROGRAM_INDEX", 0);
            this.sendBroadcast(i);
        } // (now < minutesFromMidnight(mPGFeedItems.get(0).getEndTime()))
        else if ( now > minutesFromMidnight(mPGFeedItems.get(mPGFeedItems.size()-1).getStartTime()))
        {
            if (globals.ENABLE_LOGS)
                Log.e(TAG, "found show in progress - last show: now=" + now + " lastshowstarttime=" + minutesFromMidnight(mPGFeedItems.get(mPGFeedItems.size()-1).getStartTime()));
            Intent i = new Intent(ALARMTOPGSERVICE);
            i.putExtra("PROGRAM_INDEX", mPGFeedItems.size() - 1);
            this.sendBroadcast(i);
        } // now > last pg start time
        else // assume we've got a show in progress among the shows before the last show
        {
            index = 0;
            for (PGFeedItem item : mPGFeedItems)
            {
                int start = minutesFromMidnight(item.getStartTime());
                int end = minutesFromMidnight(item.getEndTime());
                // found show in progress if now is at or after the start time and before the end time
                if ((start <= now) && (now < end))
                {
                    if (globals.ENABLE_LOGS)
                        Log.e(TAG, "found show in progress - show " + index);
                    Intent i = new Intent(ALARMTOPGSERVICE);
                    i.putExtra("PROGRAM_INDEX", index);
                    sendBroadcast(i);
                    break;
                } // now between (start minutes, stop minutes)
                index++;
            }
        } // else cond, now between first show end and last show start
    }

    // called when the program guide is loaded
    private void  setAlarms()
    {
        // for each program in the program guide, set an alarm on its starting time

        // first get the time.
        int h = mDate.getHours();
        int m = mDate.getMinutes();
        int now = h*60+m;

        // for each program guide entry with a time later than now
        // save the minutes count and the alarm time
        int index = 0; // we'll use this as the broadcast intent request code so we can cancel alarms
        // when the pg is reloaded

        for (PGFeedItem item : mPGFeedItems)
        {
            int start = minutesFromMidnight(item.getStartTime());

            // Only shows that start after now get an alarm. Past shows still advance the index, so
            // index always equals the item's position in mPGFeedItems.
            if (start > now)
            {
                // update the number of minutes in the future the start of the program will happen
                if (index > 0) // don't set an alarm for the 1st program - as long as it starts
                    // later than now, it shouldn't have a broadcast
                {
                    // start > now - lead time in minutes from now will be start-now
                    int delta = start - now;

                    // issue a broadcast on ALARMTOPGSERVICE this will trigger the UI to show what the new program
                    // and the next program will be
                    Intent i = new Intent(ALARMTOPGSERVICE);
                    // add the program index so the receiver can figure out what
                    // update to make
                    i.putExtra("PROGRAM_INDEX", index);

                    // set an alarm broadcast for delta minutes in the future
                    PendingIntent rtcIntent = PendingIntent.getBroadcast(this,
                            index, i, 1);

                    // add the pending intent wrapper so that we can delete the alarms later if the program guide
                    // is reloaded
                    mAlarmPendingIntents.add(rtcIntent);

                    // create a date object so that we can calculate the alarm time
                    Date t = new Date();
                    // delta is whole minutes, so the alarm can fire up to just under a minute off
                    // from the exact start, depending on the current seconds.
                    t.setTime(System.currentTimeMillis() + (long) (delta * 60 * 1000));

                    // set a one-time alarm
                    mAlarmManager.set(AlarmManager.RTC, t.getTime(),
                            rtcIntent);
                    if (globals.ENABLE_LOGS)
                        Log.e(TAG, "alarm set for " + mPGFeedItems.get(index).getTitle() + " in "
                            + delta + " minutes");


                }
            } // if (start > now)
            index++;
        } // for item loop

        // finally, set a day ahead alarm triggered just after midnight to reload the program guide
        // note index is now one past the last show so the request code is unique
        int start = minutesFromMidnight("24:02"); // triggers just after new day begins
        int delta = start - now;

        // the alarm receiver reloads the program guide when this broadcast arrives
        Intent i = new Intent(ALARMTOPGSERVICERELOAD);

        // set an alarm broadcast for delta minutes in the future
        PendingIntent rtcIntent = PendingIntent.getBroadcast(this,
                index, i, 1);

        // add the pending intent wrapper so that we can delete the alarms later if the program guide
        // is reloaded
        mAlarmPendingIntents.add(rtcIntent);

        // create a date object so that we can calculate the alarm time
        Date t = new Date();
        t.setTime(System.currentTimeMillis() + (long) (delta * 60 * 1000));

        // set a one-time alarm
        mAlarmManager.set(AlarmManager.RTC, t.getTime(),
                rtcIntent);
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "alarm set for reloading the next day program guide in "
                    + delta + " minutes");
    }




    // utility method used to convert hh:mm time to number of minutes from midnight
    private int minutesFromMidnight(String time)
    {
        // Expects a zero-padded "hh:mm" with at least five characters. "9:00" or an empty time
        // throws. Hours above 23 are allowed, e.g. "25:00" gives 1500.
        int h = Integer.parseInt(time.substring(0, 2));
        int m = Integer.parseInt(time.substring(3, 5));
        return(h * 60 + m ); // # minutes elapsed from midnight tonight
    }


    // parses today's program guide into mPGFeedItems - stops at the first show that starts
    // before the previously added show
    private void parseXMLResult()
    {
        if (globals.ENABLE_LOGS)
            Log.e(TAG, "inside parseXMLResult");

        mPGFeedItems.clear();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // never resolve external entities from the downloaded feed
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            PGFeedHandler handler = new PGFeedHandler();
            xr.setContentHandler(handler);
            // If mPGFeed is null this throws; the catch below only logs it, and mPGFeedItems stays
            // empty.
            xr.parse(new InputSource(new StringReader(mPGFeed)));
            List<PGFeedItem> elements = handler.getElements();
            mPGFeedItems.clear();
            for (PGFeedItem item : elements)
            {
                // Only kicks in once two items are kept, so a later show that starts before the
                // last kept one ends the list and drops every item after it. E.g. 05:00, 09:00,
                // then 01:00 keeps just the first two.
                if (mPGFeedItems.size() > 1 && minutesFromMidnight(item.getStartTime())
                        < minutesFromMidnight(mPGFeedItems.get(mPGFeedItems.size()-1).getStartTime()))
                {
                    return;
                }
                mPGFeedItems.add(item);
            }
        }
        catch (Exception e)
        {
            if (globals.ENABLE_LOGS)
                Log.e(TAG, "parseXMLResult error: " + e);
        }
    }


    /** Broadcast Receiver that will process AlarmManager intents */
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ALARMTOPGSERVICE.equals(action)) {
                if ( globals.ENABLE_LOGS)
                    Log.e(TAG, "send show in progress data to app");

                // issue a broadcast with the title and times of the recently started
                // and upcoming show - mPGFeedItems is the program guide

                int index = intent.getIntExtra("PROGRAM_INDEX", 0); // defaults to 0
                // Protects against stale alarms whose index outruns a shorter guide loaded later.
                if (index < 0 || index >= mPGFeedItems.size())
                    return;

                // build the text that shows the current program name and time, and the next
                // program name and time
                String title = "ON AIR NOW: "
                        + mPGFeedItems.get(index).getTitle()
                        + " "
                        + displayTime(mPGFeedItems.get(index).getStartTime()) + "-"
                        + displayTime(mPGFeedItems.get(index).getEndTime()) + " CT";
                // if there is an upcoming program (the current program isn't the last) then add the up next to the text
                if ((index + 1) < mPGFeedItems.size())
                {
                    title += "    " + "UP NEXT: "
                            + mPGFeedItems.get(index + 1).getTitle()
                            + " "
                            + displayTime(mPGFeedItems.get(index + 1).getStartTime()) + "-"
                            + displayTime(mPGFeedItems.get(index + 1).getEndTime()) + " CT";
                }
                // Only the current show's image is sent. The "UP NEXT" show contributes text only.
                String imagelink = mPGFeedItems.get(index).getImageLink();
                if ( globals.ENABLE_LOGS)
                    Log.e(TAG, "alarm triggered, starting (or in progress) show is: " + title);



                Intent i = new Intent(globals.PG_ACTION_UPDATE );
                i.putExtra("PGTITLE", title);
                i.putExtra("PGIMAGELINK", imagelink);

                sendBroadcast(i);
            } // alarm triggered on ALARMTOPGSERVICE
            else if (ALARMTOPGSERVICERELOAD.equals(action)) {

                if ( globals.ENABLE_LOGS)
                    Log.e(TAG, "received midnight program guide update alarm");

                // cancel each alarm that has been previously set
                // request loading of the program guide
                for (PendingIntent pi : mAlarmPendingIntents) {
                    mAlarmManager.cancel(pi);
                }

                loadTodayProgramGuide();
            } // ALARMTOPGSERVICERELOAD alarm
        }
    }


    // message values are 1 - TODAY_PG_ACQUIRED, 2 - FAIL_TO_ACQUIRE_TODAY_PG, 3 - ERROR_GETTING_PODCAST_DATA
    private class MainHandler extends Handler
    {
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case TODAY_PG_ACQUIRED:
                    if (mPGFeed != null && mPGFeed.indexOf("<") != -1) {
                        // for some reason, some junk is showing up before the
                        // <rss>
                        // so get rid of it
                        mPGFeed = mPGFeed.substring(mPGFeed.indexOf("<"),mPGFeed.length());
                    }

                    if (globals.ENABLE_LOGS) {
                        Log.e(TAG,"TODAY PROGRAM GUIDE:" );
                        int position = 0;
                        int delta;
                        do {
                            // Logs the feed in chunks of at most 1000 characters. A feed whose
                            // length is an exact multiple of 1000 ends with one empty chunk.
                            delta = Math.min(1000, mPGFeed.length() - position );
                            if (globals.ENABLE_LOGS) {
                                Log.w("feed", (String)mPGFeed.subSequence(position, position + delta ));
                            }
                            position += delta;
                        } while ( delta >= 1000 );
                    }



                    // parse the program guide into the mPGFeedItems ArrayList
                    parseXMLResult();

                    // capture the pg start time and end time
                    // if the end is less than the start
                    // a complete clock time is not specified; however, it is implied that it ended tomorrow
                    // at
                    // that time, so we correct the time shown by adding 24 hours
                    // handle 2nd to last program
                    int idx = mPGFeedItems.size()-2;
                    String starttime;
                    String endtime;
                    if (idx >= 0) {
                        starttime = mPGFeedItems.get(idx).getStartTime();
                        endtime = mPGFeedItems.get(idx).getEndTime();

                        // An end earlier than its start means the show runs past midnight. "01:00"
                        // becomes "25:00" (hours + 24) so the minute comparisons in
                        // sendShowInProgressData stay ordered.
                        if (minutesFromMidnight(endtime) < minutesFromMidnight(starttime)) {
                            int hours = Integer.parseInt(endtime.substring(0, 2)) + 24;
                            String newendtime = Integer.toString(hours).concat(":" + endtime.substring(3, 5));
                            mPGFeedItems.get(idx).setEndTime(newendtime);
                        }
                    }
                    // handle last program - if it ends before it starts or starts at midnight, move its end
                    // (and a midnight start) into the next day
                    idx = mPGFeedItems.size()-1;
                    if (idx >= 0) {
                        starttime = mPGFeedItems.get(idx).getStartTime();
                        endtime = mPGFeedItems.get(idx).getEndTime();
                        // A start of 00:00 is taken as the midnight at the end of the day, so it
                        // becomes "24:00" (1440 minutes) and its end gains 24 hours, e.g.
                        // 00:00-05:00 becomes 24:00-29:00.
                        if ((minutesFromMidnight(endtime) < minutesFromMidnight(starttime))
                                || (minutesFromMidnight(starttime) == 0))
                        {
                            int hours = Integer.parseInt(endtime.substring(0, 2)) + 24;
                            String newendtime = Integer.toString(hours).concat(":" + endtime.substring(3, 5));
                            mPGFeedItems.get(idx).setEndTime(newendtime);
                            // This reads the start captured before the end was rewritten, so it
                            // still sees "00:00".
                            if (minutesFromMidnight(starttime) == 0)
                            {
                                mPGFeedItems.get(idx).setStartTime("24:00");
                            }
                        }
                    }


                    if (globals.ENABLE_LOGS) {
                        for (int i = 0; i < mPGFeedItems.size(); i++) {
                            Log.e(TAG, mPGFeedItems.get(i).getTitle() + " from "
                                    + mPGFeedItems.get(i).getStartTime() + " to "
                                    + mPGFeedItems.get(i).getEndTime());
                        }
                    }

                    // set the alarms, send the show in progress and, if not yet sent, the podcast categories
                    setAlarms();
                    sendShowInProgressData();
                    // Podcasts are fetched at most once per getpg command. Midnight reloads skip
                    // this because they leave the flag true.
                    if (!mPodcastDataSent) // false until the podcast categories have been sent
                        // since the last getpg command
                        sendPodcastData();

                    break;

                case FAIL_TO_ACQUIRE_TODAY_PG:

                    // send a message that there is a connectivity error
                    Intent i =  new Intent (globals.PG_ACTION_NO_CONNECTIVITY );
                    wgnprogramguideservice.this.sendBroadcast(i);
                    // The service stops itself on any failure, which cancels its alarms in
                    // onDestroy, so no midnight reload happens afterwards.
                    wgnprogramguideservice.this.stopSelf(); // kill the service if there is no connectivity

                    break;

                case ERROR_GETTING_PODCAST_DATA:
                    // tell the app that no podcast data was found
                    wgnprogramguideservice.this.sendBroadcast(new Intent(globals.PG_ACTION_NO_PODCAST_DATA));
                    break;
            }
        }
    }



    // parses a program guide in XML format.  Each PGFeedItem represents a single program in the program guide.
    private class PGFeedHandler extends DefaultHandler {
        // ===========================================================
        // Fields
        private boolean        item_data     = false;
        private boolean        title_data    = false;
        private boolean        description_data   = false;
        private boolean        link_data   = false;
        private boolean        starttime_data   = false;
        private boolean        endtime_data  = false;
        private boolean        imagelink_data = false;
        private boolean        timespot_data = false;
        private boolean        xmllink_data   = false;

        private String         title = "";
        private String         description  = "";
        private String         link  = "";
        private String         starttime  = "";
        private String         endtime  = "";
        private String         imagelink  = "";
        private String         timespot = "";
        private String         xmllink = "";



        private List<PGFeedItem> elements = new ArrayList<PGFeedItem>();

        // ===========================================================
        // Getter & Setter
        // ===========================================================

        public List<PGFeedItem> getElements() {
            return this.elements;
        }

        // ===========================================================
        // Methods
        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void endDocument() throws SAXException {

        }

        // called when an xml tag is encountered. This is a start tag, such
        // as <VALUE>, not a close tag
        @Override
        public void startElement(String namespaceURI, String localName,
                                 String qName, Attributes atts) throws SAXException {
            // Tags are matched by localName, so the parser must report local names
            // (namespace-aware). Otherwise every tag check fails and nothing is collected.
            if ("item".equals(localName)) { // outer elements
                this.item_data = true;
            }
            // inner elements
            if (("title".equals(localName)) && (this.item_data)) {
                this.title_data = true;
            }
            if (("description".equals(localName)) && (this.item_data)) {
                this.description_data = true;
            }
            if (("link".equals(localName)) && (this.item_data)) {
                this.link_data = true;
            }
            if (("starttime".equals(localName)) && (this.item_data)) {
                this.starttime_data = true;
            }
            if (("endtime".equals(localName)) && (this.item_data)) {
                this.endtime_data = true;
            }
            if (("image".equals(localName)) && (this.item_data)) {
                this.imagelink_data = true;
            }
            if (("timespot".equals(localName)) && (this.item_data)) {
                this.timespot_data = true;
            }
            // The text of the podcast element becomes the xml link that getPodcastData checks for
            // ".xml".
            if (("podcast".equals(localName)) && (this.item_data)) {
                this.xmllink_data = true;
            }
        }

        // end tag - for example - for </VALUE> not <VALUE>
        @Override
        public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
            // An item is added even if some child tags were missing. Those fields stay as empty
            // strings, not null.
            if ("item".equals(localName)) {
                // end of a whole element. Create the PGFeedItem
                // object, add it to our list, reset temp vars
                PGFeedItem element = new PGFeedItem();
                element.setTitle(this.title);
                element.setDescription(this.description);
                element.setLink(this.link);
                element.setStartTime(this.starttime);
                element.setEndTime(this.endtime);
                element.setImageLink(this.imagelink);
                element.setTimespot(this.timespot);
                element.setXmlLink(this.xmllink);

                this.elements.add(element);
                this.item_data = false;
                this.title = "";
                this.description  = "";
                this.link  = "";
                this.starttime  = "";
                this.endtime  = "";
                this.imagelink  = "";
                this.timespot = "";
                this.xmllink = "";
            }
            if ("title".equals(localName)) {
                this.title_data = false;
            }
            if ("description".equals(localName)) {
                this.description_data = false;
            }
            if ("link".equals(localName)) {
                this.link_data = false;
            }
            if ("starttime".equals(localName)) {
                this.starttime_data = false;
            }
            if ("endtime".equals(localName)) {
                this.endtime_data = false;
            }
            if ("image".equals(localName)) {
                this.imagelink_data = false;
            }
            if ("timespot".equals(localName)) {
                this.timespot_data = false;
            }
            if ("podcast".equals(localName)) {
                this.xmllink_data = false;
            }
        }

        @Override
        public void characters(char ch[], int start, int length) {
            if (this.title_data) {
                this.title += String.copyValueOf(ch, start, length);
            }
            if (this.description_data) {
                this.description += String.copyValueOf(ch, start, length);
            }
            if (this.link_data) {
                this.link += String.copyValueOf(ch, start, length);
            }
            if (this.starttime_data) {
                this.starttime += String.copyValueOf(ch, start, length);
            }
            if (this.endtime_data) {
                this.endtime += String.copyValueOf(ch, start, length);
            }
            if (this.imagelink_data) {
                this.imagelink += String.copyValueOf(ch, start, length);
            }
            if (this.timespot_data) {
                this.timespot += String.copyValueOf(ch, start, length);
            }
            if (this.xmllink_data) {
                this.xmllink += String.copyValueOf(ch, start, length);
            }
        }
    }




    // used to hold show information
    private class PGFeedItem
    {
        private String          title;
        private String          description;
        private String          link;
        private String          starttime;
        private String          endtime;
        private String          imagelink;
        private String          timespot;
        private String          xmllink;

        public PGFeedItem()
        {
            // nothing to do here
        }

        public String getTitle() {
            return this.title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getDescription() {
            return this.description;
        }
        public void setDescription(String description) {
            this.description = description;
        }
        public String getLink() {
            return this.link;
        }
        public void setLink(String link) {
            this.link = link;
        }
        public String getStartTime() {
            return this.starttime;
        }
        public void setStartTime(String starttime) {
            this.starttime = starttime;
        }
        public String getEndTime() {
            return this.endtime;
        }
        public void setEndTime(String endtime) {
            this.endtime = endtime;
        }
        public String getImageLink() {
            return this.imagelink;
        }
        public void setImageLink(String imagelink) {
            this.imagelink = imagelink;
        }
        public String getTimespot() {
            return this.timespot;
        }
        public void setTimespot(String timespot) {
            this.timespot = timespot;
        }
        public String getXmlLink() {
            return this.xmllink;
        }
        public void setXmlLink(String xmllink) {
            this.xmllink = xmllink;
        }

    } // class PGFeedItem

    // converts an hh:mm time from military (24-hour) to AM or PM display text
    private String displayTime(String time)
    {
        // %24 folds times pushed past midnight back into range, e.g. "25:30" shows as 1:30AM.
        int hour = Integer.parseInt(time.substring(0, 2))%24;
        int min = Integer.parseInt(time.substring(3, 5));
        String displaytime = "";
        // Hours 0-12 are AM, except 12, which is PM. 0 displays as 12. Hours 13-23 subtract 12.
        if (hour < 13)
        {
            if (hour == 0)
                displaytime = "12";
            else
                displaytime = Integer.toString(hour);
            // only show the minutes when not on the hour
            if (min > 0)
            {
                displaytime += ":" + time.substring(3, 5);
            }
            if (hour == 12)
                displaytime += "PM";
            else
                displaytime += "AM";

        } // time component - to hour 12
        else
        {
            displaytime = Integer.toString(hour - 12);
            // only show the minutes when not on the hour
            if (min > 0)
                displaytime += ":" + time.substring(3,5);
            displaytime += "PM";
        } // time component that is past hour 12
        return displaytime;
    } // displayTime()


    private void sendPodcastData() // runs in a separate thread since the podcast data is fetched over the network
    {

        Thread t = new Thread(new Runnable() {

            public void run() {
                getPodcastData(); // get all podcasts for all days

                // A network failure on every day and a guide with no .xml podcast links both end
                // up here.
                if (mPodcastCategories.size() == 0) {
                    mHandler.sendEmptyMessage(ERROR_GETTING_PODCAST_DATA);
                } // if there is an error getting the podcast data
                else {
                    // mPodcastCategories is never cleared, so categories from earlier getpg
                    // commands are sent again.
                    for (PodcastCategory pc : mPodcastCategories) {
                        if (globals.ENABLE_LOGS)
                            Log.e(TAG, "Podcast: " + pc.getXmlLink());
                        Intent i = new Intent(globals.PG_ACTION_NEWPODCASTCATEGORYFOUND);
                        i.putExtra(globals.PGS_TO_APP_PCTITLE_ID, pc.getTitle());
                        i.putExtra(globals.PGS_TO_APP_PCIMAGELINK_ID, pc.getImageLink());
                        i.putExtra(globals.PGS_TO_APP_PCDESCRIPTION_ID, pc.getDescription());
                        i.putExtra(globals.PGS_TO_APP_PCTIMESPOT_ID, pc.getTimespot());
                        i.putExtra(globals.PGS_TO_APP_PCXMLLINK_ID, pc.getXmlLink());

                        sendBroadcast(i);
                    } // for each PodcastCategory pc in mPodcastCategories - broadcast it to the app
                }
                // Set from the worker thread without synchronisation. It stays true even when no
                // categories were found.
                mPodcastDataSent = true;
            }
        });
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();

    }

}
