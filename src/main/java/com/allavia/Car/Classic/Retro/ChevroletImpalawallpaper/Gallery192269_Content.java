package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one photo of the gallery in full size: the one at the grid position in "index_position".
 */
public class Gallery192269_Content extends AndromoActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
        int position = getIntent().getIntExtra("index_position", 0);
        String imageFile = "Gallery192269/gallery_0/"
                + getResources().getStringArray(R.array.Gallery192269_photo_files)[position];
        ImageView photo = findViewById(R.id.photo);
        // As in the grid, the tag names the file that the view waits for until the loader has it.
        photo.setTag(imageFile);
        BitmapDrawable drawable = ImageLoader.getInstance(this)
                .loadDrawable(imageFile, new ImageLoadRequest(photo, imageFile));
        if (drawable != null) {
            photo.setImageDrawable(drawable);
            photo.setTag(null);
        }
    }

    @Override
    protected final boolean isAdEnabled() {
        return false;
    }

    @Override
    public final String[] getClassNames() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final String getActivityName() {
        return "Photo";
    }

    @Override
    protected final String getActivityTitle() {
        return getString(R.string.Gallery192269_activity_title);
    }

    @Override
    protected final boolean isFeatureEnabled() {
        return true;
    }

    @Override
    protected final void setContentLayout() {
        setContentView(R.layout.photo_detail);
    }
}
