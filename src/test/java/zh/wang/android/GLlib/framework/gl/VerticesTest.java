/*
 * Builds each vertex class on a GL10 proxy that records every call, then reads back the vertex
 * buffer and the call list. With color, a vertex takes nine floats (three position, four color,
 * two texture), so u and v sit at offsets 7 and 8. Without color it takes five floats, with u and
 * v at 3 and 4.
 */
package zh.wang.android.GLlib.framework.gl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;

/** Both vertex classes build, bind and draw a textured quad. */
public class VerticesTest {
    static final short[] QUAD = { 0, 1, 2, 2, 3, 0 };
    final List<String> calls = new ArrayList<>();
    /**
     * Each call's name is recorded, and glDraw calls also get their second argument, the count, so
     * a six-index draw logs as glDrawElements6.
     */
    final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                calls.add(method.getName() + (method.getName().startsWith("glDraw") ? args[1] : ""));
                return null;
            });

    @Test
    public void vertices3PutsTheRegionsOnTheQuadCornersAndDrawsIt() {
        Vertices3 quad = new Vertices3(gl, 4, 6, true, true, false);
        quad.setVertices(new float[36], 0);
        quad.setIndices(QUAD, 0, 6);
        // Pixels 100 to 200 across and 0 to 100 down on a 1000 x 500 sheet give u from 0.1 to 0.2
        // and v from 0 to 0.2.
        quad.setTextureRegion(new TextureRegion(100, 200, 0, 100, 1000, 500));
        quad.setScreenRegion(new ScreenRegion(10, 30, 40, 80));
        quad.bind();
        quad.draw(GL10.GL_TRIANGLES, 0, 6);

        // Corner, then x, y, u, v: corners 2 and 3 are the top edge, which gets the region's top row.
        float[][] corners = { { 10, 40, 0.1f, 0.2f }, { 30, 40, 0.2f, 0.2f }, { 30, 80, 0.2f, 0f }, { 10, 80, 0.1f, 0f } };
        for (int i = 0; i < 4; i++) {
            assertEquals(corners[i][0], quad.vertices.get(i * 9), 0);
            assertEquals(corners[i][1], quad.vertices.get(i * 9 + 1), 0);
            // Texture coordinates come from divisions such as 100 / 1000, which a float holds only
            // closely, so they get a 1e-6 tolerance while positions must match exactly.
            assertEquals(corners[i][2], quad.vertices.get(i * 9 + 7), 1e-6);
            assertEquals(corners[i][3], quad.vertices.get(i * 9 + 8), 1e-6);
        }
        // The full list shows bind enabling and pointing each of the three arrays in turn, and
        // draw issuing one indexed draw, with no other GL call in between.
        assertEquals(List.of("glEnableClientState", "glVertexPointer", "glEnableClientState", "glColorPointer",
                "glEnableClientState", "glTexCoordPointer", "glDrawElements6"), calls);
    }

    @Test
    public void vertices3IntKeepsFloatBitsForGlAndDrawsTheQuad() {
        Vertices3Int quad = new Vertices3Int(gl, 4, 6, true, true, false);
        float[] floats = new float[36];
        floats[7] = 0.25f;
        floats[35] = 0.75f;
        quad.setVertices(floats, 0, 36);
        quad.setIndices(QUAD, 0, 6);
        quad.bind();
        quad.draw(GL10.GL_TRIANGLES, 0, 6);

        // Index 7 is the first vertex's u and index 35 the last vertex's v. Decoding them with
        // intBitsToFloat shows that the floats were stored as their bit patterns.
        assertEquals(0.25f, Float.intBitsToFloat(quad.vertices.get(7)), 0);
        assertEquals(0.75f, Float.intBitsToFloat(quad.vertices.get(35)), 0);
        assertEquals("glDrawElements6", calls.get(calls.size() - 1));
    }

    @Test
    public void setVerticesCopiesFromTheGivenOffset() {
        float[] floats = new float[72];
        int[] ints = new int[72];
        for (int i = 0; i < 72; i++) floats[i] = ints[i] = i;
        Vertices3 quad = new Vertices3(gl, 4, 6, true, true, false);
        // With an offset and no length, 36 values are copied starting at floats[36], so the buffer
        // runs from 36 to 71.
        quad.setVertices(floats, 36);
        assertEquals(36, quad.vertices.get(0), 0);
        assertEquals(71, quad.vertices.get(35), 0);
        quad.setVertices(floats, 10, 4);
        assertEquals(10, quad.vertices.get(0), 0);

        Vertices3Int intQuad = new Vertices3Int(gl, 4, 6, true, true, false);
        intQuad.setVertices(ints, 36);
        // Int arrays are stored as given, so 71 reads back as 71 and not as a float bit pattern.
        assertEquals(71, intQuad.vertices.get(35));
        intQuad.setVertices(ints, 10, 4);
        assertEquals(10, intQuad.vertices.get(0));
    }

    @Test
    public void vertices3IntWithoutColorPutsTextureCoordinatesAfterThePositionAsFloatBits() {
        Vertices3Int quad = new Vertices3Int(gl, 4, 6, false, true, false);
        quad.setVertices(new float[20], 0, 20);
        quad.setTextureRegion(new TextureRegion(100, 200, 0, 100, 1000, 500));
        float[][] uv = { { 0.1f, 0.2f }, { 0.2f, 0.2f }, { 0.2f, 0f }, { 0.1f, 0f } };
        for (int i = 0; i < 4; i++) {
            assertEquals(0, quad.vertices.get(i * 5 + 2));
            assertEquals(uv[i][0], Float.intBitsToFloat(quad.vertices.get(i * 5 + 3)), 1e-6);
            assertEquals(uv[i][1], Float.intBitsToFloat(quad.vertices.get(i * 5 + 4)), 1e-6);
        }
        // Raw ints go in unconverted. Vertex 0, the bottom-left corner, gets the first x and the
        // second y, matching the region's v2 on the bottom corners, and vertex 1 gets the second
        // x. The z next to them stays 0.
        quad.setTextureX(1, 2);
        quad.setTextureY(3, 4);
        assertEquals(1, quad.vertices.get(3));
        assertEquals(4, quad.vertices.get(4));
        assertEquals(2, quad.vertices.get(5 + 3));
        assertEquals(0, quad.vertices.get(5 + 2));
    }
}
