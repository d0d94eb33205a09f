package zh.wang.android.SakuraCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import zh.wang.android.GLlib.framework.FileIO;
import zh.wang.android.GLlib.framework.gl.Vertices;
import zh.wang.android.GLlib.framework.impl.AndroidFileIO;
import zh.wang.android.GLlib.framework.impl.GLGraphics;
import zh.wang.android.tools.FPSCounter;
import zh.wang.android.tools.Out;

/**
 * Renderer driven by public static flags: it animates the scene until isStartShot is set, then
 * saves a single frame to a private PNG file.
 */
public class SakuraBGRender implements GLSurfaceView.Renderer {

    // scene
    public static boolean isPaused = false;
    public static boolean isStartShot = false;
    public static boolean isEndShot = false;
    public static boolean isImageSaved = false;
    public static boolean isNeedReload = false;

    // drawHelper
    public DrawHelper drawHelper;

    // texture, region, vertice
    public TextureContainer textureContainer;
    public TextureRegionContainer textureRegionContainer;
    public VerticeContainer verticeContainer;

    FileIO fileIO;
    GLSurfaceView glSurfaceView;
    GLGraphics glGraphics;
    Vertices mVertices;

    Context context;
    String tag = toString();


    public SakuraBGRender(Context context, GLSurfaceView glSurfaceView) {
        this.context = context;
        this.glSurfaceView = glSurfaceView;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Out.d(tag, "onSurfaceCreated starts");

        // A new GL context has none of the old one's textures, so onSurfaceChanged loads them anew.
        textureContainer = null;

        Out.d(tag, "onSurfaceCreate ends");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Out.d(tag, "onSurfaceChanged starts");

        glGraphics = new GLGraphics(gl);
        fileIO = new AndroidFileIO(context.getAssets());

        // The containers are kept across surface changes, while glGraphics, fileIO and drawHelper
        // are rebuilt with each new gl. The texture container is made anew for each GL context.
        if(textureContainer == null) {
            textureContainer = new TextureContainer(gl, fileIO);
        }

        if(textureRegionContainer == null) {
            textureRegionContainer = new TextureRegionContainer();
        }

        if(verticeContainer == null) {
            verticeContainer = new VerticeContainer(context, glGraphics, textureRegionContainer);
        }

        drawHelper = new DrawHelper(gl, textureContainer, verticeContainer);
        // Loading runs after drawHelper is built. load_textures only loads when the texture is
        // still null, so repeated surface changes in one context reuse it.
        textureContainer.load_textures();
        verticeContainer.load_vertices();

        // Detect screen resolution, display width and height
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The viewport is the full display size, and SaveBitmap reads exactly this area.
        CameraView.SCREEN_WIDTH_CURRENT = display.getWidth();
        CameraView.SCREEN_HEIGHT_CURRENT = display.getHeight();
        CameraView.VIEWPORT_WIDTH = display.getWidth();
        CameraView.VIEWPORT_HEIGHT = display.getHeight();

        Out.d(tag, "onSurfaceChanged ends");
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // If every texture size failed to load, nothing is drawn at all.
        if(TextureContainer.isTextureLoaded) {
            // During a shot the scene is not updated and the first frame is saved once it is
            // drawn. Nothing here resets isImageSaved, so a second shot needs it cleared elsewhere.
            if(!isStartShot) {
                drawHelper.updateFrame();
            }

            FPSCounter.logFrame();
            drawHelper.drawFrame();

            // A frame that could not be written does not count as saved.
            if(isStartShot && !isImageSaved) {
                isImageSaved = SaveBitmap(gl);
            }

            // A new frame is requested only while no shot is in progress.
            if(!isStartShot) glSurfaceView.requestRender();

            // A reload runs after the current frame has been drawn, so it takes effect on the next
            // frame.
            if(isNeedReload) {
                textureContainer.load_textures();
                verticeContainer.load_vertices();
                isNeedReload = false;
            }
        }
    }


    /**
     * Returns a w x h ARGB_8888 bitmap of the given framebuffer area. It needs w * h ints per
     * array, twice over.
     */
    public Bitmap SaveGLPixels(int x, int y, int w, int h, GL10 gl)
    {
        int totalPixels = w * h;

        int array[] = new int[totalPixels];
        IntBuffer intBuffer = IntBuffer.wrap(array);
        intBuffer.position(0);

        int final_array[] = new int[totalPixels];


        gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);

        int pixel = 0;
        for (int index_height = 0; index_height < h; index_height++) // flip rows vertically, swap red and blue
        {
            for (int index_width = 0; index_width < w; index_width++)
            {
                pixel = array[index_height * w + index_width];
                // Swaps the lowest and third bytes and keeps the other two, e.g. 0x80112233
                // becomes 0x80332211.
                int pb = (pixel >> 16) & 0xFF;
                int pr = (pixel << 16) & 0x00FF0000;
                int pg = pixel & 0x0000FF00;
                int pa = pixel & 0xFF000000;

                int value = pb|pr|pg|pa;


                // GL rows start at the bottom, so row i goes to row h - 1 - i, e.g. with h = 4 row
                // 0 lands in row 3.
                final_array[(h - index_height - 1) * w + index_width] = value;
            }
        }

        return Bitmap.createBitmap(final_array, w, h, Bitmap.Config.ARGB_8888);
    }

    /**
     * Writes to the same app-private file on every call, replacing the previous image, and tells
     * whether it was written. The external storage path is only logged.
     */
    public boolean SaveBitmap(GL10 gl) {
        Bitmap bitmap = SaveGLPixels(0, 0, CameraView.VIEWPORT_WIDTH,
                CameraView.VIEWPORT_HEIGHT, gl);

        String absolutePath = Environment.getExternalStorageDirectory().getPath();
        Log.d("TAG", absolutePath);

        FileOutputStream out = null;

        try
        {
            out = context.openFileOutput("SakuraCameraTempGL.png",
                    Context.MODE_PRIVATE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

            out.close();

            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Only a failure gets here, and it may have skipped the close inside the try.
        if(out != null){
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
