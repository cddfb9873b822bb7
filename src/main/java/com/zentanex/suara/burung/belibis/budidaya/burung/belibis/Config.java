/*
 * A Config singleton, created on first access to Holder.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * The app's configuration singleton.
 */
public final class Config {

	static final class Holder {
		static final Config INSTANCE = new Config();
	}
}
