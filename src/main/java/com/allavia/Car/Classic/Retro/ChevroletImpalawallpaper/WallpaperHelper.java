package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.app.Activity;

/**
 * How a photo is set as wallpaper. This build takes the ATTACH_DATA chooser on every version and
 * has no fallback handler, so WallpaperManager is used when no app takes the chooser.
 */
public final class WallpaperHelper {
    private WallpaperHelper() {}

    public static boolean forceChooser() {
        return false;
    }

    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the fallback handler; there is none in this build (see hasFallback()).
     */
    public static void openFallback(Activity activity) {
    }
}
