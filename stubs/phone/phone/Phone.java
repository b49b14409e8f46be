// Stand-in for the phone, on Robolectric: it starts the app's launcher activity with its SD card
// mounted, hands each startService to the named service, runs the main looper while the app's
// threads finish, lets time pass and fires the alarms that fall due, plays media through
// ShadowMediaPlayer from the web stand-in, and takes the user's commands (see COMMANDS). screen()
// prints what the user sees. The start command and the tests drive the app through it.
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixrovex.wgnradio.wgnradio;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class Phone {
	public static final String COMMANDS = "tap ID | pick LIST N | hold LIST N TITLE | menu TITLE | ok"
			+ " | key back|home|volume_up|volume_down | open | slide seek N | phone ringing|offhook|idle"
			+ " | sdcard mounted|removed | wait S | quit";
	/** Media under this path are live streams: they play until stopped. */
	private static final String STREAM_PATH = "/live/";
	private static final long STEP_MS = 10000;

	public final WebServer web;
	public final Application app = RuntimeEnvironment.getApplication();
	public ActivityController<wgnradio> controller;
	public wgnradio activity;
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	private final Set<Thread> held = ConcurrentHashMap.newKeySet();
	private final Set<Thread> earlier = Thread.getAllStackTraces().keySet();
	private volatile int heldSent;
	private final ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
	private int startId;
	private long waited;
	private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmsSetAt = new java.util.IdentityHashMap<>();
	private int toastsShown;
	private boolean away;
	private Intent otherApp;
	private final List<String> events = new ArrayList<>();

	public Phone() throws IOException {
		web = WebServer.get();
		heldSent = web.held();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(this::lookUp);
		// as on a phone, data that is no image decodes to no bitmap
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/** Starts the launcher activity; the app's threads are left running. */
	public void start() {
		controller = Robolectric.buildActivity(wgnradio.class).setup();
		activity = controller.get();
		away = false;
	}

	/** Runs one command line; false for quit. */
	public boolean command(String line) {
		String[] w = line.trim().split("\\s+", 4);
		if (activity == null && "tap pick hold menu ok key slide".contains(w[0])) {
			throw new IllegalStateException("the app is closed: open starts it");
		}
		switch (w[0]) {
			case "tap":
				view(w[1]).performClick();
				break;
			case "pick":
				shadowOf(list(w[1])).performItemClick(Integer.parseInt(w[2]));
				break;
			case "hold":
				hold(list(w[1]), Integer.parseInt(w[2]), w[3]);
				break;
			case "menu":
				RoboMenu menu = new RoboMenu(activity);
				activity.onCreateOptionsMenu(menu);
				for (int i = 0; i < menu.size(); i++) {
					MenuItem item = menu.getItem(i);
					if (item.getTitle().toString().equals(w[1])) {
						shadowOf(activity).clickMenuItem(item.getItemId());
					}
				}
				break;
			case "ok":
				AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
				for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
					Button button = dialog.getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE) {
						button.performClick();
						break;
					}
				}
				break;
			case "key":
				key(w[1]);
				break;
			case "open":
				if (activity == null) {
					start();
				} else if (away) {
					controller.restart().resume();
					away = false;
				}
				break;
			case "slide":
				SeekBar bar = (SeekBar) view(w[1]);
				ReflectionHelpers.callInstanceMethod(android.widget.ProgressBar.class, bar, "setProgressInternal",
						ClassParameter.from(int.class, Integer.parseInt(w[2])),
						ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false));
				break;
			case "phone":
				int state = w[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
						: w[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE;
				shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "5550123");
				break;
			case "sdcard":
				boolean mounted = w[1].equals("mounted");
				ShadowEnvironment.setExternalStorageState(mounted ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
				app.sendBroadcast(new Intent(mounted ? Intent.ACTION_MEDIA_MOUNTED : Intent.ACTION_MEDIA_REMOVED,
						Uri.fromFile(Environment.getExternalStorageDirectory())));
				break;
			case "wait":
				pass((long) (Double.parseDouble(w[1]) * 1000));
				break;
			case "quit":
				return false;
			default:
				throw new IllegalArgumentException("unknown command: " + line + " (commands: " + COMMANDS + ")");
		}
		settle();
		return true;
	}

	private void key(String name) {
		if (name.equals("home")) {
			controller.pause().stop();
			away = true;
			return;
		}
		if (name.equals("back") && otherApp != null) {
			// back from the app that the radio app opened: it gets its result
			controller.restart();
			shadowOf(activity).receiveResult(otherApp, Activity.RESULT_CANCELED, null);
			controller.resume();
			otherApp = null;
			away = false;
			return;
		}
		int code = name.equals("back") ? KeyEvent.KEYCODE_BACK
				: name.equals("volume_up") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
		if (code != KeyEvent.KEYCODE_BACK) {
			// the phone moves the stream that the activity controls, a step within its range (set, not
			// adjusted: Robolectric's audio manager raises no volume from 0)
			AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
			int stream = activity.getVolumeControlStream();
			audio.setStreamVolume(stream, audio.getStreamVolume(stream) + (code == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1), 0);
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		if (activity.isFinishing()) {
			controller.pause().stop().destroy();
			activity = null;
		}
	}

	private void hold(ListView list, int position, String title) {
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		Dialog menu = ShadowDialog.getLatestDialog();
		android.widget.Adapter items = shadowOf((AlertDialog) menu).getAdapter();
		for (int i = 0; i < items.getCount(); i++) {
			if (items.getItem(i).toString().equals(title)) {
				shadowOf((AlertDialog) menu).clickOnItem(i);
				return;
			}
		}
		throw new IllegalArgumentException("no context menu item " + title);
	}

	public View view(String idName) {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		View v = activity.findViewById(id);
		if (v == null) {
			throw new IllegalArgumentException("no view " + idName);
		}
		return v;
	}

	private ListView list(String idName) {
		layout();
		return (ListView) view(idName);
	}

	/** Lets ms milliseconds pass, running what falls due on the way. */
	public void pass(long ms) {
		long target = waited + ms;
		settle();
		while (waited < target) {
			// in steps of at most STEP_MS, so that what the app's threads start runs close to its time
			long step = Math.min(target - waited, STEP_MS);
			for (AlarmManager manager : alarmManagers()) {
				for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
					step = Math.min(step, Math.max(1, dueAt(alarm) - System.currentTimeMillis() - waited));
				}
			}
			mainLooper.idleFor(Duration.ofMillis(step));
			waited += step;
			settle();
		}
	}

	/** Runs the main looper, the started services and the due alarms until the app's threads are done. */
	public void settle() {
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			mainLooper.idle();
			deliverServices();
			fireDueAlarms();
			if (!threadsBusy() && shadowOf(app).peekNextStartedService() == null) {
				// what the finished threads posted has run; done unless that started more
				mainLooper.idle();
				reapStoppedServices();
				if (!threadsBusy() && shadowOf(app).peekNextStartedService() == null) {
					break;
				}
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		noteOtherApp();
	}

	private boolean threadsBusy() {
		if (heldSent > web.held()) {
			return true; // a request that the web stand-in holds has not reached it yet
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.isAlive() && t.getName().startsWith("Thread-") && !held.contains(t) && !earlier.contains(t)) {
				return true;
			}
		}
		return false;
	}

	private void deliverServices() {
		while (true) {
			reapStoppedServices();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent == null) {
				return;
			}
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> service = services.get(name);
			if (service == null) {
				try {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, service);
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
	}

	private void reapStoppedServices() {
		Intent stopped;
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> service = services.remove(stopped.getComponent().getClassName());
			if (service != null) {
				service.destroy();
			}
		}
		for (String name : new ArrayList<>(services.keySet())) {
			if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
				services.remove(name).destroy();
			}
		}
	}

	/** The running service of that class, or null. */
	public <T extends Service> T service(Class<T> cls) {
		ServiceController<? extends Service> service = services.get(cls.getName());
		return service == null ? null : cls.cast(service.get());
	}

	private Set<AlarmManager> alarmManagers() {
		Set<AlarmManager> managers = new LinkedHashSet<>();
		managers.add((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ServiceController<? extends Service> service : services.values()) {
			managers.add((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE));
		}
		return managers;
	}

	// the app sets its alarms from the real clock, which does not move when time is let pass: one
	// is due when its time, plus what had been waited when it was set, is at most the real time
	// plus all that was waited
	private long dueAt(ShadowAlarmManager.ScheduledAlarm alarm) {
		return alarm.triggerAtTime + alarmsSetAt.computeIfAbsent(alarm, a -> waited);
	}

	private void fireDueAlarms() {
		for (AlarmManager manager : alarmManagers()) {
			ShadowAlarmManager alarms = shadowOf(manager);
			for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
				if (dueAt(alarm) <= System.currentTimeMillis() + waited) {
					alarmsSetAt.remove(alarm);
					alarms.fireAlarm(alarm);
				}
			}
		}
	}

	// an app that the radio app opened comes to the front
	private void noteOtherApp() {
		if (activity == null) {
			return;
		}
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null) {
			events.add("intent: " + describe(started.intent));
			otherApp = started.intent;
			controller.pause().stop();
			away = true;
		}
	}

	private ShadowMediaPlayer.MediaInfo lookUp(DataSource source) {
		String url = ReflectionHelpers.getField(source, "dataSource");
		boolean hold = url.contains(WebServer.HOLD_PATH);
		if (hold) {
			synchronized (this) {
				heldSent++;
			}
			held.add(Thread.currentThread());
		}
		try {
			// Only a HEAD request is sent, so no audio is read, and any reply other than 200 fails
			// the source; a phone's player reads the media itself.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("HEAD");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(120000);
			if (connection.getResponseCode() != 200) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			if (new URL(url).getPath().startsWith(STREAM_PATH)) {
				// A live stream gets a finite duration of Integer.MAX_VALUE / 2 ms, 1073741823 ms
				// or about 12.4 days, whereas a phone's player reports -1 for live content that
				// has no duration.
				return new ShadowMediaPlayer.MediaInfo(Integer.MAX_VALUE / 2, 0);
			}
			// the length at 48 kbit/s, the bit rate that the app's feed durations assume
			return new ShadowMediaPlayer.MediaInfo((int) (connection.getContentLengthLong() / 6), 0);
		} catch (IOException e) {
			return Phone.<RuntimeException>sneakyThrow(e);
		} finally {
			held.remove(Thread.currentThread());
		}
	}

	// the player's setDataSource declares IOException: a source that can't be had fails with it
	@SuppressWarnings("unchecked")
	private static <E extends Throwable> ShadowMediaPlayer.MediaInfo sneakyThrow(Throwable e) throws E {
		throw (E) e;
	}

	/** Lays the views out as the screen would. */
	public void layout() {
		if (activity == null) {
			return;
		}
		View root = activity.getWindow().getDecorView();
		// Every screen is laid out at a fixed 480 by 1600 pixels, whatever the device
		// configuration, so the rows that screen() and pick see are the ones that fit in that
		// height.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	/** What the user sees now, with what happened since the last call. */
	public String screen() {
		StringBuilder out = new StringBuilder();
		for (String request : web.takeRequests()) {
			out.append("web: ").append(request).append('\n');
		}
		if (activity != null && !away) {
			layout();
			describeViews(activity.getWindow().getDecorView(), out);
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				List<String> texts = new ArrayList<>();
				texts(dialog.getWindow().getDecorView(), texts);
				out.append("dialog: ").append(String.join(" | ", texts)).append('\n');
			}
		}
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsShown < toasts.size(); toastsShown++) {
			out.append("toast: ").append((Object) ReflectionHelpers.getField(shadowOf(toasts.get(toastsShown)), "text"))
					.append('\n');
		}
		for (String event : events) {
			out.append(event).append('\n');
		}
		events.clear();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (StatusBarNotification n : notifications.getActiveNotifications()) {
			Bundle extras = n.getNotification().extras;
			out.append("notification ").append(n.getId()).append(": ").append(extras.getCharSequence(Notification.EXTRA_TITLE))
					.append(" | ").append(extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		out.append("volume: ").append(audio.getStreamVolume(AudioManager.STREAM_MUSIC)).append(" of ")
				.append(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)).append('\n');
		return out.toString();
	}

	private void describeViews(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = idName(v);
		if (v instanceof ListView) {
			ListView list = (ListView) v;
			for (int i = 0; i < list.getChildCount(); i++) {
				List<String> texts = new ArrayList<>();
				texts(list.getChildAt(i), texts);
				out.append("row ").append(id).append(' ').append(list.getFirstVisiblePosition() + i).append(": ")
						.append(String.join(" | ", texts)).append('\n');
			}
			return;
		}
		if (id != null && v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append("text ").append(id).append(": ").append(((TextView) v).getText()).append('\n');
		}
		if (id != null && v instanceof SeekBar) {
			out.append("bar ").append(id).append(": ").append(((SeekBar) v).getProgress()).append(" of ")
					.append(((SeekBar) v).getMax()).append('\n');
		}
		if (id != null && v instanceof ImageView) {
			out.append("image ").append(id).append(": ").append(imageName((ImageView) v)).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				describeViews(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	// the visible texts, and the images, of a row or a dialog
	private void texts(View v, List<String> texts) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			texts.add(((TextView) v).getText().toString());
		}
		if (v instanceof ImageView && idName(v) != null) {
			texts.add(imageName((ImageView) v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), texts);
			}
		}
	}

	private String idName(View v) {
		if (v.getId() == View.NO_ID || (v.getId() >>> 24) != 0x7f) {
			return null;
		}
		return app.getResources().getResourceEntryName(v.getId());
	}

	private String imageName(ImageView v) {
		Drawable d = v.getDrawable() != null ? v.getDrawable() : v.getBackground();
		if (d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null) {
			return "nothing";
		}
		int res = shadowOf(d).getCreatedFromResId();
		if (res > 0) {
			return app.getResources().getResourceEntryName(res);
		}
		if (d instanceof BitmapDrawable) {
			Bitmap b = ((BitmapDrawable) d).getBitmap();
			return "bitmap " + b.getWidth() + "x" + b.getHeight();
		}
		return d.getClass().getSimpleName();
	}

	private static String describe(Intent intent) {
		StringBuilder s = new StringBuilder(String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		if (intent.getType() != null) {
			s.append(' ').append(intent.getType());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : new java.util.TreeSet<>(extras.keySet())) {
				Object value = extras.get(key);
				s.append(' ').append(key).append('=')
						.append(value instanceof Intent ? "{" + describe((Intent) value) + "}" : String.valueOf(value));
			}
		}
		return s.toString();
	}
}
