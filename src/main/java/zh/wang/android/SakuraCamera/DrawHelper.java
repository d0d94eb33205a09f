package zh.wang.android.SakuraCamera;

import javax.microedition.khronos.opengles.GL10;

/**
 * Moves and draws the scene: the two background branches, then the falling petals, over a
 * transparent clear so that the camera preview shows through.
 */
public class DrawHelper {
    GL10 gl;
    TextureContainer textureContainer;
    VerticeContainer verticeContainer;

    public DrawHelper(GL10 gl, TextureContainer textureContainer, VerticeContainer verticeContainer) {
        this.gl = gl;
        this.textureContainer = textureContainer;
        this.verticeContainer = verticeContainer;
    }

    public void updateFrame() {
        verticeContainer.flowerPetal.update();
    }

    /**
     * The projection is y-up over the viewport, so petals that start above the top edge fall
     * as their y shrinks. The client arrays are enabled here because the meshes bind with
     * bind_no_param_change, which leaves them as they are.
     */
    public void drawFrame() {
        gl.glViewport(0, 0, CameraView.VIEWPORT_WIDTH, CameraView.VIEWPORT_HEIGHT);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0, CameraView.VIEWPORT_WIDTH, 0, CameraView.VIEWPORT_HEIGHT, 1, -1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();

        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnable(GL10.GL_BLEND);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

        textureContainer.manjusaka.bind();
        verticeContainer.sakuraBG.draw(gl);
        verticeContainer.flowerPetal.draw(gl);
    }
}
