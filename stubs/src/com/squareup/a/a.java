package com.squareup.a;

/**
 * Stand-in for the shrunk LeakCanary watcher: only its disabled instance, which watches nothing.
 */
public final class a {

    public static final a a = new a();

    private a() {
    }
}
