/*
 * Serves FileIO reads from the app's AssetManager. fileName is a path inside the assets folder,
 * and each call opens a new stream that the reader must close.
 */
package zh.wang.android.GLlib.framework.impl;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import zh.wang.android.GLlib.framework.FileIO;

/**
 * Reads files from the app's assets folder.
 */
public class AndroidFileIO implements FileIO {
	AssetManager assets;

	public AndroidFileIO(AssetManager assets) {
		this.assets = assets;
	}

	@Override
	public InputStream readAsset(String fileName) throws IOException {
		return assets.open(fileName);
	}
}
