/*
 * Reads and writes the strings "listFGTS" and "pis" in the app's default SharedPreferences through
 * a synchronized lazy singleton that holds no state, each call taking the Context used to look the
 * preferences up.
 */
package br.com.velnemex.fgtslite.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceStore {
	private static PreferenceStore instance;

	private PreferenceStore() {
	}

	public static synchronized PreferenceStore getInstance() {
		if (instance == null)
			instance = new PreferenceStore();
		return instance;
	}

	public String getListFGTS(Context context) {
		// Returns null when nothing was stored, unlike getPis, which returns an empty string.
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("listFGTS", null);
	}

	public String getPis(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getString("pis", "");
	}

	public void setListFGTS(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("listFGTS", value);
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		editor.commit();
	}

	public void setPis(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(context).edit();
		editor.putString("pis", value);
		editor.commit();
	}
}
