package android.app.wallpaper;

/**
 * Test host gap: Robolectric 4.18.1's wallpaper shadow names this Android 16 type, which SDK 35's
 * android-all lacks; without it the app's AppwillApp.onCreate (getWallpaperDesiredMinimumWidth)
 * stops at a NoClassDefFoundError. Nothing uses it.
 */
public final class WallpaperDescription {
}
