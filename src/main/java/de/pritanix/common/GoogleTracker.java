/*
 * Application subclass that builds a Google Analytics tracker for a fixed property id; every
 * getTracker call creates a new Tracker instead of reusing one.
 */
package de.pritanix.common;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GoogleTracker extends Application{
	public static int GENERAL_TRACKER = 0;
	private String appId = "UA-XXXXXXXX-X";
	
	public Tracker getTracker() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		Tracker t = analytics.newTracker(appId);
		return t;
	}
}
