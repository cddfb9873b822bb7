/*
 * Runs the same scenarios against five playlist manager services that differ only in names: their
 * class, their action and broadcast prefix, and the static methods that read the status and hold
 * the playlist. Manager bundles those differences, so each test loops over MANAGERS, sends intents
 * through Host.start and reads the last broadcast sent. The status is kept in SharedPreferences
 * named by the prefix, under the key STATUS, which store() writes directly to test the status
 * helpers. The playlist is set through setCurrent before a command and read through current after
 * one, which is how the tests share it with the service.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

/** The five playlist managers, each through its own action, extra and broadcast strings. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
    /**
     * Four managers use this namespace; Audio183479 passes its own.
     */
    private static final String ZENTANEX = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";

    /**
     * Tells one manager apart from the others by its class, its name strings and its static
     * accessors, so one test body serves all five.
     */
    private static final class Manager {
        final Class<? extends Service> type;
        final String prefix;
        final String extras;
        final Function<ContextWrapper, PlaylistStatus> status;
        final Predicate<ContextWrapper> expanding;
        final Predicate<ContextWrapper> loading;
        final Predicate<ContextWrapper> saving;
        final Supplier<Playlist> current;
        final Consumer<Playlist> setCurrent;

        Manager(Class<? extends Service> type, String namespace, Function<ContextWrapper, PlaylistStatus> status,
                Predicate<ContextWrapper> expanding, Predicate<ContextWrapper> loading,
                Predicate<ContextWrapper> saving, Supplier<Playlist> current, Consumer<Playlist> setCurrent) {
            this.type = type;
            // The underscore becomes a dot, e.g. Audio183470_PlaylistManager gives ZENTANEX +
            // ".Audio183470.PlaylistManager".
            this.prefix = namespace + "." + type.getSimpleName().replace("_", ".");
            // Extras use one PlaylistManager name under the namespace, whatever the class, unlike
            // actions and broadcasts.
            this.extras = namespace + ".PlaylistManager.extra.";
            this.status = status;
            this.expanding = expanding;
            this.loading = loading;
            this.saving = saving;
            this.current = current;
            this.setCurrent = setCurrent;
        }
    }

    /**
     * Audio183467 answers through isLoading and isSaving and the others through the ...OrExpanding
     * helpers, yet the helper test expects all five to answer true for both while EXPANDING.
     */
    private static final List<Manager> MANAGERS = Arrays.asList(
            new Manager(Audio183467_PlaylistManager.class, ZENTANEX, Audio183467_PlaylistManager::getStatus,
                    Audio183467_PlaylistManager::isExpanding, Audio183467_PlaylistManager::isLoading,
                    Audio183467_PlaylistManager::isSaving, Audio183467_PlaylistManager::getCurrentPlaylist,
                    Audio183467_PlaylistManager::setCurrentPlaylist),
            new Manager(Audio183470_PlaylistManager.class, ZENTANEX, Audio183470_PlaylistManager::getStatus,
                    Audio183470_PlaylistManager::isExpanding, Audio183470_PlaylistManager::isLoadingOrExpanding,
                    Audio183470_PlaylistManager::isSavingOrExpanding, Audio183470_PlaylistManager::getCachedPlaylist,
                    Audio183470_PlaylistManager::setCachedPlaylist),
            new Manager(Audio183474_PlaylistManager.class, ZENTANEX, Audio183474_PlaylistManager::readStatus,
                    Audio183474_PlaylistManager::isExpanding, Audio183474_PlaylistManager::isLoadingOrExpanding,
                    Audio183474_PlaylistManager::isSavingOrExpanding, Audio183474_PlaylistManager::getPlaylist,
                    Audio183474_PlaylistManager::setPlaylist),
            new Manager(Audio183478_PlaylistManager.class, ZENTANEX, Audio183478_PlaylistManager::readStatus,
                    Audio183478_PlaylistManager::isExpanding, Audio183478_PlaylistManager::isLoadingOrExpanding,
                    Audio183478_PlaylistManager::isSavingOrExpanding, Audio183478_PlaylistManager::getCurrentPlaylist,
                    Audio183478_PlaylistManager::setCurrentPlaylist),
            new Manager(Audio183479_PlaylistManager.class, "com.example.suara.burung.belibis.budidaya.burung.belibis",
                    Audio183479_PlaylistManager::readStatus,
                    Audio183479_PlaylistManager::isExpanding, Audio183479_PlaylistManager::isLoadingOrExpanding,
                    Audio183479_PlaylistManager::isSavingOrExpanding, Audio183479_PlaylistManager::getCurrentPlaylist,
                    Audio183479_PlaylistManager::setCurrentPlaylist));

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test object has its own Host, so services started in one test are not reused in
     * another.
     */
    private final Host host = new Host();

    @Test
    public void loadOfAMissingFileOrOfNoFileName() {
        for (Manager m : MANAGERS) {
            // A missing file ends in PLAYLIST_NOT_LOADED with NOT_FOUND, both in the extra and in
            // the stored status.
            Intent answer = run(m, intent(m, "LOAD").putExtra(m.extras + "FILENAME", "missing.json"));
            assertEquals(m.prefix + ".broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
            assertEquals("NOT_FOUND", answer.getStringExtra(m.extras + "STATUS"));
            assertEquals(PlaylistStatus.NOT_FOUND, m.status.apply(app));

            // An empty file name is an error, ERROR_LOADING, not a missing file.
            answer = run(m, intent(m, "LOAD").putExtra(m.extras + "FILENAME", ""));
            assertEquals(m.prefix + ".broadcast.ERROR", answer.getAction());
            assertEquals("ERROR_LOADING", answer.getStringExtra(m.extras + "STATUS"));
        }
    }

    @Test
    public void savedPlaylistLoadsFreshAndTheSameComesBackButAnOldFileIsStale() {
        for (Manager m : MANAGERS) {
            // The builder takes four parallel arrays of paths, titles, descriptions and types;
            // index i of each array makes track i.
            Playlist saved = new Playlist.PlaylistBuilder("id", "Title").addTracks(
                    new String[] {"a.wav", "http://host/b.wav"}, new String[] {"A", "B"},
                    new String[] {"first", "second"}, new String[] {"asset", "url"}).build();
            // SAVE writes whatever playlist is current, so it must be set first.
            m.setCurrent.accept(saved);
            Intent answer = run(m, intent(m, "SAVE").putExtra(m.extras + "FILENAME", "list.json"));
            assertEquals(m.prefix + ".broadcast.PLAYLIST_SAVED", answer.getAction());
            assertEquals(PlaylistStatus.SAVED, m.status.apply(app));

            // Clearing first means the playlist found after LOAD can only come from the file.
            m.setCurrent.accept(null);
            answer = run(m, intent(m, "LOAD").putExtra(m.extras + "FILENAME", "list.json"));
            assertEquals(m.prefix + ".broadcast.PLAYLIST_LOADED", answer.getAction());
            // A load of a file just written reports FRESH.
            assertEquals(PlaylistStatus.FRESH, m.status.apply(app));
            assertEquals(describe(saved), describe(m.current.get()));

            File file = app.getFileStreamPath("list.json");
            // Sets the file back 2 × 86400000 ms, two days; the next load reports STALE instead of
            // loading it.
            assertTrue(file.setLastModified(System.currentTimeMillis() - 2 * 86400000L));
            answer = run(m, intent(m, "LOAD").putExtra(m.extras + "FILENAME", "list.json"));
            assertEquals(m.prefix + ".broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
            assertEquals("STALE", answer.getStringExtra(m.extras + "STATUS"));
        }
    }

    @Test
    public void expandMakesOneTrackPerArrayIndexAndSavesIt() {
        for (Manager m : MANAGERS) {
            // Expanding with no current playlist fails with ERROR_EXPANDING.
            m.setCurrent.accept(null);
            Intent answer = run(m, expand(m));
            assertEquals(m.prefix + ".broadcast.ERROR", answer.getAction());
            assertEquals("ERROR_EXPANDING", answer.getStringExtra(m.extras + "STATUS"));

            m.setCurrent.accept(new Playlist.PlaylistBuilder("audio", "Audio").build());
            // Clearing makes sent.get(0) and sent.get(1) the broadcasts of this expand.
            shadowOf(app).clearBroadcastIntents();
            // With SAVE_AFTER_EXPANDING set, PLAYLIST_EXPANDED is followed by PLAYLIST_SAVED,
            // written to the FILENAME extra, expanded.json.
            run(m, expand(m).putExtra(m.extras + "SAVE_AFTER_EXPANDING", true));
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            assertEquals(m.prefix + ".broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
            assertEquals("audio", sent.get(0).getStringExtra(m.extras + "PLAYLIST_ID"));
            assertEquals(m.prefix + ".broadcast.PLAYLIST_SAVED", sent.get(1).getAction());
            Playlist expanded = m.current.get();
            String[] titles = app.getResources().getStringArray(R.array.audio183467_titles);
            // One track per index of the titles array; track 2 takes its title and its type from
            // index 2 of the arrays.
            assertEquals(titles.length, expanded.tracks.size());
            assertEquals(titles[2], expanded.tracks.get(2).title);
            assertEquals("url", expanded.tracks.get(2).type);

            m.setCurrent.accept(null);
            // Loading expanded.json into an empty slot proves the save after expanding wrote the
            // expanded playlist.
            run(m, intent(m, "LOAD").putExtra(m.extras + "FILENAME", "expanded.json"));
            assertEquals(describe(expanded), describe(m.current.get()));
        }
    }

    @Test
    public void saveWithNoPlaylistFails() {
        for (Manager m : MANAGERS) {
            m.setCurrent.accept(null);
            Intent answer = run(m, intent(m, "SAVE").putExtra(m.extras + "FILENAME", "list.json"));
            assertEquals(m.prefix + ".broadcast.ERROR", answer.getAction());
            assertEquals("ERROR_SAVING", answer.getStringExtra(m.extras + "STATUS"));
            // A failed save leaves no file behind.
            assertFalse(app.getFileStreamPath("list.json").exists());
        }
    }

    @Test
    public void cancelBeforeALoadCancelsIt() {
        for (Manager m : MANAGERS) {
            // Built by hand so that CANCEL and then LOAD both reach one instance before its worker
            // runs; drain then runs the worker, which reports CANCELLED_LOADING and an ERROR
            // broadcast.
            ServiceController<? extends Service> controller = Robolectric.buildService(m.type).create();
            controller.withIntent(intent(m, "CANCEL")).startCommand(0, 1);
            controller.withIntent(intent(m, "LOAD").putExtra(m.extras + "FILENAME", "missing.json")).startCommand(0, 2);
            Host.drain(controller.get());
            assertEquals(PlaylistStatus.CANCELLED_LOADING, m.status.apply(app));
            assertEquals(m.prefix + ".broadcast.ERROR", last().getAction());
        }
    }

    @Test
    public void statusHelpersReadTheStoredStatus() {
        for (Manager m : MANAGERS) {
            // EXPANDING answers true to all three helpers, LOADING only to loading, and SAVING
            // only to saving.
            store(m, PlaylistStatus.EXPANDING);
            assertTrue(m.expanding.test(app) && m.loading.test(app) && m.saving.test(app));
            store(m, PlaylistStatus.LOADING);
            assertTrue(!m.expanding.test(app) && m.loading.test(app) && !m.saving.test(app));
            store(m, PlaylistStatus.SAVING);
            assertTrue(!m.expanding.test(app) && !m.loading.test(app) && m.saving.test(app));
            assertEquals(PlaylistStatus.SAVING, m.status.apply(app));
        }
    }

    private void store(Manager m, PlaylistStatus status) {
        // commit() writes before it returns, so the status helpers read the new value right away.
        app.getSharedPreferences(m.prefix, Context.MODE_PRIVATE).edit().putString("STATUS", status.name()).commit();
    }

    private Intent expand(Manager m) {
        // Passes the four resource arrays by id; the expand reads one entry of each array per
        // track.
        return intent(m, "EXPAND")
                .putExtra(m.extras + "FILES_RES_ID", R.array.audio183467_files)
                .putExtra(m.extras + "TITLES_RES_ID", R.array.audio183467_titles)
                .putExtra(m.extras + "DESCRIPTIONS_RES_ID", R.array.audio183467_descriptions)
                .putExtra(m.extras + "TRACK_TYPES_RES_ID", R.array.audio183467_track_types)
                .putExtra(m.extras + "FILENAME", "expanded.json");
    }

    private Intent intent(Manager m, String action) {
        // An explicit component, which Host.start needs to find or build the service.
        return new Intent(app, m.type).setAction(m.prefix + ".action." + action);
    }

    private Intent run(Manager m, Intent intent) {
        // Host.start runs the command, drains the worker and destroys the service once it stops
        // itself, so last() sees the final broadcast.
        host.start(intent);
        return last();
    }

    private Intent last() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws if nothing has been broadcast yet.
        return sent.get(sent.size() - 1);
    }

    /**
     * Joins every playlist and track field with |, tracks in order, so two playlists compare equal
     * only if their fields and track order match.
     */
    private static String describe(Playlist p) {
        StringBuilder s = new StringBuilder(p.id + "|" + p.title + "|" + p.description + "|" + p.image
                + "|" + p.creator + "|" + p.info);
        for (AudioItem item : p.tracks) {
            s.append("|").append(item.path).append(",").append(item.title).append(",")
                    .append(item.description).append(",").append(item.type);
        }
        return s.toString();
    }
}
