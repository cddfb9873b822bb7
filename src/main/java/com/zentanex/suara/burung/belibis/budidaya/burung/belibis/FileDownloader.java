/*
 * Runs each download request in turn on the IntentService worker thread: onHandleIntent announces
 * DOWNLOADING, streams the response into a .part file beside TO_PATH, then renames or deletes it
 * and reports the outcome through send. Cancellation crosses threads through the shared cancelled
 * set, which onStartCommand fills on the main thread as soon as a CANCEL arrives and the worker
 * checks before connecting and before every read. The CANCEL intent is queued as well, and when
 * its turn comes its entry is emptied, so the set does not keep growing.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads FROM_URI to TO_PATH over HTTP(S), one request at a time, and broadcasts DOWNLOADING,
 * then DOWNLOADED, CANCELLED or ERROR. The file is written beside TO_PATH and renamed only when
 * complete, so no partial file is left there.
 */
public class FileDownloader extends IntentService {
    private static final String PACKAGE = "com.zentanex.suara.burung.belibis.budidaya.burung.belibis";
    static final String ACTION_CANCEL = PACKAGE + ".FileDownloader.action.CANCEL";
    static final String BROADCAST_DOWNLOADING = PACKAGE + ".FileDownloader.broadcast.DOWNLOADING";
    static final String BROADCAST_DOWNLOADED = PACKAGE + ".FileDownloader.broadcast.DOWNLOADED";
    static final String BROADCAST_CANCELLED = PACKAGE + ".FileDownloader.broadcast.CANCELLED";
    static final String BROADCAST_ERROR = PACKAGE + ".FileDownloader.broadcast.ERROR";
    static final String EXTRA_FROM_URI = PACKAGE + ".extra.FROM_URI";
    static final String EXTRA_TO_PATH = PACKAGE + ".extra.TO_PATH";
    static final String EXTRA_ACCEPT_HEADER = PACKAGE + ".extra.ACCEPT_HEADER";
    static final String EXTRA_AUTOPLAY = PACKAGE + ".extra.AUTOPLAY";
    static final String EXTRA_UNACCEPTABLE_MIME_TYPES = PACKAGE + ".extra.UNACCEPTABLE_MIME_TYPES";
    static final String EXTRA_ERROR_MESSAGE = PACKAGE + ".extra.ERROR_MESSAGE";

    // URIs cancelled while queued or downloading; written on the main thread, read by the worker
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public FileDownloader() {
        super("FileDownloader");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // CANCEL is handled here on the main thread, so it reaches a download already running.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())
                && intent.getStringExtra(EXTRA_FROM_URI) != null) {
            cancelled.add(intent.getStringExtra(EXTRA_FROM_URI));
        }
        // Passing every intent to super, CANCEL included, queues it behind the downloads already
        // waiting, and that is what later lets onHandleIntent drop the set entry.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // Every download queued before this CANCEL has seen it; later ones go ahead.
            cancelled.remove(fromUri);
            return;
        }
        final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        // DOWNLOADING goes out even for a URI that is already cancelled; that request then skips
        // the connection and goes straight to the CANCELLED branch.
        send(new Intent(BROADCAST_DOWNLOADING).putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_TO_PATH, toPath));

        // The .part name is TO_PATH plus a suffix, e.g. a.wav becomes a.wav.part, so both files
        // sit in one directory and renameTo only has to move the file within it.
        File part = new File(toPath + ".part");
        HttpURLConnection connection = null;
        try {
            if (!cancelled.contains(fromUri)) {
                connection = (HttpURLConnection) new URL(fromUri).openConnection();
                String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
                if (accept != null) {
                    connection.setRequestProperty("Accept", accept);
                }
                int code = connection.getResponseCode();
                // Only a 2xx code counts as success; a 404, for example, becomes an IOException
                // and ends in ERROR.
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + fromUri);
                }
                String type = connection.getContentType() != null ? connection.getContentType() : "";
                // The type is cut at the first semicolon and lowercased, so Audio/WAV; rate=8000
                // becomes audio/wav, and a missing header gives an empty string. The unacceptable
                // list is matched exactly, so its entries must be lowercase and carry no
                // parameters.
                type = type.split(";")[0].trim().toLowerCase(Locale.ROOT);
                List<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
                if (unacceptable != null && unacceptable.contains(type)) {
                    throw new IOException("Unacceptable content type " + type + " for " + fromUri);
                }
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    int count;
                    // The cancelled check comes first, so a cancel stops the copy before the next
                    // read; whatever was already written stays in the .part file until the branch
                    // below deletes it.
                    while (!cancelled.contains(fromUri) && (count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                }
            }
            // A cancel that lands after the last read still wins here, so a finished download is
            // thrown away instead of being renamed.
            if (cancelled.contains(fromUri)) {
                part.delete();
                send(new Intent(BROADCAST_CANCELLED).putExtra(EXTRA_FROM_URI, fromUri));
            } else if (part.renameTo(new File(toPath))) {
                send(new Intent(BROADCAST_DOWNLOADED).putExtra(EXTRA_FROM_URI, fromUri).putExtra(EXTRA_TO_PATH, toPath)
                        .putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false)));
            } else {
                // A failed rename is raised as an IOException so that the catch below deletes the
                // part file and reports it like any other failure.
                throw new IOException("Cannot write " + toPath);
            }
        } catch (IOException | RuntimeException e) {
            part.delete();
            // String.valueOf turns a null message into the text null, so the extra is always a
            // string.
            send(new Intent(BROADCAST_ERROR).putExtra(EXTRA_FROM_URI, fromUri)
                    .putExtra(EXTRA_ERROR_MESSAGE, String.valueOf(e.getMessage())));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(Intent broadcastIntent) {
        // Every category on an intent must be listed in a filter for the intent to match, so
        // receivers of these broadcasts have to declare CATEGORY_DEFAULT.
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcastIntent);
    }
}
