/*
 * Builds the JSON description of a device and keeps the firmware, if any, that the server's latest
 * answer offers. It also stores state reports and sales data in the private "gota_update"
 * preferences until they are sent. buildReport merges everything stored into one copy of the
 * description and lists the keys it used, and clearCollectedData removes just those keys once the
 * report has gone. Two orders matter: updateDeviceInfo should run before setReportState, so each
 * report records the version, and getFirmwareSize and getFirmwareUrl need checkFirmware to have
 * kept a firmware first.
 */
package com.valvivia.gota.update;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DeviceInfo2 {

	private static final String PREFS_NAME = "gota_update";
	/**
	 * Prefix of the keys that hold state reports. setReportState appends System.nanoTime, so each
	 * report gets an entry of its own, and buildReport finds the entries by this prefix.
	 */
	private static final String KEY_STATE = "state.";
	/**
	 * One key for the sales data, so a later setSalesData replaces the earlier one.
	 */
	private static final String KEY_SALES = "sales";

	private final SharedPreferences sp;
	/**
	 * The description sent with every report; toJson hands out this same object, not a copy.
	 */
	private final JSONObject device = new JSONObject();
	/**
	 * Null until checkFirmware finds a firmware in an answer.
	 */
	private JSONObject firmware = null;

	DeviceInfo2(Context context) {
		sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	final void updateDeviceInfo(String id, String model, String swVers, String strLang, String tz) {
		put(device, "id", id);
		put(device, "model", model);
		put(device, "swVersion", swVers);
		put(device, "lang", strLang);
		put(device, "tz", tz);
	}

	/**
	 * Merges props into the "extra" object, which is created on the first call. Later calls add
	 * keys or overwrite them, so {"imei":"3550001"} ends up as extra.imei.
	 */
	final void addExtraInfo(HashMap<String, String> props) {
		JSONObject extra = device.optJSONObject("extra");
		if (extra == null) {
			extra = new JSONObject();
			put(device, "extra", extra);
		}
		for (Map.Entry<String, String> prop : props.entrySet()) {
			put(extra, prop.getKey(), prop.getValue());
		}
	}

	final JSONObject toJson() {
		return device;
	}

	/** Keeps the firmware that the server's answer offers: true when it offers one. */
	final boolean checkFirmware(JSONObject response) {
		// A null answer, or an answer without "firmware", clears any firmware kept before.
		firmware = response == null ? null : response.optJSONObject("firmware");
		return firmware != null;
	}

	/**
	 * DownloadListener passes null here, so its success result is the kept firmware, or null when
	 * none was kept.
	 */
	final JSONObject getUpdateResult(JSONObject noUpdate) {
		return firmware == null ? noUpdate : firmware;
	}

	final boolean hasFirmwareInfo() {
		return firmware != null;
	}

	final long getFirmwareSize() {
		// optLong gives 0 when "size" is missing, and optString gives "" when "url" is missing.
		return firmware.optLong("size");
	}

	final String getFirmwareUrl() {
		return firmware.optString("url");
	}

	/**
	 * The entry records the state, the swVersion held at that moment ("" if updateDeviceInfo never
	 * ran) and the time in milliseconds since the epoch.
	 */
	final void setReportState(int state) {
		JSONObject entry = new JSONObject();
		put(entry, "state", state);
		put(entry, "version", device.optString("swVersion"));
		put(entry, "time", System.currentTimeMillis());
		sp.edit().putString(KEY_STATE + System.nanoTime(), entry.toString()).commit();
	}

	final void setSalesData(JSONObject data) {
		sp.edit().putString(KEY_SALES, data.toString()).commit();
	}

	/** What is collected and not yet sent, with the device's description; null when nothing is. */
	final JSONObject buildReport(ArrayList<String> usedKeys) throws JSONException {
		// The description is copied through its text form, so adding "sales" and "states" leaves
		// the kept description as it was.
		JSONObject report = new JSONObject(device.toString());
		JSONArray states = new JSONArray();
		// Entries come in the order that getAll's map gives, so the states array is not sorted by
		// time; each state carries its own "time".
		for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
			String key = entry.getKey();
			if (key.startsWith(KEY_STATE)) {
				// Both casts expect the String values that setReportState and setSalesData store.
				// A stored text that fails to parse throws JSONException out of this method.
				states.put(new JSONObject((String) entry.getValue()));
			} else if (key.equals(KEY_SALES)) {
				report.put(KEY_SALES, new JSONObject((String) entry.getValue()));
			} else {
				// Keys that are neither states nor sales stay out of the report and out of
				// usedKeys.
				continue;
			}
			// usedKeys names exactly what went into this report, so clearCollectedData can remove
			// those keys and keep any state saved after the report was built.
			usedKeys.add(key);
		}
		if (usedKeys.isEmpty()) {
			return null;
		}
		// "states" is always present: a report that holds only sales still carries "states": [].
		report.put("states", states);
		return report;
	}

	/**
	 * One editor and one commit remove every listed key; a key that is already gone changes
	 * nothing.
	 */
	final void clearCollectedData(ArrayList<String> usedKeys) {
		SharedPreferences.Editor editor = sp.edit();
		for (String key : usedKeys) {
			editor.remove(key);
		}
		editor.commit();
	}

	/**
	 * A JSONException is logged and swallowed, so one bad field never stops the rest. A null value
	 * removes the key, as org.json's put does.
	 */
	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException e) {
			Logger.error(e);
		}
	}

}
