/*
 * Walks the whole shot flow under Robolectric with ShadowPictureCamera. The button and focus
 * callback take the picture, one drawn frame saves the GL layer, and the timer opens ImagePreview,
 * which composes, saves, shares or returns for another shot. Each test starts a fresh camera
 * screen on a GL10 that logs call names, and most tests reach a preview through takePicture.
 */
package zh.wang.android.SakuraCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import zh.wang.android.stubs.ShadowPictureCamera;

/** Take a picture, preview, save, share and come back for another. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
public class ShotFlowTest {
    final List<String> calls = new ArrayList<>();
    /**
     * Every GL call the renderer makes lands in calls, so a test can clear it and then check the
     * order of later calls.
     */
    final GL10 gl = CameraScreenTest.recordingGL(calls);
    VirtualSakuraViewingActivity camera;

    @Before
    public void startCameraScreen() {
        camera = CameraScreenTest.startCameraScreen(Robolectric.buildActivity(VirtualSakuraViewingActivity.class), gl);
    }

    /** Clicks the button, reports focus, draws the next frame and waits for the timer's intent. */
    Intent takePicture() throws InterruptedException {
        camera.findViewById(R.id.take_picture_button_main_layout).performClick();
        // Reporting a successful focus runs CameraView's callback, which shows the processing text
        // and takes the picture.
        shadowOf(camera.cv.camera).invokeAutoFocusCallback(true, camera.cv.camera);
        // One drawn frame lets the renderer read and save the GL layer that the preview needs.
        CameraScreenTest.renderer(camera).onDrawFrame(gl);
        // The preview intent comes from a timer, so this polls up to 40 times at 100 ms, about
        // four seconds, before failing.
        for (int i = 0; i < 40; i++) {
            Intent started = shadowOf(camera).getNextStartedActivity();
            if (started != null) return started;
            Thread.sleep(100);
        }
        throw new AssertionError("the preview was not started");
    }

    ImagePreview startPreview() throws InterruptedException {
        return Robolectric.buildActivity(ImagePreview.class, takePicture()).setup().get();
    }

    static Bitmap shown(ImagePreview preview) {
        return ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.imageView_imagepreview)).getDrawable()).getBitmap();
    }

    @Test
    public void takingAPictureSavesPhotoAndGlFrameThenOpensThePreview() throws Exception {
        Intent preview = takePicture();
        // Idling the main looper runs posted UI work, so the visibility check sees its final
        // state.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.inJustDecodeBounds = true;
        // inJustDecodeBounds reads only the JPEG header, which is enough to check that the photo
        // came through 1280 wide.
        BitmapFactory.decodeStream(camera.openFileInput("SakuraCameraTempRaw.jpg"), null, photo);
        assertEquals(1280, photo.outWidth);
        Bitmap frame = BitmapFactory.decodeStream(camera.openFileInput("SakuraCameraTempGL.png"));
        assertEquals(CameraView.VIEWPORT_WIDTH, frame.getWidth());
        assertEquals(CameraView.VIEWPORT_HEIGHT, frame.getHeight());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.processing_textview_main_activity).getVisibility());
    }

    @Test
    public void theShotFrameIsReadOnceDrawnAndCountsAsSavedOnlyOnceWritten() {
        File png = new File(camera.getFilesDir(), "SakuraCameraTempGL.png");
        // A directory at the PNG's path makes the write fail, while reading the pixels still
        // works.
        assertTrue(png.mkdirs());
        camera.findViewById(R.id.take_picture_button_main_layout).performClick();
        calls.clear();
        CameraScreenTest.renderer(camera).onDrawFrame(gl);
        // Every draw comes before the first glReadPixels, so the saved frame holds the finished
        // scene. A missing read gives -1 and fails this check too.
        assertTrue(calls.lastIndexOf("glDrawElements") < calls.indexOf("glReadPixels"));
        assertFalse(SakuraBGRender.isImageSaved);

        // With the directory gone, the next frame reads and writes again, so a failed save is
        // retried rather than lost.
        assertTrue(png.delete());
        CameraScreenTest.renderer(camera).onDrawFrame(gl);
        assertTrue(SakuraBGRender.isImageSaved);
        assertTrue(png.length() > 0);
    }

    @Test
    public void previewShowsThePhotoTurnedAndCroppedToTheShotWithTheGlLayerDrawnOnIt() throws Exception {
        ImagePreview preview = startPreview();

        Bitmap shown = shown(preview);
        assertEquals(CameraView.SHOT_WIDTH, shown.getWidth());
        assertEquals(CameraView.SHOT_HEIGHT, shown.getHeight());
        // Robolectric's default graphics keep no pixels through a transform, but describe it.
        assertTrue(shadowOf(shown).getDescription().contains("rotate 90.0"));
        // The GL layer's bitmap is recycled once drawn onto the photo, and the composed image is
        // written to SakuraCamera/SakuraCameraTemp.jpg on external storage.
        assertTrue(preview.effectBitmap.isRecycled());
        assertTrue(new File(Environment.getExternalStorageDirectory(), "SakuraCamera/SakuraCameraTemp.jpg").length() > 0);
    }

    @Test
    public void aSixteenByNinePhotoIsCroppedToTheShotToo() throws Exception {
        Camera.Parameters parameters = camera.cv.camera.getParameters();
        // A 16:9 picture must still be cropped to exactly SHOT_WIDTH x SHOT_HEIGHT without the
        // preview giving up.
        parameters.setPictureSize(1600, 900);
        camera.cv.camera.setParameters(parameters);
        ImagePreview preview = startPreview();

        assertFalse(preview.isFinishing());
        assertEquals(CameraView.SHOT_WIDTH, shown(preview).getWidth());
        assertEquals(CameraView.SHOT_HEIGHT, shown(preview).getHeight());
    }

    @Test
    public void previewClosesWithAMessageWhenThePhotoOrItsGlLayerIsMissing() throws Exception {
        // Built before any shot, the preview finds no photo and closes with the write-error toast.
        ImagePreview noPhoto = Robolectric.buildActivity(ImagePreview.class).setup().get();
        assertTrue(noPhoto.isFinishing());
        assertEquals(noPhoto.getString(R.string.sdcard_cannot_be_written), ShadowToast.getTextOfLatestToast());

        Intent intent = takePicture();
        // Deleting only the GL layer after a real shot checks the second required file. The toast
        // is reset so that the earlier one cannot satisfy the assertion.
        camera.deleteFile("SakuraCameraTempGL.png");
        ShadowToast.reset();
        ImagePreview noLayer = Robolectric.buildActivity(ImagePreview.class, intent).setup().get();
        assertTrue(noLayer.isFinishing());
        assertEquals(noLayer.getString(R.string.sdcard_cannot_be_written), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveWritesANewPhotoOnlyWhenStorageIsMounted() throws Exception {
        ImagePreview preview = startPreview();
        File folder = new File(Environment.getExternalStorageDirectory(), "SakuraCamera");

        preview.findViewById(R.id.save_button_imageview_imagepreview_activity).performClick();
        // Storage is not mounted yet, so saving fails with the toast, and the folder still holds
        // only the temp JPEG that the preview wrote.
        assertEquals(preview.getString(R.string.sdcard_cannot_be_written), ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.list().length);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        preview.findViewById(R.id.save_button_imageview_imagepreview_activity).performClick();
        // Saved names are sakura_camera_ plus digits plus .jpg, and the toast names the file.
        String[] saved = folder.list((dir, name) -> name.matches("sakura_camera_\\d+\\.jpg"));
        assertEquals(1, saved.length);
        assertEquals("Saved as " + saved[0], ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, saved[0]).length() > 0);

        for (File file : folder.listFiles()) file.delete();
        // A plain file where the folder should be makes saving fail again, even with storage
        // mounted.
        assertTrue(folder.delete() && folder.createNewFile());
        preview.findViewById(R.id.save_button_imageview_imagepreview_activity).performClick();
        assertEquals(preview.getString(R.string.sdcard_cannot_be_written), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareStartsTheSendIntent() throws Exception {
        ImagePreview preview = startPreview();
        preview.findViewById(R.id.share_button_imageview_imagepreview_activity).performClick();
        Intent send = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
    }

    @Test
    public void backRestartsTheCameraScreenWhereASecondShotWorks() throws Exception {
        ImagePreview preview = startPreview();
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(preview.isFinishing());
        // Back closes the preview with RESULT_OK, the result the camera screen waits for.
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());

        // The result is handed back for the request the camera screen made, after which that
        // screen finishes and starts a new copy of itself.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        Intent restart = shadowOf(camera).getNextStartedActivity();
        assertEquals(VirtualSakuraViewingActivity.class.getName(), restart.getComponent().getClassName());

        camera = CameraScreenTest.startCameraScreen(Robolectric.buildActivity(VirtualSakuraViewingActivity.class, restart), gl);
        VerticeContainer.FlowerPetal petals = CameraScreenTest.renderer(camera).verticeContainer.flowerPetal;
        // A shot stops the petals, and its statics outlive the activity, so this checks that the
        // new screen clears that state and animates again over 100 ms.
        float y = petals.particle[0].position.y;
        Thread.sleep(100);
        CameraScreenTest.renderer(camera).onDrawFrame(gl);
        assertTrue("the restarted screen does not animate", petals.particle[0].position.y < y);
        // A second shot must reach a preview again, or takePicture fails.
        takePicture();
    }
}
