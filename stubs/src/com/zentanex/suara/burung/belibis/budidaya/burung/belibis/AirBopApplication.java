package com.zentanex.suara.burung.belibis.budidaya.burung.belibis;

import android.app.Application;

/**
 * Stand-in for the push-messaging base of AndromoApplication. The push server is not rebuilt
 * here: this is a plain Application that registers with nothing.
 */
public class AirBopApplication extends Application {
}
