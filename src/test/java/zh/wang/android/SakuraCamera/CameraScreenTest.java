/*
 * Drives VirtualSakuraViewingActivity through Robolectric and checks how the camera screen starts.
 * The helpers call the camera surface callbacks and then the renderer callbacks directly, giving
 * the other test classes one shared startup path. The test then pauses and resumes to check that
 * ProgramStartTimeUtils' clock stands still while paused. Finally it hands the renderer a new GL
 * context to check that the texture is created again in it.
 */
package zh.wang.android.SakuraCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import zh.wang.android.stubs.StandInGL;
import zh.wang.android.tools.ProgramStartTimeUtils;

/** The camera screen starts as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /** Starts the camera screen and does the camera's and the GL thread's part of it. */
    static VirtualSakuraViewingActivity startCameraScreen(ActivityController<VirtualSakuraViewingActivity> controller, GL10 gl) {
        VirtualSakuraViewingActivity activity = controller.setup().get();
        // Runs the work queued on the main looper during setup before any surface is driven.
        shadowOf(Looper.getMainLooper()).idle();
        activity.cv.surfaceCreated(activity.cv.getHolder());
        // surfaceChanged is what starts the camera preview, which the test later checks with
        // isPreviewing.
        activity.cv.surfaceChanged(activity.cv.getHolder(), 0, CameraView.SCREEN_WIDTH_CURRENT, CameraView.SCREEN_HEIGHT_CURRENT);
        renderer(activity).onSurfaceCreated(gl, null);
        renderer(activity).onSurfaceChanged(gl, CameraView.SCREEN_WIDTH_CURRENT, CameraView.SCREEN_HEIGHT_CURRENT);
        return activity;
    }

    /** A StandInGL that also records the names of the calls made on it. */
    static GL10 recordingGL(List<String> calls) {
        GL10 standIn = StandInGL.create();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    // Every call is still answered by StandInGL, so return values are the same as
                    // in an unrecorded run.
                    return method.invoke(standIn, args);
                });
    }

    static SakuraBGRender renderer(VirtualSakuraViewingActivity activity) {
        // GLSurfaceView has no public getter for its renderer, so the private mRenderer field is
        // read by reflection.
        return ReflectionHelpers.getField(activity.glSurfaceView, "mRenderer");
    }

    @Test
    public void cameraScreenStartsWithPreviewAndHiddenTextAndLeavesPausedTimeOut() throws Exception {
        ActivityController<VirtualSakuraViewingActivity> controller = Robolectric.buildActivity(VirtualSakuraViewingActivity.class);
        VirtualSakuraViewingActivity activity = startCameraScreen(controller, StandInGL.create());

        assertTrue(activity.findViewById(R.id.CameraPreview) instanceof CameraView);
        assertTrue(shadowOf(activity.cv.camera).isPreviewing());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.processing_textview_main_activity).getVisibility());
        assertTrue(CameraView.SCREEN_WIDTH_CURRENT > 0 && CameraView.SCREEN_HEIGHT_CURRENT > 0);

        long before = ProgramStartTimeUtils.getTimeFromProgramStart();
        controller.pause();
        // Across a 400 ms pause the clock may move less than 200 ms. That leaves room for the
        // pause and resume work itself, but fails if the paused time is counted.
        Thread.sleep(400);
        controller.resume();
        long clock = ProgramStartTimeUtils.getTimeFromProgramStart() - before;
        assertTrue("clock moved " + clock + " ms over a 400 ms pause", clock < 200);

        // The GL thread comes back with a new context, which gets the sheet loaded into it.
        List<String> calls = new ArrayList<>();
        GL10 newContext = recordingGL(calls);
        // Only calls on this second context are logged, so glGenTextures in the list proves the
        // texture was created again in it and not reused from the first.
        renderer(activity).onSurfaceCreated(newContext, null);
        renderer(activity).onSurfaceChanged(newContext, CameraView.SCREEN_WIDTH_CURRENT, CameraView.SCREEN_HEIGHT_CURRENT);
        renderer(activity).onDrawFrame(newContext);
        assertTrue(calls.contains("glGenTextures"));
        assertTrue(calls.contains("glBindTexture"));
    }
}
