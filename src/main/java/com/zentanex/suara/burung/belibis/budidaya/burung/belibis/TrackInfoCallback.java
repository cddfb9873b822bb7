/*
 * Delivers the result of TrackInfo.read from its onPostExecute.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

/**
 * Receives a track's info on the main thread; null when nothing could be read.
 */
interface TrackInfoCallback {
	void onTrackInfo(TrackInfo info);
}
