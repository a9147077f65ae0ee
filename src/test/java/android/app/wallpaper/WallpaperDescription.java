package android.app.wallpaper;

/**
 * Test-only placeholder of an Android 16 (SDK 36) class. Robolectric 4.18.1's ShadowWallpaperManager
 * names it in the signatures of its SDK 36 methods, which are never called on SDK 35; without this
 * empty class, SDK 35's android-all has no such class and WallpaperManager cannot be loaded in tests.
 */
public final class WallpaperDescription {
}
