/*
 * Keeps one ServiceController per service class name, so a second intent to the same class reaches
 * the running instance and its in-memory state, as Android would do. start runs one command with a
 * rising startId. drain then idles the IntentService's worker looper before the main looper, so
 * broadcasts the worker sent get delivered. runStartedServices keeps looping because running one
 * service can start another, as the cache does when it starts its saver and loader.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays Android's part for started services, which Robolectric only records: each started
 * service runs its command, an IntentService's worker is drained, the broadcasts are delivered,
 * and a service that stopped itself is destroyed, as Android does.
 */
final class Host {
    /**
     * Keyed by fully qualified class name; the entry is removed once its service stops itself, so
     * the next intent builds a fresh service.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    /**
     * One counter for all services, incremented before use, so the first command gets startId 1.
     */
    private int startId;

    /** Runs started services, and what they start in turn, until none is left. */
    void runStartedServices() {
        // Work already posted to the main looper runs first, and it may start services, before the
        // queue is read.
        idle();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // Robolectric records a bind as a start too: the bound cache is served by its binder.
            if (intent.getAction() != null || !intent.getComponent().getClassName().equals(AudioCacheService.class.getName())) {
                start(intent);
            }
        }
    }

    /** True when no service has been started that has not run. */
    boolean isIdle() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null;
    }

    /** Runs one command on the service the intent names (the running one, or a new one). */
    Service start(Intent intent) {
        // The intent must name an explicit component, or getComponent is null and this line
        // throws.
        ServiceController<? extends Service> controller = running.get(intent.getComponent().getClassName());
        if (controller == null) {
            try {
                controller = Robolectric.buildService(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                // An unknown class name fails the test instead of being passed over.
                throw new AssertionError(e);
            }
            running.put(intent.getComponent().getClassName(), controller);
        }
        Service service = controller.withIntent(intent).startCommand(0, ++startId).get();
        drain(service);
        // An IntentService stops itself once its queue is empty; destroying it here keeps a later
        // intent from reaching a stopped instance.
        if (shadowOf(service).isStoppedBySelf()) {
            running.remove(intent.getComponent().getClassName());
            controller.destroy();
            // Runs on the main looper whatever onDestroy posted.
            idle();
        }
        return service;
    }

    /** Waits for an IntentService's worker to finish, then delivers what it broadcast. */
    static void drain(Service service) {
        if (service instanceof IntentService) {
            // mServiceLooper is the IntentService's private worker looper; idling it returns once
            // the worker has handled every queued intent.
            shadowOf((Looper) ReflectionHelpers.getField(service, "mServiceLooper")).idle();
        }
        idle();
    }

    static void idle() {
        // Runs everything due on the main looper, which is where broadcasts are delivered.
        shadowOf(getMainLooper()).idle();
    }
}
