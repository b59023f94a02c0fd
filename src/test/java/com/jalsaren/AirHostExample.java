/*
 * Runs one extension function the way a host would, with system properties choosing the extension
 * class, the function and its pipe-separated arguments, and a Robolectric activity serving as the
 * context's Activity. Each call prints the returned value and every activity it started. After the
 * first call the status events queued on the context are read: READY OK triggers a second call
 * with the same arguments, READY with any other level ends the loop, and so does a three-second
 * wait with no event. The context and extension are disposed in that order at the end.
 */
package com.jalsaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Does the AIR runtime's part for one function:
 * mvn -q test -Dtest=AirHostExample -Dextension=<initializer class> -Dfunction=<name> -Dargs='a|b|c'
 * (optional: -DandroidId=<id>, -Dqualifiers=fr-rFR, -Dassets=<assets folder>).
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		// Qualifiers are set before the activity is built so that its configuration, such as the
		// locale, reflects them.
		if (System.getProperty("qualifiers") != null) {
			RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (System.getProperty("androidId") != null) {
			Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID,
					System.getProperty("androidId"));
		}
		// The named class needs a no-argument constructor, and initialize runs before
		// createContext, in the order a host uses.
		FREExtension extension = (FREExtension) Class.forName(System.getProperty("extension"))
				.getDeclaredConstructor().newInstance();
		extension.initialize();
		FREContext context = extension.createContext("");
		context.setActivity(activity);
		String name = System.getProperty("function");
		// If the map has no such name, function is null and the first call fails with a
		// NullPointerException.
		FREFunction function = context.getFunctions().get(name);
		String joined = System.getProperty("args");
		// The limit -1 keeps trailing empty fields, so 'a||' gives three parts, and each empty
		// part becomes a null argument; an empty property gives one null argument, and an absent
		// one gives none.
		String[] parts = joined == null ? new String[0] : joined.split("\\|", -1);
		FREObject[] args = new FREObject[parts.length];
		for (int i = 0; i < parts.length; i++) {
			args[i] = parts[i].isEmpty() ? null : FREObject.newObject(parts[i]);
		}
		call(activity, context, function, name, args);
		String[] event;
		while ((event = context.nextStatusEvent(3000)) != null) {
			System.out.println("status event: " + event[0] + " " + event[1]);
			if (event[0].equals("READY")) {
				if (event[1].equals("OK")) {
					call(activity, context, function, name, args);
				}
				break;
			}
		}
		context.dispose();
		extension.dispose();
	}

	private static void call(Activity activity, FREContext context, FREFunction function, String name,
			FREObject[] args) {
		System.out.println(name + " returned: " + function.call(context, args));
		Intent started;
		while ((started = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			Bundle extras = started.getExtras();
			System.out.println("started activity: action " + started.getAction() + ", categories "
					+ started.getCategories() + ", data " + started.getData() + ", type " + started.getType()
					+ ", extras " + (extras == null ? null : extras.keySet().stream()
							.map(key -> key + "=" + extras.get(key)).toList()));
			// For a file URI the size of the file it names is printed, which shows whether a copy
			// was written.
			if (started.getData() != null && "file".equals(started.getData().getScheme())) {
				System.out.println("copy: " + new File(started.getData().getPath()).length() + " bytes");
			}
		}
	}

}
