// Stand-in for the analytics SDK's AppMeasurement (the SDK cannot be had here). Each track() or
// trackLink() builds one request URL from account, dc and the variables that are set and sends it
// off the main thread through the project's own Request.
package com.dorrivan.android;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class AppMeasurement {
	public String account;
	public String dc;
	public boolean ssl;
	public boolean debugTracking;
	public String pageName;
	public String channel;
	public String prop1;
	public String prop2;
	public String prop3;
	public String prop6;
	public String prop7;

	private final String userAgent;

	public AppMeasurement(Application application) {
		userAgent = application.getPackageName() + " (Android " + Build.VERSION.RELEASE + ")";
	}

	public void track() {
		send(new StringBuilder());
	}

	public void trackLink(String url, String type, String name) {
		StringBuilder link = new StringBuilder();
		add(link, "linkUrl", url);
		add(link, "linkType", type);
		add(link, "linkName", name);
		send(link);
	}

	private void send(StringBuilder link) {
		StringBuilder query = new StringBuilder();
		add(query, "pageName", pageName);
		add(query, "channel", channel);
		add(query, "prop1", prop1);
		add(query, "prop2", prop2);
		add(query, "prop3", prop3);
		add(query, "prop6", prop6);
		add(query, "prop7", prop7);
		query.append(link);
		final String url = (ssl ? "https" : "http") + "://" + dc + ".stats.example/b/ss/" + account
				+ "?" + query.substring(Math.min(1, query.length()));
		if (debugTracking) {
			Log.d("AppMeasurement", url);
		}
		new Thread(new Runnable() {
			public void run() {
				new Request(url, userAgent, Locale.getDefault().toString(), ssl).send();
			}
		}).start();
	}

	// appends "&name=value" when the value is set
	private static void add(StringBuilder query, String name, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		try {
			query.append('&').append(name).append('=').append(URLEncoder.encode(value, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
