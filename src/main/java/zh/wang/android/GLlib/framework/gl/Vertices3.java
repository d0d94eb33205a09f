/*
 * Holds interleaved vertex data for OpenGL ES 1.x fixed-function drawing in a native-order direct
 * float buffer, with an optional short index buffer. Each vertex is a position followed by an
 * optional RGBA color, texture coordinates and a normal, in that order. bind points GL's client
 * arrays at those offsets, draw issues an indexed or plain draw, and unbind disables the optional
 * arrays. The setters after unbind rewrite one attribute in place across four vertices laid out as
 * a quad, so a filled buffer can be moved, recolored or retextured without rebuilding it.
 */
package zh.wang.android.GLlib.framework.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Vertices3 {
	GL10 gl;
	final boolean hasColor;
	final boolean hasTexCoords;
	final boolean hasNormals;
	/**
	 * Bytes per vertex, passed as the stride in every pointer call; with color and texture
	 * coordinates it is (3 + 4 + 2) * 4 = 36.
	 */
	final int vertexSize;
	final FloatBuffer vertices;
	final ShortBuffer indices;

	public Vertices3(GL10 gl, int maxVertices, int maxIndices,
			boolean hasColor, boolean hasTexCoords, boolean hasNormals) {
		this.gl = gl;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		this.hasNormals = hasNormals;
		this.vertexSize = (3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0) + (hasNormals ? 3
				: 0)) * 4;

		// Direct, native-order storage is what GL reads the floats from; capacity is maxVertices
		// times the bytes per vertex.
		ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * vertexSize);
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asFloatBuffer();

		if (maxIndices > 0) {
			// Two bytes per index, since Short.SIZE is 16 bits; with maxIndices of zero or less,
			// indices stays null and draw falls back to glDrawArrays.
			buffer = ByteBuffer.allocateDirect(maxIndices * Short.SIZE / 8);
			buffer.order(ByteOrder.nativeOrder());
			indices = buffer.asShortBuffer();
		} else {
			indices = null;
		}
	}

	/**
	 * Copies exactly four vertices' worth of floats from offset, whatever the array length; with
	 * color and texture coordinates that is 9 * 4 = 36 floats.
	 */
	public void setVertices(float[] vertices, int offset) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormals ? 3 : 0);
		final int count = len * 4;
		// clear resets position and limit so the put starts at index zero, and flip then sets the
		// limit to the number of floats written.
		this.vertices.clear();
		this.vertices.put(vertices, offset, count);
		this.vertices.flip();
	}

	public void setVertices(float[] vertices, int offset, int count) {
		this.vertices.clear();
		this.vertices.put(vertices, offset, count);
		this.vertices.flip();
	}

	/**
	 * Applies only when built with maxIndices above zero, since indices is otherwise null.
	 */
	public void setIndices(short[] indices, int offset, int length) {
		this.indices.clear();
		this.indices.put(indices, offset, length);
		this.indices.flip();
	}

	public void bind() {
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		// Each pointer call takes the buffer from its current position, so the position is moved
		// to the float where that attribute starts before each call.
		vertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, vertexSize, vertices);

		if (hasColor) {
			gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
			vertices.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
		}

		if (hasTexCoords) {
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			vertices.position(hasColor ? 7 : 3);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		}

		if (hasNormals) {
			gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
			// Normals start after the position and any color and texture coordinates, so at float
			// 9 when both are present.
			int offset = 3;
			if (hasColor)
				offset += 4;
			if (hasTexCoords)
				offset += 2;
			vertices.position(offset);
			gl.glNormalPointer(GL10.GL_FLOAT, vertexSize, vertices);
		}
	}

	/**
	 * Re-points the same arrays as bind but enables no client state, so those arrays must already
	 * be enabled, for instance by an earlier bind.
	 */
	public void bind_no_param_change() {
		vertices.position(0);
		gl.glVertexPointer(3, GL10.GL_FLOAT, vertexSize, vertices);
		if (hasColor) {
			vertices.position(3);
			gl.glColorPointer(4, GL10.GL_FLOAT, vertexSize, vertices);
		}

		if (hasTexCoords) {
			vertices.position(hasColor ? 7 : 3);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
		}

		if (hasNormals) {
			int offset = 3;
			if (hasColor)
				offset += 4;
			if (hasTexCoords)
				offset += 2;
			vertices.position(offset);
			gl.glNormalPointer(GL10.GL_FLOAT, vertexSize, vertices);
		}
	}

	/**
	 * With an index buffer, offset is a position in the indices and numVertices counts indices;
	 * without one, offset is the first vertex.
	 */
	public void draw(int primitiveType, int offset, int numVertices) {
		if (indices != null) {
			indices.position(offset);
			gl.glDrawElements(primitiveType, numVertices,
					GL10.GL_UNSIGNED_SHORT, indices);
		} else {
			gl.glDrawArrays(primitiveType, offset, numVertices);
		}
	}

	public void unbind() {
		if (hasTexCoords)
			gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		if (hasColor)
			gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
		if (hasNormals)
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
	}
	
	/**
	 * Because vertexSize is len * 4 bytes, count is always 4, so one value goes into each of four
	 * vertices; float 6 is the alpha slot when color is present.
	 */
	public void setAlpha(float alpha) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 6, alpha);
		}
	}
	
	public void setColorR(float r) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 3, r);
		}
	}
	
	public void setColorG(float g) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 4, g);
		}
	}
	
	public void setColorB(float b) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 5, b);
		}
	}
	
	/**
	 * Vertices 0 and 3 get x0 and vertices 1 and 2 get x1; with setY's split, the corners run
	 * (x0,y0), (x1,y0), (x1,y1), (x0,y1).
	 */
	public void setX(float x0, float x1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 3) vertices.put(i * len, x0);
			else vertices.put(i * len, x1);
		}
	}
	
	public void setY(float y0, float y1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 1) vertices.put(i * len + 1, y0);
			else vertices.put(i * len + 1, y1);
		}
	}
	
	public void setZ(float z0, float z1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 1) vertices.put(i * len + 2, z0);
			else vertices.put(i * len + 2, z1);
		}
	}
	
	/**
	 * u follows the same split as x, u1 on vertices 0 and 3 and u2 on 1 and 2, at float 7 with
	 * color or float 3 without.
	 */
	public void setTextureX(float u1, float u2) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (hasColor) {
				if (i == 0 || i == 3) vertices.put(i * len + 7, u1);
				else vertices.put(i * len + 7, u2);
			}
			else {
				if (i == 0 || i == 3) vertices.put(i * len + 3, u1);
				else vertices.put(i * len + 3, u2);
			}
		}
	}
	
	/**
	 * v1 goes on vertices 2 and 3, the y1 edge, and v2 on vertices 0 and 1, so v runs opposite to
	 * y across the quad.
	 */
	public void setTextureY(float v1, float v2) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (hasColor) {
				if (i == 2 || i == 3) vertices.put(i * len + 8, v1);
				else vertices.put(i * len + 8, v2);
			}
			else {
				if (i == 2 || i == 3) vertices.put(i * len + 4, v1);
				else vertices.put(i * len + 4, v2);
			}
		}
	}
	
	public void setTextureRegion(TextureRegion textureRegion) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
		+ (hasNormals ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (hasColor) {
				if (i == 2 || i == 3) vertices.put(i * len + 8, textureRegion.v1);
				else vertices.put(i * len + 8, textureRegion.v2);
				if (i == 0 || i == 3) vertices.put(i * len + 7, textureRegion.u1);
				else vertices.put(i * len + 7, textureRegion.u2);
			}
			else {
				if (i == 2 || i == 3) vertices.put(i * len + 4, textureRegion.v1);
				else vertices.put(i * len + 4, textureRegion.v2);
				if (i == 0 || i == 3) vertices.put(i * len + 3, textureRegion.u1);
				else vertices.put(i * len + 3, textureRegion.u2);
			}
		}
	}
	
	/**
	 * Moves the quad's corners in x and y only, leaving z, color and texture coordinates as they
	 * were.
	 */
	public void setScreenRegion(ScreenRegion screenRegion) {
		setX(screenRegion.x0, screenRegion.x1);
		setY(screenRegion.y0, screenRegion.y1);
	}
	
	public void setScreenRegion(float x0, float x1, float y0, float y1) {
		setX(x0, x1);
		setY(y0, y1);
	}
}
