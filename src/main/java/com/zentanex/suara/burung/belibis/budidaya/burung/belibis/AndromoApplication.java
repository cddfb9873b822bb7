/*
 * Application subclass that installs MultiDex before startup. onCreate then caches the resources
 * and the application context in static fields and forces the config, settings and tracker
 * singletons to initialise, in that order.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;

import com.squareup.leakcanary.RefWatcher;

public class AndromoApplication extends AirBopApplication {
	private RefWatcher watcher;
	private static Resources resources;
	private static Context appContext;

	// MultiDex support
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installed in attachBaseContext so classes in secondary dex files can load before
		// onCreate runs.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		watcher = RefWatcher.DISABLED;

		// Save context and resources
		resources = getResources();
		appContext = getApplicationContext();

		// Make sure the singletons are created
		Config config = Config.Holder.INSTANCE;

		Settings.init();

		Tracker tracker = Tracker.Holder.INSTANCE;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	static Context getAppContext() {
		return appContext;
	}

}
