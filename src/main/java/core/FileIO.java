package core;

/**
 * Where a game reads its files from. AssetFileIO reads them from the app's assets.
 */
public interface FileIO {
}
