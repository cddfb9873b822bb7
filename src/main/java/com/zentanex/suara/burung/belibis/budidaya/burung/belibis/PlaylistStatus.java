/*
 * Names the states a playlist manager moves through while loading, expanding and saving; renaming
 * a constant leaves values stored under the old name without a match.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Where a playlist manager stands; stored by name in its preferences.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING,
	FRESH,
	STALE,
	NOT_FOUND,
	ERROR_LOADING,
	CANCELLED_LOADING,
	EXPANDING,
	EXPANDED,
	ERROR_EXPANDING,
	CANCELLED_EXPANDING,
	SAVING,
	SAVED,
	ERROR_SAVING
}
