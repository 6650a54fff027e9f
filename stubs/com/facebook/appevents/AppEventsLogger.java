// Stand-in for the Facebook SDK's AppEventsLogger (sign-in and analytics service that can't be had here).
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Logs app events and keeps them in loggedEvents, in order. */
public class AppEventsLogger {
	public static class Event {
		public final String name;
		public final Double valueToSum;
		public final Bundle parameters;

		Event(String name, Double valueToSum, Bundle parameters) {
			this.name = name;
			this.valueToSum = valueToSum;
			this.parameters = parameters;
		}
	}

	public static final List<Event> loggedEvents = Collections.synchronizedList(new ArrayList<Event>());

	public static void activateApp(Application application) {
		Log.i("AppEventsLogger", "activateApp " + application.getPackageName());
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName) {
		log(eventName, null, null);
	}

	public void logEvent(String eventName, double valueToSum) {
		log(eventName, valueToSum, null);
	}

	public void logEvent(String eventName, Bundle parameters) {
		log(eventName, null, parameters);
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
		log(eventName, valueToSum, parameters);
	}

	/**
	 * Here events only go to Logcat and loggedEvents, unlike the SDK, which queues them for
	 * sending to Facebook's servers.
	 */
	private void log(String eventName, Double valueToSum, Bundle parameters) {
		Log.i("AppEventsLogger", "logEvent " + eventName + " " + valueToSum + " " + parameters);
		loggedEvents.add(new Event(eventName, valueToSum, parameters));
	}
}
