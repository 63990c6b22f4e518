/*
 * Drives the gallery screen under Robolectric as a user would. Each test launches the app through
 * StartApp, finds cells in the RecyclerView by adapter position, and taps or long-presses them.
 * Shown images are checked pixel for pixel against assets decoded here. Shared streams are checked
 * byte for byte against the raw assets. WallpaperTest reuses the static helpers.
 */
package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;

/**
 * Native graphics mode gives decoded bitmaps real pixels, so sameAs in shows() compares actual
 * image content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset folder for both thumbnails and full photos; the names in the string arrays are
     * relative to it.
     */
    static final String FOLDER = "Gallery192269/gallery_0/";

    /**
     * Full-size photo names indexed by grid position: the same array Gallery192269_Content reads
     * to pick its photo.
     */
    static String[] photos() {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.Gallery192269_photo_files);
    }

    static View cell(Activity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position with no laid-out cell, so
        // this throws for cells off screen.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    static ContextMenuBuilder longPress(Activity activity, int position) {
        // Fills a fresh context menu through the cell's own context-menu callbacks, as a long
        // press would.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        cell(activity, position).createContextMenu(menu);
        return menu;
    }

    /**
     * Returns the first item of the given group; group 1 is wallpaper and group 3 is share, as
     * checked below.
     */
    static MenuItem menuItem(Activity activity, int position, int group) {
        ContextMenuBuilder menu = longPress(activity, position);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // Fails the test with the group named, instead of returning null.
        throw new AssertionError("no menu item of group " + group);
    }

    static byte[] asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Raw bytes, for exact comparison with what is shared or saved.
            return in.readAllBytes();
        }
    }

    static Bitmap decoded(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Decoded the same way ImageLoader reads assets, giving the reference bitmap.
            return BitmapFactory.decodeStream(in);
        }
    }

    static boolean shows(ImageView view, String path) throws IOException {
        // A view still showing nothing makes this throw instead of returning false.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(decoded(path));
    }

    @Test
    public void startShowsTitleAndEachThumbnailInItsOwnCell() throws Exception {
        Activity activity = StartApp.launch();
        assertEquals(activity.getString(R.string.Gallery192269_activity_title), activity.getTitle().toString());
        String[] thumbnails = activity.getResources().getStringArray(R.array.Gallery192269_photo_index_files);
        // Needs every thumbnail to have a laid-out cell, so the whole grid must fit in the test
        // window.
        assertEquals(thumbnails.length, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
        for (int i = 0; i < thumbnails.length; i++) {
            assertTrue(shows((ImageView) cell(activity, i).findViewById(R.id.thumbnail), FOLDER + thumbnails[i]));
        }
    }

    @Test
    public void getClassNamesListsTheModulesActivities() throws Exception {
        assertArrayEquals(new String[] {Gallery192269.class.getName(), Gallery192269_Content.class.getName()},
                ((Gallery192269) StartApp.launch()).getClassNames());
    }

    @Test
    public void tapOpensThePhotoOfThatCell() throws Exception {
        Activity activity = StartApp.launch();
        // The click goes through the cell's listener; Robolectric records the resulting intent
        // instead of starting it.
        cell(activity, 1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery192269_Content.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("index_position", -1));
        // The recorded intent is replayed into a new detail activity; finishLoads waits out the
        // background image read before the pixel check.
        Activity content = StartApp.finishLoads(
                Robolectric.buildActivity(Gallery192269_Content.class, started).setup().get());
        assertTrue(shows((ImageView) content.findViewById(R.id.photo), FOLDER + photos()[1]));
    }

    @Test
    public void longPressMenuOffersWallpaperAndShareForThatCell() throws Exception {
        Activity activity = StartApp.launch();
        ContextMenuBuilder menu = longPress(activity, 2);
        assertEquals(activity.getString(R.string.photo_context_menu_title), menu.getHeaderTitle().toString());
        // Exactly two items: wallpaper first, then share.
        assertEquals(2, menu.size());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(activity.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle().toString());
        // Both items carry id 2, the long-pressed position, so only the group tells the actions
        // apart.
        assertEquals(2, menu.getItem(0).getItemId());
        assertEquals(2, menu.getItem(1).getItemId());
    }

    @Test
    public void shareStreamsTheBytesOfThatCellsPhoto() throws Exception {
        Activity activity = StartApp.launch();
        // Two positions, so each share must stream its own cell's photo.
        for (int position = 0; position < 2; position++) {
            // True means the selection was handled.
            assertTrue(activity.onContextItemSelected(menuItem(activity, position, 3)));
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(activity.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
            // The chooser wraps the real SEND intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // Reads the stream URI back through the content resolver, as a receiving app would.
            try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
                assertArrayEquals(asset(FOLDER + photos()[position]), in.readAllBytes());
            }
        }
    }
}
