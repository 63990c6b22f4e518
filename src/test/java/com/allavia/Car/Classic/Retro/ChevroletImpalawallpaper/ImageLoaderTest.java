/*
 * Shows that a background load ending after its view was retagged for another file leaves that
 * view untouched. The test queues a load, changes the tag, waits until the file is cached (meaning
 * the read is done), then runs the main looper so the posted result is delivered.
 */
package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void aFinishedLoadSkipsAViewNowWaitingForAnotherFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ImageLoader loader = ImageLoader.getInstance(context);
        String file = GalleryTest.FOLDER + "photo_3.jpg";
        ImageView view = new ImageView(context);
        view.setTag(file);
        assertNull(loader.loadDrawable(file, new ImageLoadRequest(view, file)));
        // Retagged while the read is pending, as a recycled cell would be.
        view.setTag("recycled for another file");
        // A non-null return means the read has put the file in the cache. Polling gives up after
        // 500 tries of 10 ms each; every retry that misses the cache queues another read for the
        // same view.
        for (int i = 0; i < 500 && loader.loadDrawable(file, new ImageLoadRequest(view, file)) == null; i++) {
            Thread.sleep(10);
        }
        // Runs the results posted to the main thread, where the tag comparison happens.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag differed, so no drawable was set and the tag was left as it was.
        assertNull(view.getDrawable());
        assertEquals("recycled for another file", view.getTag());
    }
}
