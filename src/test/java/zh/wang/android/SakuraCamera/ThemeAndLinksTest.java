/*
 * Drives the main screen under Robolectric to check its two dialogs. Choosing a theme must
 * retexture the background, petal and flower meshes with that theme's regions. The gear button
 * must open the links screen, whose buttons open a link and close it with a result. The theme test
 * runs the GL side through a proxy GL10, so drawing happens on the test thread.
 */
package zh.wang.android.SakuraCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import zh.wang.android.GLlib.framework.gl.TextureRegion;
import zh.wang.android.GLlib.framework.gl.Vertices3;
import zh.wang.android.stubs.StandInGL;

/** The theme dialog and the links dialog. */
@RunWith(RobolectricTestRunner.class)
public class ThemeAndLinksTest {

    /**
     * Reads the quad's buffer as nine floats per vertex, with u and v at offsets 7 and 8. Vertex 0
     * must hold (u1, v2) and vertex 2 must hold (u2, v1), the region's opposite corners, compared
     * exactly with a delta of 0.
     */
    static void assertRegion(TextureRegion region, Vertices3 quad) {
        FloatBuffer vertices = ReflectionHelpers.getField(quad, "vertices");
        assertEquals(region.u1, vertices.get(7), 0);
        assertEquals(region.v2, vertices.get(8), 0);
        assertEquals(region.u2, vertices.get(2 * 9 + 7), 0);
        assertEquals(region.v1, vertices.get(2 * 9 + 8), 0);
    }

    @Test
    public void choosingBlueRebuildsTheMeshesWithTheBlueRegions() {
        GL10 gl = StandInGL.create();
        VirtualSakuraViewingActivity activity = CameraScreenTest.startCameraScreen(
                Robolectric.buildActivity(VirtualSakuraViewingActivity.class), gl);
        activity.findViewById(R.id.theme_button_main_layout).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Index 1 is checked by its label first, so the click below is known to pick Blue and not
        // whatever item sits second.
        assertEquals("Blue", dialog.getItems()[1].toString());
        try {
            dialog.clickOnItem(1);
            SakuraBGRender renderer = CameraScreenTest.renderer(activity);
            // A frame is drawn before the checks, so they see the meshes as the renderer holds
            // them after the theme change.
            renderer.onDrawFrame(gl);

            TextureRegionContainer regions = renderer.textureRegionContainer;
            assertRegion(regions.sakuraBG_list.get(1), renderer.verticeContainer.sakuraBG.vertices);
            assertRegion(regions.hanabira_list.get(1), renderer.verticeContainer.flowerPetal.flowerPetal_vertices);
            assertRegion(regions.sakuraFlower_list.get(1), renderer.verticeContainer.flowerPetal.flower_vertices);
        } finally {
            // themeIndex is static and outlives this test, so it is set back to 0 even when an
            // assert fails, keeping Blue from leaking into later tests.
            CameraView.themeIndex = 0;
        }
    }

    @Test
    public void gearOpensLinksWhoseButtonsOpenTheStoreAndClose() {
        VirtualSakuraViewingActivity activity = Robolectric.buildActivity(VirtualSakuraViewingActivity.class).setup().get();
        activity.findViewById(R.id.gear_button_main_layout).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(123, started.requestCode);
        assertEquals(LinksDialog.class.getName(), started.intent.getComponent().getClassName());

        // Starts the links screen from the very intent the gear click produced.
        LinksDialog links = Robolectric.buildActivity(LinksDialog.class, started.intent).setup().get();
        links.findViewById(R.id.button2).performClick();
        Intent view = shadowOf(links).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(links.getString(R.string.Developer_link)), view.getData());

        // button4 must finish the screen with RESULT_OK, the result the main screen gets back for
        // request 123.
        links.findViewById(R.id.button4).performClick();
        assertTrue(links.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(links).getResultCode());
    }
}
