package zh.wang.android.SiegeEngine;

/**
 * A vector in three dimensions.
 */
public class SEVector3 {
	public float x, y, z;

	public SEVector3(float x, float y, float z) {
		set(x, y, z);
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Adds vector scaled by scale to this one. */
	public void addScaledVector(SEVector3 vector, float scale) {
		x += vector.x * scale;
		y += vector.y * scale;
		z += vector.z * scale;
	}
}
