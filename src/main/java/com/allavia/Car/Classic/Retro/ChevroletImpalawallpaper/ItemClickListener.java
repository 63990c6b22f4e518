package com.allavia.Car.Classic.Retro.ChevroletImpalawallpaper;

/**
 * Receives taps on the gallery's cells.
 */
public interface ItemClickListener {
    void openPhotoDetail(int position);
}
