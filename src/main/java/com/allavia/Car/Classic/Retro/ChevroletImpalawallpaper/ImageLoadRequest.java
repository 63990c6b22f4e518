package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

import android.widget.ImageView;

/**
 * An ImageView waiting for the image read from an asset file.
 */
public class ImageLoadRequest {
    final ImageView imageView;
    final String assetPath;

    public ImageLoadRequest(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }
}
