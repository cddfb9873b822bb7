/*
 * Drives the Audio183467 screen under Robolectric through ScreenHost and serves the url track from
 * a local AudioServer. The tests cover the playlist's first expansion and its later load,
 * cancelling a manager at work, asset and downloaded playback, the error messages, and track info
 * with its timeout.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

/** The audio screen Audio183467, opened with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
public class Audio183467Test {
    /**
     * This prefix is shared by the manager's broadcast and service actions; without its final dot
     * it is also the name of its preferences file.
     */
    private static final String MANAGER = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis.Audio183467.PlaylistManager.";
    private static final String URL = "http://media.example.com/belibis/audio183467_kicau.wav";

    private ScreenHost screens;
    private AudioServer server;

    @Before
    public void setUp() throws Exception {
        screens = new ScreenHost();
        server = new AudioServer();
        // The url track's host is reached through a proxy on this machine.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void tearDown() {
        // Clearing the proxy keeps it from reaching later tests in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    @Test
    public void firstOpenExpandsAndSavesThePlaylistAndALaterOpenLoadsIt() {
        ActivityController<Audio183467> first = screens.open(Audio183467.class);
        List<String> rows = ScreenHost.rows(first.get());
        assertEquals(List.of("Siulan pagi / Siulan tinggi yang naik", "Panggilan kawanan / Panggilan rendah berulang",
                "Kicau panjang / Rekaman panjang, diunduh sekali"), rows);
        // Finding the JSON file after the first open shows that the expanded playlist was saved.
        assertTrue(screens.app.getFileStreamPath("Audio183467_playlist.json").exists());
        first.destroy();

        // Broadcasts are cleared so that index 0 below is the second screen's first broadcast.
        shadowOf(screens.app).clearBroadcastIntents();
        Audio183467 second = screens.open(Audio183467.class).get();
        assertEquals(rows, ScreenHost.rows(second));
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", shadowOf(screens.app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void loadingShowsAndClosingCancelsAManagerStillAtWork() {
        ActivityController<Audio183467> screen = Robolectric.buildActivity(Audio183467.class).setup();
        assertEquals("Loading the playlist…", ScreenHost.text(screen.get().getWindow().getDecorView(), R.id.status));
        // Forcing STATUS to LOADING in the manager's preferences makes destroy treat the manager
        // as still at work.
        screens.app.getSharedPreferences(MANAGER.substring(0, MANAGER.length() - 1), 0).edit()
                .putString("STATUS", "LOADING").commit();
        screen.destroy();
        Intent last = null;
        // Draining every started service leaves the last one, which must be the manager's CANCEL.
        for (Intent started; (started = shadowOf(screens.app).getNextStartedService()) != null; ) {
            last = started;
        }
        assertEquals(MANAGER + "action.CANCEL", last.getAction());
    }

    @Test
    public void assetTrackPlaysAtOnceAndUrlTrackAfterItsDownload() {
        Audio183467 screen = screens.open(Audio183467.class).get();
        assertEquals("Playing Siulan pagi", screens.click(screen, 0));
        // 0:42 is the duration that ResolvedTrack.play wrote after measuring the asset.
        assertEquals("0:42", Audio183467_PlaylistManager.getCurrentPlaylist().tracks.get(0).duration);

        assertEquals("Playing Kicau panjang", screens.click(screen, 2));
        assertTrue(screens.cache.isCached(URL));
        File cached = new File(screens.cache.getCacheFile(URL));
        // The cached file holds exactly the bytes the server sent.
        assertEquals(AudioServer.AUDIO.length, cached.length());
        // The second click finds the file cached, so host has nothing left to run.
        assertEquals("Playing Kicau panjang", screens.click(screen, 2));
        assertTrue(screens.host.isIdle());

        shadowOf(screen).clickMenuItem(R.id.menu_delete_download);
        Host.idle();
        assertFalse(cached.exists());
    }

    @Test
    public void stopBeforeTheDownloadEndsKeepsTheTrackFromPlaying() {
        Audio183467 screen = screens.open(Audio183467.class).get();
        ListView list = screen.findViewById(R.id.list);
        // performItemClick starts resolving the url track, and the stop menu is clicked before
        // runStartedServices lets the download run.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        shadowOf(screen).clickMenuItem(R.id.menu_stop);
        screens.host.runStartedServices();
        assertTrue(screens.cache.isCached(URL));
        // The download still lands in the cache, but the empty status shows the track was not
        // played.
        assertEquals("", ScreenHost.text(screen.getWindow().getDecorView(), R.id.status));
    }

    @Test
    public void missingAssetOrNoNetworkShowsTheErrorMessage() throws Exception {
        // Saving a hand-built playlist first makes the screen load these two tracks: an asset that
        // does not exist and a url track.
        new Playlist.PlaylistLoader(new Playlist.PlaylistBuilder("audio183467", "Audio").addTracks(
                new String[] {"hilang.wav", URL}, new String[] {"Hilang", "Kicau"}, new String[] {"", ""},
                new String[] {"asset", "url"}).build()).save(screens.app, "Audio183467_playlist.json");
        Audio183467 screen = screens.open(Audio183467.class).get();
        assertEquals("Hilang cannot be found", screens.click(screen, 0));
        assertEquals("Hilang cannot be found", screen.errorMessage);

        screens.disconnect();
        // Without a network, the resolve ends with the -3 no-network message.
        assertEquals("No network: Kicau cannot be downloaded", screens.click(screen, 1));
    }

    @Test
    public void trackInfoShowsTheTagsOrTheItemAlone() {
        Audio183467 screen = screens.open(Audio183467.class).get();
        screens.click(screen, 0);
        assertEquals("Title: Siulan pagi\nArtist: Pak Harjo\nAlbum: Rawa Pagi\nYear: 2016\nComment: \n"
                + "Description: Siulan tinggi yang naik", screens.trackInfo(screen));

        screens.disconnect();
        // After disconnecting, the url track is not cached, so only the item's own title and
        // description show and the tags stay empty.
        screens.click(screen, 2);
        assertEquals("Title: Kicau panjang\nArtist: \nAlbum: \nYear: \nComment: \n"
                + "Description: Rekaman panjang, diunduh sekali", screens.trackInfo(screen));
    }

    @Test
    public void trackInfoThatDoesNotComeInTimeShowsAToast() {
        Audio183467 screen = screens.open(Audio183467.class).get();
        screens.click(screen, 1);
        // With a no-op executor the read task never runs, so only the timeout can answer.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        assertEquals("Getting the track info…", screens.trackInfo(screen));
        // Advancing the main looper by TIMEOUT_MILLIS fires the posted timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TrackInfo.TIMEOUT_MILLIS));
        assertEquals("Unable to get the track info", ShadowToast.getTextOfLatestToast());
    }
}
