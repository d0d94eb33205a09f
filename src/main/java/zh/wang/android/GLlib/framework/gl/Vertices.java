package zh.wang.android.GLlib.framework.gl;

/**
 * Declared by SakuraBGRender and never built; the meshes are Vertices3.
 */
public class Vertices {
}
