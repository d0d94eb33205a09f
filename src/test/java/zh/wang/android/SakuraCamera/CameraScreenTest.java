package zh.wang.android.SakuraCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import zh.wang.android.stubs.StandInGL;
import zh.wang.android.tools.ProgramStartTimeUtils;

/** Job 1: the camera screen starts as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraScreenTest {

    /** Starts the camera screen and does the camera's and the GL thread's part of it. */
    static VirtualSakuraViewingActivity startCameraScreen(ActivityController<VirtualSakuraViewingActivity> controller, GL10 gl) {
        VirtualSakuraViewingActivity activity = controller.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.cv.surfaceCreated(activity.cv.getHolder());
        activity.cv.surfaceChanged(activity.cv.getHolder(), 0, CameraView.SCREEN_WIDTH_CURRENT, CameraView.SCREEN_HEIGHT_CURRENT);
        renderer(activity).onSurfaceCreated(gl, null);
        renderer(activity).onSurfaceChanged(gl, CameraView.SCREEN_WIDTH_CURRENT, CameraView.SCREEN_HEIGHT_CURRENT);
        return activity;
    }

    static SakuraBGRender renderer(VirtualSakuraViewingActivity activity) {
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
        Thread.sleep(400);
        controller.resume();
        long clock = ProgramStartTimeUtils.getTimeFromProgramStart() - before;
        assertTrue("clock moved " + clock + " ms over a 400 ms pause", clock < 200);
    }
}
