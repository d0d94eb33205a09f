package zh.wang.android.GLlib.framework.gl;

/**
 * A rectangle of a texture, given in pixels of a sheet of textureWidth x textureHeight and kept as
 * texture coordinates from 0 to 1.
 */
public class TextureRegion {
	public final float u1, u2, v1, v2;

	public TextureRegion(float x1, float x2, float y1, float y2,
			float textureWidth, float textureHeight) {
		this.u1 = x1 / textureWidth;
		this.u2 = x2 / textureWidth;
		this.v1 = y1 / textureHeight;
		this.v2 = y2 / textureHeight;
	}
}
