package android.app.wallpaper;

/**
 * Test-host shim, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this API 36
 * class in its signatures, so WallpaperManager cannot load under SDK 35 without it.
 */
public final class WallpaperDescription {
}
