/*
 * Holds 2D vertex data in native-order direct buffers that GL10 client arrays read from, with
 * texture coordinates interleaved after each position when asked for, and an optional index list.
 * Callers fill it with setVertices and setIndices, then call bind, draw and unbind in that order
 * on the thread that owns glGraphics.gl.
 */
package gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import oops.framework.impl.GLGraphics;

/**
 * 2D vertices, with texture coordinates when asked for, and optional indices, in direct buffers
 * that GL draws from.
 */
public class VertexArray {
    final GLGraphics glGraphics;
    final boolean hasTexCoords;
    final int vertexSize;
    final FloatBuffer vertices;
    final ShortBuffer indices;

    public VertexArray(GLGraphics glGraphics, int maxVertices, int maxIndices, boolean hasTexCoords) {
        this.glGraphics = glGraphics;
        this.hasTexCoords = hasTexCoords;
        // Stride in bytes: two position floats, plus two texture floats when present, at four
        // bytes each, so 16 with texture coordinates and 8 without.
        this.vertexSize = (2 + (hasTexCoords ? 2 : 0)) * 4;
        vertices = ByteBuffer.allocateDirect(maxVertices * vertexSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // With maxIndices of zero there is no index buffer, so draw falls back to glDrawArrays and
        // setIndices must not be called.
        indices = maxIndices > 0 ? ByteBuffer.allocateDirect(maxIndices * 2).order(ByteOrder.nativeOrder()).asShortBuffer() : null;
    }

    public void setVertices(float[] vertices, int count) {
        this.vertices.clear();
        // count is in floats, not vertices: one textured sprite of four corners takes 16.
        this.vertices.put(vertices, 0, count);
        this.vertices.flip();
    }

    public void setIndices(short[] indices) {
        this.indices.clear();
        this.indices.put(indices);
        this.indices.flip();
    }

    public void bind() {
        GL10 gl = glGraphics.gl;
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        vertices.position(0);
        gl.glVertexPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
        if (hasTexCoords) {
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // GL reads the buffer from its current position, so moving to float 2 starts the
            // tex-coord pointer at the first u; this is also why position goes back to 0 before
            // the vertex pointer.
            vertices.position(2);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, vertexSize, vertices);
        }
    }

    public void draw(int primitiveType, int count) {
        GL10 gl = glGraphics.gl;
        if (indices != null) {
            indices.position(0);
            // Here count is in indices, six a quad as SpriteBatcher builds them.
            gl.glDrawElements(primitiveType, count, GL10.GL_UNSIGNED_SHORT, indices);
        } else {
            gl.glDrawArrays(primitiveType, 0, count);
        }
    }

    public void unbind() {
        GL10 gl = glGraphics.gl;
        if (hasTexCoords) {
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        }
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }
}
