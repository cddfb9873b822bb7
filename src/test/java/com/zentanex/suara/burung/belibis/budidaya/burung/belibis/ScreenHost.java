/*
 * Sets up the fakes an audio screen needs before a screen is built: the cache's binder as the
 * answer to bindService, a fixed media length, inline AsyncTasks and tags for one asset. open and
 * click act for a person, then run Host.runStartedServices, so the services that action started
 * finish before the screen is read. Every screen this host opens binds to the same cache instance.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for an audio screen: the bound AudioCacheService, the started services,
 * media that plays for 42 s, tags for the asset belibis_siul.wav, and the menu and list a person
 * uses.
 */
final class ScreenHost {
    final Application app = RuntimeEnvironment.getApplication();
    final Host host = new Host();
    final AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();

    ScreenHost() throws IOException {
        // Binding AudioCacheService now returns this instance's binder, so a screen's cache calls
        // reach the service held in cache.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioCacheService.class), cache.onBind(new Intent()));
        // Every media source reports 42000 ms, which a screen shows as 0:42.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(42000, 0));
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // An asset is known by its place in the resource package, whichever descriptor opens it.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try (AssetFileDescriptor afd = app.getAssets().openFd("belibis_siul.wav")) {
            // Built the same way as a screen's retriever would build it from the asset's
            // descriptor, offset and length, so both map to one key.
            DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Siul");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Pak Harjo");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Rawa Pagi");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, "Alam");
        }
    }

    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        // Runs the services the screen started while being set up, so its list is filled before
        // the test reads it.
        host.runStartedServices();
        return controller;
    }

    static List<String> rows(Activity screen) {
        ListView list = screen.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // A list with no adapter gives no rows.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each getView call with a null convertView builds a new row view, one for each text.
            rows.add(text(adapter.getView(i, null, list), android.R.id.text1) + " / "
                    + text(adapter.getView(i, null, list), android.R.id.text2));
        }
        return rows;
    }

    /** Clicks the row, runs what it starts and tells what the status line then shows. */
    String click(Activity screen, int row) {
        ListView list = screen.findViewById(R.id.list);
        // The row position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        host.runStartedServices();
        // Reads the R.id.status text from the whole window, after the started services have run.
        return text(screen.getWindow().getDecorView(), R.id.status);
    }

    /** Chooses "Track info" and tells what dialog 2 shows. */
    String trackInfo(Activity screen) {
        // Selects the menu item as a tap would; Host.idle then runs what the selection posted.
        shadowOf(screen).clickMenuItem(R.id.menu_track_info);
        Host.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // null when no dialog is showing; String.valueOf turns the message CharSequence into a
        // String.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    void disconnect() {
        // With a null active network the app sees itself as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static String text(android.view.View view, int id) {
        // Throws if the view with that id is not a TextView.
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
