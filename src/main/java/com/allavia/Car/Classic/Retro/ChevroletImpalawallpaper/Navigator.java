package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the activities that the gallery opens.
 */
public final class Navigator {
    private Navigator() {}

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
