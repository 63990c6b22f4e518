/*
 * Covers the long-press wallpaper action. With storage permission, the photo is copied into a
 * folder under public Pictures with a free file name and offered to an ATTACH_DATA chooser through
 * its MediaStore URI. Without permission, request code 2 is used, a denial stops everything, and a
 * shown rationale dialog must be confirmed before asking again. When no app takes the chooser,
 * WallpaperManager receives the bitmap, and one toast follows the wallpaper-changed broadcasts.
 */
package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import static com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.GalleryTest.FOLDER;
import static com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.GalleryTest.asset;
import static com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.GalleryTest.menuItem;
import static com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper.GalleryTest.photos;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Native graphics so the wallpaper bitmap has real pixels for sameAs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    /**
     * The permission the save step depends on.
     */
    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();

    /** The files saved under the app's one folder in Pictures. */
    private static File saved(String name) {
        // listFiles() gives null when Pictures does not exist yet; that and an empty listing both
        // mean nothing was saved, so null is returned.
        File[] folders = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        return folders == null || folders.length == 0 ? null : new File(folders[0], name);
    }

    /** Checks that the photo was saved under the name and offered to an ATTACH_DATA chooser. */
    private static void assertSavedAndOffered(Activity activity, int position, String name) throws Exception {
        // The saved file must be a byte copy of the asset, not a re-encoded image.
        assertArrayEquals(asset(FOLDER + photos()[position]), Files.readAllBytes(saved(name).toPath()));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The data URI must point at a row under MediaStore's external images, so the saved file
        // was registered as media.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Test
    public void withPermissionEachPhotoIsSavedUnderAFreeNameAndOffered() throws Exception {
        // Granted before launch, so no request or dialog interrupts the save.
        shadowOf(app).grantPermissions(PERMISSION);
        Activity activity = StartApp.launch();
        // Position 1 is saved first and takes "wallpaper.jpg"; the later save of position 0 finds
        // that name taken and gets "wallpaper1.jpg". Names follow save order, not position.
        activity.onContextItemSelected(menuItem(activity, 1, 1));
        assertSavedAndOffered(activity, 1, "wallpaper.jpg");
        activity.onContextItemSelected(menuItem(activity, 0, 1));
        assertSavedAndOffered(activity, 0, "wallpaper1.jpg");
    }

    @Test
    public void withoutPermissionItIsRequestedAndOnlyAGrantGoesOn() throws Exception {
        Activity activity = StartApp.launch();
        activity.onContextItemSelected(menuItem(activity, 2, 1));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Code 2 is the code the activity's permission result handler must answer to below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {PERMISSION}, request.requestedPermissions);
        // Pops whatever was recorded so far, so the null check after the denial sees only what the
        // denial starts.
        shadowOf(activity).getNextStartedActivity();
        // Robolectric never answers a request on its own, so the denial is delivered by hand.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A denial neither saves nor starts anything.
        assertNull(saved("wallpaper.jpg"));

        // With a rationale due, the next attempt shows a dialog instead of asking at once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        activity.onContextItemSelected(menuItem(activity, 1, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.file_save_permission_request),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The same request is still the last one, so nothing was asked before the dialog was
        // answered.
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the button click on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());
        // Confirming asks again, with the same code 2.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(PERMISSION);
        // The grant resumes the save of position 1, the last cell chosen. "wallpaper.jpg" is still
        // free because the denial saved nothing.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertSavedAndOffered(activity, 1, "wallpaper.jpg");
    }

    @Test
    public void withNoAttachDataAppThePhotoBecomesTheWallpaperAndOneToastTellsSo() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);
        // Starting an intent that no activity matches now fails as on a device, so the ATTACH_DATA
        // chooser has no taker.
        shadowOf(app).checkActivities(true);
        Activity activity = StartApp.launch();
        activity.onContextItemSelected(menuItem(activity, 2, 1));
        // The system wallpaper must be the decoded photo of position 2.
        assertTrue(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM)
                .sameAs(GalleryTest.decoded(FOLDER + photos()[2])));
        // No toast yet: it waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getLatestToast());
        // Two broadcasts arrive, but only one toast may show.
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
