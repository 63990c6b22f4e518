package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this build: it shows no ad and hides the
 * ad area so the content takes the whole screen.
 */
public final class AdHelper {
    private AdHelper() {}

    public static void showAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }
}
