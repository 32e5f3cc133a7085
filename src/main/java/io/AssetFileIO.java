/*
 * Gives the game file access through the given Android AssetManager.
 */
package io;

import android.content.res.AssetManager;

import core.FileIO;

public class AssetFileIO implements FileIO {
    public final AssetManager assets;

    public AssetFileIO(AssetManager assets) {
        this.assets = assets;
    }
}
