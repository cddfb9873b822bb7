/*
 * A Binder that returns the object it was built with, so a client bound in the same process can
 * call it directly.
 */
package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public class CacheBinder<T> extends Binder {
    private final T service;

    public CacheBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}
