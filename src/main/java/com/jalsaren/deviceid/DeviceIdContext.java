/*
 * Exposes device information and a store-launch call to the AIR runtime through one context.
 * getFunctions maps each ActionScript-visible name to a stateless function object. Three functions
 * read a value from Android, log it and wrap it in an FREObject; if wrapping fails they log and
 * return null. The store function sends an intent and returns a boolean saying whether it was
 * started.
 */
package com.jalsaren.deviceid;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;

import java.util.HashMap;
import java.util.Map;

public class DeviceIdContext extends FREContext {
	
	/**
	 * One log tag shared by every function in this context.
	 */
	private static final String LOG_TYPE = "DeviceExt";

	@Override
	public void dispose() {

	}

	@Override
	public Map<String, FREFunction> getFunctions() {
		// A new map is built on each call; its keys are the exact names the ActionScript side must
		// use.
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("getDeviceId", new GetDeviceIdFunction());
		map.put("getDeviceModel", new GetDeviceModelFunction());
		map.put("getCountry", new GetCountryFunction());
		map.put("goToNookStore", new GoToNookStoreFunction());
		return map;
	}

	public static class GetDeviceIdFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			String id = Settings.Secure.getString(context.getActivity()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
			// Stays null if FREObject creation fails, so the caller receives null rather than a
			// string.
			FREObject frs = null;
			try {
				Log.e(LOG_TYPE, "device id " + id);
				frs = FREObject.newObject(id);
			} catch (FREWrongThreadException e) {
				Log.e(LOG_TYPE, "device id error", e);
			}
			return frs;
		}

	}

	public static class GetDeviceModelFunction implements FREFunction {
		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject frs = null;
			try {
				Log.e(LOG_TYPE, "model: " + Build.MANUFACTURER + " "
						+ Build.MODEL);
				// Manufacturer and model are joined by one space, e.g. manufacturer "M" and model
				// "X1" give "M X1".
				frs = FREObject.newObject(Build.MANUFACTURER + " "
						+ Build.MODEL);
			} catch (FREWrongThreadException e) {
				Log.e(LOG_TYPE, "device model error", e);
			}
			return frs;
		}

	}

	public static class GoToNookStoreFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject frs = null;
			try {
				Activity activity = context.getActivity();
				// The first argument is read as a string product code; a missing or non-string
				// argument throws and ends in the false result.
				String ean = args[0].getAsString();
				
				Intent i = new Intent();
				// The intent names only an action and no component, so startActivity throws when
				// nothing handles it, and the caller gets false.
				i.setAction("com.bn.sdk.shop.details");
				i.putExtra("product_details_ean", ean);
				activity.startActivity(i);	
				
				// True means the intent was handed to startActivity, not that any screen opened.
				frs = FREObject.newObject(true);
			} catch (Exception e) {
				Log.e(LOG_TYPE, "nook store", e);
				try {
					frs = FREObject.newObject(false);
				} catch (FREWrongThreadException e1) {
					Log.e(LOG_TYPE, "nook store", e);
				}
			}
			return frs;
		}

	}

	public static class GetCountryFunction implements FREFunction {

		@Override
		public FREObject call(FREContext context, FREObject[] args) {
			FREObject frs = null;
			try {
				// Country code comes from the activity's current configuration locale and is an
				// empty string when the locale has no country.
				String country = context.getActivity().getResources()
						.getConfiguration().locale.getCountry();
				Log.e(LOG_TYPE, "country: " + country);
				frs = FREObject.newObject(country);
			} catch (FREWrongThreadException e) {
				Log.e(LOG_TYPE, "country error", e);
			}
			return frs;
		}

	}

}
