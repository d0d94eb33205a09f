package zh.wang.android.tools;

/**
 * Counts drawn frames and logs the rate once a second through Out.
 */
public class FPSCounter {
	static long startTime = System.nanoTime();
	static int frames = 0;

	public static void logFrame() {
		frames++;
		if (System.nanoTime() - startTime >= 1000000000L) {
			Out.d("FPSCounter", "fps: " + frames);
			frames = 0;
			startTime = System.nanoTime();
		}
	}
}
