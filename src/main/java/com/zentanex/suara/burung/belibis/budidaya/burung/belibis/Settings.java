/*
 * Keeps one Settings object that wraps the default shared preferences of the application context.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's settings singleton, over the app's default shared preferences.
 */
public final class Settings {
	private static Settings instance;

	private final SharedPreferences preferences;

	private Settings(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/**
	 * Each call builds a fresh instance and replaces the previous one, and the application context
	 * must already be available.
	 */
	static void init() {
		instance = new Settings(PreferenceManager.getDefaultSharedPreferences(AndromoApplication.getAppContext()));
	}
}
