package gl;

import oops.framework.impl.GLGraphics;

/**
 * Collects textured quads, 16 floats a sprite (x, y, u, v at each corner), to draw them with one
 * call. Its owner binds the texture and flushes vertices.
 */
public class SpriteBatcher {
    public final float[] verticesBuffer;
    public int bufferIndex;
    public final VertexArray vertices;
    public int numSprites;

    public SpriteBatcher(GLGraphics glGraphics, int maxSprites) {
        // Four vertices of four floats per sprite: 100 sprites take 1600 floats.
        this.verticesBuffer = new float[maxSprites * 4 * 4];
        // The indices never change, so only the vertices are replaced between batches.
        this.vertices = new VertexArray(glGraphics, maxSprites * 4, maxSprites * 6, true);
        short[] indices = new short[maxSprites * 6];
        // Quad k uses vertices 4k to 4k+3 as the triangles (0, 1, 2) and (2, 3, 0), in
        // drawSprite's corner order.
        for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
            indices[i] = (short) j;
            indices[i + 1] = (short) (j + 1);
            indices[i + 2] = (short) (j + 2);
            indices[i + 3] = (short) (j + 2);
            indices[i + 4] = (short) (j + 3);
            indices[i + 5] = (short) j;
        }
        vertices.setIndices(indices);
    }

    /**
     * Writes one sprite centred on x, y: lower-left, lower-right, upper-right, upper-left.
     */
    public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
        float x1 = x - width / 2;
        float y1 = y - height / 2;
        float x2 = x + width / 2;
        float y2 = y + height / 2;
        // The lower corners take v2 and the upper ones v1, so a region whose y counts from the
        // image's top shows upright.
        float[] corners = {x1, y1, region.u1, region.v2, x2, y1, region.u2, region.v2,
                x2, y2, region.u2, region.v1, x1, y2, region.u1, region.v1};
        // At most maxSprites sprites fit; one more runs past the end of verticesBuffer.
        System.arraycopy(corners, 0, verticesBuffer, bufferIndex, corners.length);
        // bufferIndex counts floats, 16 a sprite, while numSprites counts sprites; nothing here
        // resets either.
        bufferIndex += corners.length;
        numSprites++;
    }
}
