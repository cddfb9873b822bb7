package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the shrunk MultiDex installer. The app is built into one dex, so there is nothing
 * to install.
 */
public final class a {

    private a() {
    }

    public static void a(Context context) {
    }
}
