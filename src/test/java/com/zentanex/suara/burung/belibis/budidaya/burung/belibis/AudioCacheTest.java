/*
 * Drives AudioCacheService both through the binder it returns and through intents sent to
 * onStartCommand, with a real loopback HTTP server behind its downloads. setUp builds one service
 * and takes the same instance back from its binder, so direct calls and commands share one cache
 * state. Commands make the service start more services, such as a saver, loader or downloader,
 * which Robolectric only records. Host.runStartedServices then runs those services and delivers
 * their broadcasts, so every check on a broadcast or a status must come after that call.
 * Broadcasts are read back from the shadow application by action names built from PACKAGE.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** AudioCacheService as a started and a bound service, with Robolectric as its host. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
    private static final String PACKAGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";
    /**
     * Every cache action and broadcast name starts with this prefix, e.g. AUDIO_CACHE +
     * "action.DOWNLOAD" or AUDIO_CACHE + "broadcast.SAVED".
     */
    private static final String AUDIO_CACHE = PACKAGE + ".AudioCache.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new test object for each test, so each test gets a Host with an empty map of
     * running controllers.
     */
    private final Host host = new Host();
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService cache;
    private AudioServer server;

    @Before
    public void setUp() throws Exception {
        // create() without a command: the service exists, but it has run nothing yet.
        controller = Robolectric.buildService(AudioCacheService.class).create();
        @SuppressWarnings("unchecked")
        CacheBinder<AudioCacheService> binder = (CacheBinder<AudioCacheService>) controller.get().onBind(new Intent());
        cache = binder.getService();
        // Each test gets a fresh server on a free port; tearDown closes it, which also frees any
        // handler still waiting on the slow path.
        server = new AudioServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void savedCacheLoadsBackWithItsEntries() {
        // This load names a file that no step of this test has saved, and it still ends in LOADED
        // carrying that file name.
        command("LOAD_CACHE", "a.dat");
        assertEquals("a.dat", sent(AUDIO_CACHE + "broadcast.LOADED").get(0).getStringExtra(PACKAGE + ".extra.FILENAME"));

        cache.setCacheFile("http://host/x.wav", "/data/x.wav");
        cache.setQueuePositionAndStatus("http://host/x.wav", 3, CacheItem.CacheStatus.READY);
        command("SAVE_CACHE", "b.dat");
        assertEquals(1, sent(AUDIO_CACHE + "broadcast.SAVED").size());
        assertTrue(app.getFileStreamPath("b.dat").exists());

        // The status is changed only after saving, so reading READY back at the end proves the
        // load replaced the in-memory entry with the one from b.dat.
        cache.setStatus("http://host/x.wav", CacheItem.CacheStatus.ERROR);
        command("LOAD_CACHE", "b.dat");
        assertEquals(CacheItem.CacheStatus.READY, cache.getStatus("http://host/x.wav"));
        assertEquals("/data/x.wav", cache.getCacheFile("http://host/x.wav"));
        // The queue position of 3 set before the save survives the round trip through the file.
        assertEquals(3, cache.getItem("http://host/x.wav").queuePosition);
    }

    @Test
    public void requestOfAnotherFileSavesTheLoadedOneFirst() {
        // request works through started services, so every request is followed by
        // runStartedServices.
        cache.request("first.dat");
        host.runStartedServices();
        cache.setCached("http://host/y.wav", true);

        // Clearing first leaves only the broadcasts of the second request, so their exact order
        // can be compared.
        shadowOf(app).clearBroadcastIntents();
        cache.request("second.dat");
        host.runStartedServices();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Drops the package prefix and appends the file name, e.g. PACKAGE +
            // ".AudioCacheSaver.broadcast.SAVED" with first.dat becomes
            // "AudioCacheSaver.broadcast.SAVED first.dat".
            actions.add(intent.getAction().replace(PACKAGE + ".", "") + " " + intent.getStringExtra(PACKAGE + ".extra.FILENAME"));
        }
        // Each worker's broadcast comes right before the cache's own broadcast of the same event,
        // and first.dat is saved before second.dat is loaded.
        assertEquals(List.of("AudioCacheSaver.broadcast.SAVED first.dat", "AudioCache.broadcast.SAVED first.dat",
                "AudioCacheLoader.broadcast.LOADED second.dat", "AudioCache.broadcast.LOADED second.dat"), actions);
        // second.dat never held y.wav, so its entry is gone; the reload of first.dat below proves
        // the save at the switch kept it.
        assertFalse(cache.isCached("http://host/y.wav"));

        cache.request("first.dat");
        host.runStartedServices();
        assertTrue(cache.isCached("http://host/y.wav"));
    }

    @Test
    public void downloadKeepsTheFileAndASecondOneFindsItInTheCache() throws Exception {
        String uri = server.url("/bird.wav");
        // The download is sent as a command intent, the way another component would ask for it.
        controller.withIntent(new Intent(AUDIO_CACHE + "action.DOWNLOAD").putExtra(PACKAGE + ".extra.FROM_URI", uri))
                .startCommand(0, 1);
        host.runStartedServices();

        Intent downloading = sent(AUDIO_CACHE + "broadcast.DOWNLOADING").get(0);
        Intent downloaded = sent(AUDIO_CACHE + "broadcast.DOWNLOADED").get(0);
        String path = downloaded.getStringExtra(PACKAGE + ".extra.TO_PATH");
        // Both the start and the end of the download name the same target path.
        assertEquals(path, downloading.getStringExtra(PACKAGE + ".extra.TO_PATH"));
        assertTrue(path.endsWith(".wav"));
        // The file on disk holds all 64 KiB the server sent, byte for byte.
        assertArrayEquals(AudioServer.AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertTrue(cache.isCached(uri));
        assertEquals(CacheItem.CacheStatus.DOWNLOADED, cache.getStatus(uri));

        // A second request for a cached URI returns true and answers ALREADY_IN_CACHE with the
        // known path; isIdle shows it started no downloader.
        assertTrue(cache.download(uri, false, true));
        assertEquals(path, sent(AUDIO_CACHE + "broadcast.ALREADY_IN_CACHE").get(0).getStringExtra(PACKAGE + ".extra.TO_PATH"));
        assertTrue(host.isIdle());
    }

    @Test
    public void anHtmlAnswerIsAnErrorAndLeavesNoFile() {
        String uri = server.url("/page.html");
        // A path ending in .html makes the server answer text/html.
        cache.download(uri, false, false);
        host.runStartedServices();
        assertEquals(CacheItem.CacheStatus.ERROR, cache.getStatus(uri));
        assertFalse(cache.isCached(uri));
        assertFalse(new File(cache.getCacheFile(uri)).exists());
        // The cache directory is empty, so no partial file was kept.
        assertEquals(0, new File(cache.getCacheDirPath()).list().length);
    }

    @Test
    public void withoutNetworkNothingIsDownloaded() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network the download returns false and starts no service.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertFalse(cache.download(server.url("/bird.wav"), false, false));
        assertTrue(host.isIdle());
    }

    @Test
    public void cancelDuringADownloadCancelsIt() throws Exception {
        String uri = server.url("/slow.wav");
        cache.download(uri, false, false);
        // This downloader is built by hand rather than through Host, so a second command can reach
        // the same instance while its worker is still waiting on the slow server.
        Intent download = shadowOf(app).getNextStartedService();
        ServiceController<FileDownloader> downloader = Robolectric.buildService(FileDownloader.class, download).create();
        downloader.startCommand(0, 1);
        // Polls at most 500 times 10 ms, about 5 s, until the status reads DOWNLOADING; Host.idle
        // delivers the status broadcasts on each round.
        for (int i = 0; i < 500 && cache.getStatus(uri) != CacheItem.CacheStatus.DOWNLOADING; i++) {
            Thread.sleep(10);
            Host.idle();
        }

        cache.cancelDownload(uri);
        // cancelDownload records a started-service intent, which is handed to the same downloader
        // as command 2.
        Intent cancel = shadowOf(app).getNextStartedService();
        assertNotNull(cancel);
        downloader.withIntent(cancel).startCommand(0, 2);
        // Releasing the latch lets the server send the rest, so the worker's read returns and
        // drain can wait for it to finish.
        server.release.countDown();
        Host.drain(downloader.get());

        assertEquals(CacheItem.CacheStatus.CANCELLED, cache.getStatus(uri));
        // The file the downloader was writing was removed.
        assertFalse(new File(download.getStringExtra(PACKAGE + ".extra.TO_PATH")).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() {
        // AsyncTask background work runs right on the calling thread, while its results still
        // arrive through the main looper that Host.idle runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = server.url("/bird.wav");
        cache.download(uri, false, false);
        host.runStartedServices();
        String path = cache.getCacheFile(uri);

        // Delete is sent as a command intent, like the download in the test above.
        controller.withIntent(new Intent(AUDIO_CACHE + "action.DELETE").putExtra(PACKAGE + ".extra.FROM_URI", uri))
                .startCommand(0, 1);
        Host.idle();
        assertFalse(new File(path).exists());
        assertFalse(cache.isCached(uri));
        assertEquals(path, sent(AUDIO_CACHE + "broadcast.DELETED").get(0).getStringExtra(PACKAGE + ".extra.TO_PATH"));
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceIsDestroyedStillRemovesTheFile() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String uri = server.url("/bird.wav");
        cache.download(uri, false, false);
        host.runStartedServices();
        String path = cache.getCacheFile(uri);

        // deleteCachedFile returns true before the work is done; the service is destroyed before
        // the main looper runs, and the file is still removed and DELETED still sent.
        assertTrue(cache.deleteCachedFile(uri));
        controller.destroy();
        Host.idle();
        assertFalse(new File(path).exists());
        assertEquals(path, sent(AUDIO_CACHE + "broadcast.DELETED").get(0).getStringExtra(PACKAGE + ".extra.TO_PATH"));
    }

    /**
     * Every command uses startId 1, and it is followed by running whatever the command started.
     */
    private void command(String action, String fileName) {
        controller.withIntent(new Intent(AUDIO_CACHE + "action." + action).putExtra(PACKAGE + ".extra.FILENAME", fileName))
                .startCommand(0, 1);
        host.runStartedServices();
    }

    /**
     * Keeps the broadcasts in the order they were sent, so index 0 is the first one with that
     * action.
     */
    private List<Intent> sent(String action) {
        List<Intent> found = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }
}
