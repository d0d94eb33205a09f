package zh.wang.android.GLlib.framework.impl;

import javax.microedition.khronos.opengles.GL10;

/**
 * Hands the current GL10 to the meshes built on it.
 */
public class GLGraphics {
	GL10 gl;

	public GLGraphics(GL10 gl) {
		this.gl = gl;
	}

	public GL10 getGL() {
		return gl;
	}
}
