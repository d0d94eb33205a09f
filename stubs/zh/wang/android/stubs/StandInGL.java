package zh.wang.android.stubs;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Stand-in for the device's GL driver, which Robolectric does not have: a GL10 that hands out
 * fresh names from glGenTextures and fills glReadPixels with the last glClearColor. Every other
 * call does nothing. With it a test does the GL thread's part: onSurfaceCreated,
 * onSurfaceChanged and onDrawFrame.
 */
public class StandInGL {

    public static GL10 create() {
        final int[] nextName = { 1 };
        final int[] clearColor = { 0 };
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "glGenTextures":
                            int[] names = (int[]) args[1];
                            for (int i = 0; i < (int) args[0]; i++) names[(int) args[2] + i] = nextName[0]++;
                            break;
                        case "glClearColor":
                            // RGBA bytes in memory order, read as one little-endian int.
                            clearColor[0] = 0;
                            for (int i = 3; i >= 0; i--) clearColor[0] = clearColor[0] << 8 | Math.round((float) args[i] * 255);
                            break;
                        case "glReadPixels":
                            IntBuffer pixels = (IntBuffer) args[6];
                            for (int i = 0; i < (int) args[2] * (int) args[3]; i++) pixels.put(pixels.position() + i, clearColor[0]);
                            break;
                    }
                    return null;
                });
    }
}
