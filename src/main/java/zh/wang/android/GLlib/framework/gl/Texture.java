/*
 * Creates one GL texture from an asset. It reserves a texture name, decodes the image through
 * BitmapFactory with inSampleSize, scales it to the requested size, uploads it while bound and
 * then unbinds again. bind and dispose then act on that same name through the GL10 given at
 * construction.
 */
package zh.wang.android.GLlib.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import zh.wang.android.GLlib.framework.FileIO;

/**
 * A GL texture made from an image file. The image is decoded at 1 / sampleSize of its size and
 * scaled to width x height before upload; an OutOfMemoryError on the way reaches the caller.
 */
public class Texture {
	GL10 gl;
	FileIO fileIO;
	String fileName;
	int sampleSize;
	public int width;
	public int height;
	int textureId;

	public Texture(GL10 gl, FileIO fileIO, String fileName, int sampleSize,
			int width, int height) {
		this.gl = gl;
		this.fileIO = fileIO;
		this.fileName = fileName;
		this.sampleSize = sampleSize;
		this.width = width;
		this.height = height;
		load();
	}

	private void load() {
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];

		InputStream in = null;
		try {
			in = fileIO.readAsset(fileName);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// For example, inSampleSize 2 decodes a 2048 x 1024 image at about 1024 x 512, and the
			// scale step then makes it exactly width x height.
			opts.inSampleSize = sampleSize;
			Bitmap decoded = BitmapFactory.decodeStream(in, null, opts);
			Bitmap bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);

			// texImage2D and both filter settings apply to whichever texture is bound, so binding
			// first sends them to this one. The later bind of 0 leaves no texture bound for
			// unrelated GL calls.
			bind();
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);

			// The upload gave GL its own copy of the pixels, so both bitmaps can be freed here.
			bitmap.recycle();
			decoded.recycle();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + fileName + "'", e);
		} finally {
			// A failure while closing is swallowed, so it cannot replace the texture result or the
			// exception already thrown.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void bind() {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
	}
}
