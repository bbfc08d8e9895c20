package de.daltalix.android.idhashlib;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made at the first call and kept in the app's preferences, so it lasts as long as the installation. */
public final class InstallationId {
	private static final String PREFS = "de.daltalix.android.idhashlib";
	private static final String KEY = "installationId";

	private InstallationId() {}

	public static synchronized String getInstallationId(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(KEY, id).apply();
		}
		return id;
	}
}
