/*
 * Uses the same interleaved quad layout as the float version, but stores it in a native-order
 * direct IntBuffer whose ints carry raw float bit patterns, since every pointer call still tells
 * GL to read GL_FLOAT. Float input is converted with Float.floatToRawIntBits through a reusable
 * scratch array, and texture regions are converted the same way, while int input is copied
 * unchanged. bind points the position, color and texture arrays at their offsets, draw issues an
 * indexed or plain draw, and unbind disables the optional arrays.
 */
package zh.wang.android.GLlib.framework.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Vertices3Int {
	GL10 gl;
	final boolean hasColor;
	final boolean hasTexCoords;
	final boolean hasNormal;
	/**
	 * Bytes per vertex and the stride GL steps by; ints and floats are both four bytes, so the
	 * float layout carries over unchanged.
	 */
	final int vertexSize;
	final IntBuffer vertices;
	final ShortBuffer indices;

	/**
	 * Scratch array for the float-to-bits conversion, sized to the whole vertex buffer in ints so
	 * setVertices(float[]) can fill it from index 0 for any count that fits the buffer.
	 */
	final int[] tmpBuffer;

	public Vertices3Int(GL10 gl, int maxVertices, int maxIndices,
			boolean hasColor, boolean hasTexCoords, boolean hasNormal) {
		this.gl = gl;
		this.hasColor = hasColor;
		this.hasTexCoords = hasTexCoords;
		this.hasNormal = hasNormal;
		this.vertexSize = (3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0) + (hasNormal ? 3
				: 0)) * 4;

		tmpBuffer = new int[maxVertices * vertexSize / 4];

		ByteBuffer buffer = ByteBuffer.allocateDirect(maxVertices * vertexSize);
		buffer.order(ByteOrder.nativeOrder());
		vertices = buffer.asIntBuffer();

		if (maxIndices > 0) {
			buffer = ByteBuffer.allocateDirect(maxIndices * Short.SIZE / 8);
			buffer.order(ByteOrder.nativeOrder());
			indices = buffer.asShortBuffer();
		} else {
			indices = null;
		}
	}

	/**
	 * Copies four vertices' worth of ints from offset, len * 4 of them, whatever the array length.
	 */
	public void setVertices(int[] vertices, int offset) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = len * 4;
		this.vertices.clear();
		this.vertices.put(vertices, offset, count);
		this.vertices.flip();
	}

	/**
	 * Ints go in unchanged, so they must already be float bit patterns for GL to read the intended
	 * values.
	 */
	public void setVertices(int[] vertices, int offset, int count) {
		this.vertices.clear();
		this.vertices.put(vertices, offset, count);
		this.vertices.flip();
	}

	public void setVertices(float[] vertices, int offset, int count) {
		this.vertices.clear();

		// store the raw float bits in the int buffer
		int len = offset + count;
		// j counts from zero, so converted values land at the start of tmpBuffer; with offset 8
		// and count 36, source floats 8 to 43 become tmpBuffer 0 to 35.
		for (int i = offset, j = 0; i < len; i++, j++)
			tmpBuffer[j] = Float.floatToRawIntBits(vertices[i]);

		this.vertices.put(tmpBuffer, 0, count);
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
		// Each pointer call reads from the buffer's current position, which is moved to the
		// attribute's start: 0 for position, 3 for color, and 7 or 3 for texture coordinates.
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
	}

	/**
	 * With indices, offset is a position in the index buffer and numVertices counts indices;
	 * without them, offset is the first vertex passed to glDrawArrays.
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
	}

	/**
	 * count is vertexSize / len, always 4, so one value goes into float slot 6 of each of four
	 * vertices, stored as the int given.
	 */
	public void setAlpha(int alpha) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 6, alpha);
		}
	}

	public void setColorR(int r) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 3, r);
		}
	}

	public void setColorG(int g) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 4, g);
		}
	}

	public void setColorB(int b) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			vertices.put(i * len + 5, b);
		}
	}

	/**
	 * Same corner split as the float version: vertices 0 and 3 take x0, and vertices 1 and 2 take
	 * x1.
	 */
	public void setX(int x0, int x1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 3)
				vertices.put(i * len, x0);
			else
				vertices.put(i * len, x1);
		}
	}

	/**
	 * Vertices 0 and 1 take y0 and vertices 2 and 3 take y1, giving the corners (x0,y0), (x1,y0),
	 * (x1,y1), (x0,y1).
	 */
	public void setY(int y0, int y1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 1)
				vertices.put(i * len + 1, y0);
			else
				vertices.put(i * len + 1, y1);
		}
	}

	public void setZ(int z0, int z1) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 0 || i == 1)
				vertices.put(i * len + 2, z0);
			else
				vertices.put(i * len + 2, z1);
		}
	}

	public void setTextureX(int u1, int u2) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			// U and v are floats 7 and 8 after color, or 3 and 4 without it.
			if (i == 0 || i == 3)
				vertices.put(i * len + (hasColor ? 7 : 3), u1);
			else
				vertices.put(i * len + (hasColor ? 7 : 3), u2);
		}
	}

	/**
	 * v1 lands on vertices 2 and 3 and v2 on vertices 0 and 1, so v runs opposite to y.
	 */
	public void setTextureY(int v1, int v2) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			if (i == 2 || i == 3)
				vertices.put(i * len + (hasColor ? 8 : 4), v1);
			else
				vertices.put(i * len + (hasColor ? 8 : 4), v2);
		}
	}

	/**
	 * Unlike the int setters, converts each value before storing, writing both texture coordinates
	 * of all four vertices in one pass.
	 */
	public void setTextureRegion(TextureRegion textureRegion) {
		final int len = 3 + (hasColor ? 4 : 0) + (hasTexCoords ? 2 : 0)
				+ (hasNormal ? 3 : 0);
		final int count = vertexSize / len;
		for (int i = 0; i < count; i++) {
			// The region's floats go in as raw bits, which GL reads back as the same floats.
			if (i == 2 || i == 3)
				vertices.put(i * len + (hasColor ? 8 : 4), Float.floatToRawIntBits(textureRegion.v1));
			else
				vertices.put(i * len + (hasColor ? 8 : 4), Float.floatToRawIntBits(textureRegion.v2));
			if (i == 0 || i == 3)
				vertices.put(i * len + (hasColor ? 7 : 3), Float.floatToRawIntBits(textureRegion.u1));
			else
				vertices.put(i * len + (hasColor ? 7 : 3), Float.floatToRawIntBits(textureRegion.u2));
		}
	}
}
