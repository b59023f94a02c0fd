// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves:
// only the members that this project and its example call.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public abstract class FREContext {

	private volatile Activity activity;
	private final BlockingQueue<String[]> statusEvents = new LinkedBlockingQueue<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	/** The host hands the context the Activity that the AIR app runs in. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Queued for the AIR app as a StatusEvent; any thread may dispatch. */
	public void dispatchStatusEventAsync(String code, String level) {
		statusEvents.add(new String[] { code, level });
	}

	/** The host takes the next event, {code, level}, in the order dispatched; null if none comes in time. */
	public String[] nextStatusEvent(long timeoutMillis) throws InterruptedException {
		return statusEvents.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

}
