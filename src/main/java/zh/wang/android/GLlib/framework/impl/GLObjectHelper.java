package zh.wang.android.GLlib.framework.impl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the GL10 for helpers on GL objects. VerticeContainer only constructs it.
 */
public class GLObjectHelper {
	GL10 gl;

	public GLObjectHelper(GL10 gl) {
		this.gl = gl;
	}
}
