package zh.wang.android.GLlib.framework;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the files that the GL library loads, such as texture images.
 */
public interface FileIO {
	public InputStream readAsset(String fileName) throws IOException;
}
