/*
 * Holder creates the single Tracker only when Holder is first accessed.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * The app's analytics tracker singleton; analytics are off, so it tracks nothing.
 */
public final class Tracker {

	static final class Holder {
		static final Tracker INSTANCE = new Tracker();
	}
}
