package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The number of grid columns: cells a third of the display's shorter side wide.
 */
public final class ColumnCountProvider {
    private ColumnCountProvider() {}

    public static int get(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int side = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
        return (metrics.widthPixels + side - 1) / side;
    }
}
