package zh.wang.android.GLlib.framework.gl;

/**
 * A rectangle in screen units, from (x0, y0) to (x1, y1).
 */
public class ScreenRegion {
	public final float x0, x1, y0, y1;

	public ScreenRegion(float x0, float x1, float y0, float y1) {
		this.x0 = x0;
		this.x1 = x1;
		this.y0 = y0;
		this.y1 = y1;
	}
}
