/*
 * Holds a single texture, manjusaka, and loads it through Texture with the GL context and file
 * access given at construction. When memory runs out, loading retries at smaller sizes. A total
 * failure is reported through a static flag and a null result rather than an exception.
 */
package zh.wang.android.SakuraCamera;

import javax.microedition.khronos.opengles.GL10;

import zh.wang.android.GLlib.framework.FileIO;
import zh.wang.android.GLlib.framework.gl.Texture;
import zh.wang.android.tools.Out;

public class TextureContainer {
    /**
     * Starts true and is set false by this class only when all three sizes fail; being static, it
     * is shared by every instance, and this class never sets it back to true.
     */
    public static boolean isTextureLoaded = true;

    FileIO fileIO;
    GL10 gl;

    public Texture manjusaka;

    String tag = toString();

    public TextureContainer(GL10 gl, FileIO fileIO) {
        this.gl = gl;
        this.fileIO = fileIO;
    }

    public void load_textures() {

        // Loads only while the field is null, so repeated calls keep the texture already made.
        if(manjusaka == null) manjusaka = load_textures("manjusaka.png");

    }


    /**
     * load texture in textureName as texture in opengl memory
     * will try first 2048 * 1024, if memory not enough, then lower the size,
     * return loaded texture if successfully loaded, null if loading fails.
     */
    public Texture load_textures(String textureName) {

        Texture texture = null;
        int defaultWidth = 2048;
        int defaultHeight = 1024;

        if(texture == null) {
            try {
                // Each OutOfMemoryError is caught and the load retried smaller: 2048x1024, then
                // 1024x1024, then 1024x512; if the last also fails, texture stays null and null is
                // returned.
                texture = new Texture(gl, fileIO, textureName, 1, defaultWidth, defaultHeight);
            } catch (OutOfMemoryError e) {
                Out.d(tag, "load " + defaultWidth + ", " + defaultHeight + " failed");
                defaultWidth = 1024;
                try {
                    texture = new Texture(gl, fileIO, textureName, 1, defaultWidth, defaultHeight);
                } catch (OutOfMemoryError ee) {
                    Out.d(tag, "load " + defaultWidth + ", " + defaultHeight + " failed");
                    defaultHeight = 512;
                    try {
                        texture = new Texture(gl, fileIO, textureName, 1, defaultWidth, defaultHeight);
                    } catch (OutOfMemoryError eee) {
                        Out.d(tag, "load " + defaultWidth + ", " + defaultHeight + " failed");

                        isTextureLoaded = false;
                    }
                }
            }
        }

        return texture;
    }

    public void dispose_textures() {
        if(manjusaka != null) manjusaka.dispose();
    }
}
