package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of this module's activities. Subclasses name their content layout, title and features;
 * setupActivity() puts them in place.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    protected abstract boolean isAdEnabled();

    public abstract String[] getClassNames();

    protected abstract String getActivityName();

    protected abstract String getActivityTitle();

    protected abstract boolean isFeatureEnabled();

    protected abstract void setContentLayout();

    /**
     * Called from setupActivity() when isAdEnabled(). Subclasses show their ad after calling it.
     */
    public void loadAd() {
    }

    /**
     * Sets the content layout and the title, and loads the ad when enabled. Does nothing when
     * the activity's feature is not enabled.
     */
    protected void setupActivity() {
        if (!isFeatureEnabled()) {
            return;
        }
        setContentLayout();
        setTitle(getActivityTitle());
        if (isAdEnabled()) {
            loadAd();
        }
    }

    public static class PermissionChecker {
        /**
         * @param permission a permission name, or "none" for a feature that needs none
         * @return whether the permission is held
         */
        public boolean isGranted(Context context, String permission) {
            return "none".equals(permission) || ContextCompat.checkSelfPermission(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }
}
