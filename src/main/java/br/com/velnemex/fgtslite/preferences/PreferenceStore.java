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

	public String getListFGTS(Context paramContext) {
		return PreferenceManager.getDefaultSharedPreferences(paramContext)
				.getString("listFGTS", null);
	}

	public String getPis(Context paramContext) {
		return PreferenceManager.getDefaultSharedPreferences(paramContext)
				.getString("pis", "");
	}

	public void setListFGTS(Context paramContext, String paramString) {
		SharedPreferences.Editor localEditor = PreferenceManager
				.getDefaultSharedPreferences(paramContext).edit();
		localEditor.putString("listFGTS", paramString);
		localEditor.commit();
	}

	public void setPis(Context paramContext, String paramString) {
		SharedPreferences.Editor localEditor = PreferenceManager
				.getDefaultSharedPreferences(paramContext).edit();
		localEditor.putString("pis", paramString);
		localEditor.commit();
	}
}
