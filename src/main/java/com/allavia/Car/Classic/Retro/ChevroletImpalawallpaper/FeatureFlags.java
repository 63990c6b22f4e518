package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

/**
 * Build-time switches of this app.
 */
public final class FeatureFlags {
    private FeatureFlags() {}

    public static boolean isWallpaperDisabled() {
        return false;
    }
}
