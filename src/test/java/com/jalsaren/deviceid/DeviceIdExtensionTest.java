/*
 * Checks the DeviceIdExtension functions against a Robolectric activity: the Android ID,
 * manufacturer with model, the locale's country, and the intent goToNookStore starts. Each call
 * builds a fresh context and binds it to the activity, so no state carries over between calls.
 */
package com.jalsaren.deviceid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceIdExtensionTest {

	private Activity activity;

	@Before
	public void startActivity() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private String call(String function, FREObject... args) {
		FREContext context = new DeviceIdExtension().createContext("");
		context.setActivity(activity);
		// String.valueOf gives the returned FREObject's string form, so a null result reads as the
		// text null.
		return String.valueOf(context.getFunctions().get(function).call(context, args));
	}

	@Test
	public void getDeviceIdAnswersTheAndroidId() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", call("getDeviceId"));
	}

	@Test
	public void getDeviceModelAnswersManufacturerAndModel() {
		ShadowBuild.setManufacturer("BarnesAndNoble");
		ShadowBuild.setModel("BNTV250");
		// The answer joins manufacturer and model with a single space.
		assertEquals("BarnesAndNoble BNTV250", call("getDeviceModel"));
	}

	@Test
	@Config(qualifiers = "fr-rFR")
	public void getCountryAnswersTheLocalesCountry() {
		assertEquals("FR", call("getCountry"));
	}

	@Test
	public void goToNookStoreOpensTheProductDetails() throws Exception {
		assertEquals("true", call("goToNookStore", FREObject.newObject("9781400532711")));
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals("com.bn.sdk.shop.details", started.getAction());
		assertEquals("9781400532711", started.getStringExtra("product_details_ean"));
	}

	@Test
	public void goToNookStoreAnswersFalseWhenItCannotOpen() throws Exception {
		// With no argument the function answers false.
		assertEquals("no argument", "false", call("goToNookStore"));
		// checkActivities(true) makes Robolectric refuse intents that no registered activity
		// handles, so the start fails, the function must answer false, and nothing is recorded as
		// started.
		Shadows.shadowOf(activity.getApplication()).checkActivities(true);
		assertEquals("no app takes the intent", "false", call("goToNookStore", FREObject.newObject("9781400532711")));
		assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
	}

}
