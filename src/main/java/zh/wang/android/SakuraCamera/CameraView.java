package zh.wang.android.SakuraCamera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileOutputStream;
import java.io.IOException;

import zh.wang.android.tools.Out;

/**
 * Shows the camera preview on its surface and takes the picture. Its statics carry the screen,
 * viewport and shot sizes, the theme and the orientation between the activities and the renderer.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    public static int SCREEN_WIDTH_CURRENT;
    public static int SCREEN_HEIGHT_CURRENT;
    public static int VIEWPORT_WIDTH;
    public static int VIEWPORT_HEIGHT;
    public static int SHOT_WIDTH;
    public static int SHOT_HEIGHT;
    public static int themeIndex = 0;
    public static boolean is_portait = true;

    Camera camera;
    Context context;
    VirtualSakuraViewingActivity activity;
    String tag = toString();

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * A new camera screen ends any earlier shot, so its renderer animates again and the next shot
     * saves a new frame.
     */
    public void setActivity(VirtualSakuraViewingActivity activity) {
        this.activity = activity;
        SakuraBGRender.isStartShot = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        camera = Camera.open();
        is_portait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (is_portait) camera.setDisplayOrientation(90);
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Out.d(tag, "setPreviewDisplay failed");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        camera.startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    /**
     * Focuses, then shows the processing text and takes the picture.
     */
    public void auto_focus() {
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                VirtualSakuraViewingActivity.showProcessingTextView();
                camera.takePicture(null, null, jpegCallback);
            }
        });
    }

    /**
     * Writes the JPEG to the app file that ImagePreview reads, then lets the activity wait for the
     * GL frame and open the preview.
     */
    Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                FileOutputStream out = context.openFileOutput("SakuraCameraTempRaw.jpg", Context.MODE_PRIVATE);
                out.write(data);
                out.close();
            } catch (IOException e) {
                Out.d(tag, "saving the picture failed");
            }
            activity.startIntent();
        }
    };
}
