/*
 * Tests SakuraBGRender's layer. It checks the sheet size and meshes after startup, and that petals
 * fall across real frames and wrap back to the top. It also checks that the sheet is retried at a
 * smaller size when loading runs out of memory, and that SaveGLPixels turns GL's bottom-up pixels
 * into a top-down Bitmap.
 */
package zh.wang.android.SakuraCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zh.wang.android.GLlib.framework.FileIO;
import zh.wang.android.GLlib.framework.gl.Texture;
import zh.wang.android.GLlib.framework.impl.AndroidFileIO;
import zh.wang.android.stubs.StandInGL;

/** The sakura layer loads its sheet, builds its meshes and lets the petals fall. */
@RunWith(RobolectricTestRunner.class)
public class SakuraRenderTest {

    @Test
    public void petalsFallAndComeBackAtTheTop() throws Exception {
        SakuraBGRender renderer = CameraScreenTest.renderer(CameraScreenTest.startCameraScreen(
                Robolectric.buildActivity(VirtualSakuraViewingActivity.class), StandInGL.create()));
        // With memory to spare, the sheet loads at its full 2048 width.
        assertEquals(2048, renderer.textureContainer.manjusaka.width);
        VerticeContainer.FlowerPetal petals = renderer.verticeContainer.flowerPetal;
        assertEquals(25, petals.particle.length);
        assertNotNull(renderer.verticeContainer.sakuraBG);

        float[] before = new float[25];
        for (int i = 0; i < 25; i++) before[i] = petals.particle[i].position.y;
        // DrawHelper's projection is y-up, so a y of minus the screen height puts petal 0 a whole
        // screen below the bottom edge.
        petals.particle[0].position.y = -CameraView.SCREEN_HEIGHT_CURRENT;
        renderer.onDrawFrame(renderer.textureContainer.gl);
        // Two frames 200 ms apart give the update real elapsed time, enough for every other petal
        // to drop more than 10 units.
        Thread.sleep(200);
        renderer.onDrawFrame(renderer.textureContainer.gl);

        assertTrue(petals.particle[0].position.y >= CameraView.SCREEN_HEIGHT_CURRENT);
        for (int i = 1; i < 25; i++) {
            assertTrue("petal " + i + " did not fall", petals.particle[i].position.y < before[i] - 10);
        }
    }

    @Test
    public void textureFallsBackToSmallerSizesOnOutOfMemory() {
        final FileIO assets = new AndroidFileIO(RuntimeEnvironment.getApplication().getAssets());
        final int[] calls = { 0 };
        FileIO failsTwice = fileName -> {
            // The first two reads throw OutOfMemoryError and the third goes to the real assets.
            // load_textures must catch the error and try again, ending at 1024 x 512 where an
            // unfailing load has a width of 2048.
            if (++calls[0] <= 2) throw new OutOfMemoryError();
            return assets.readAsset(fileName);
        };
        Texture texture = new TextureContainer(StandInGL.create(), failsTwice).load_textures("manjusaka.png");
        assertEquals(1024, texture.width);
        assertEquals(512, texture.height);
        assertTrue(TextureContainer.isTextureLoaded);

        calls[0] = 0;
        FileIO alwaysFails = fileName -> { throw new OutOfMemoryError(); };
        try {
            // When no attempt succeeds, load_textures returns null and clears the loaded flag.
            assertNull(new TextureContainer(StandInGL.create(), alwaysFails).load_textures("manjusaka.png"));
            assertFalse(TextureContainer.isTextureLoaded);
        } finally {
            // isTextureLoaded is static and outlives this test, so it is set back for the tests
            // that follow.
            TextureContainer.isTextureLoaded = true;
        }
    }

    @Test
    public void savedFrameIsFlippedToTopDownRowsWithRedAndBlueSwapped() {
        // GL rows come bottom row first, each pixel as bytes R, G, B, A: row 0 red, row 1 blue.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    // args[6] is glReadPixels' pixels buffer. Each int is laid out in memory as
                    // bytes R, G, B, A, so 0x80FF0000 is blue at alpha 0x80.
                    IntBuffer pixels = (IntBuffer) args[6];
                    pixels.put(0, 0xFF0000FF).put(1, 0xFF0000FF).put(2, 0x80FF0000).put(3, 0x80FF0000);
                    return null;
                });
        Bitmap bitmap = new SakuraBGRender(RuntimeEnvironment.getApplication(), null).SaveGLPixels(0, 0, 2, 2, gl);
        // GL row 1 becomes Bitmap row 0, and swapping the red and blue bytes turns 0x80FF0000 into
        // ARGB 0x800000FF. The red GL row 0 lands at y 1 as 0xFFFF0000.
        assertEquals(0x800000FF, bitmap.getPixel(0, 0));
        assertEquals(0x800000FF, bitmap.getPixel(1, 0));
        assertEquals(0xFFFF0000, bitmap.getPixel(0, 1));
    }
}
