package gl;

import oops.framework.impl.GLGraphics;

/**
 * A texture loaded into GL: its id and its size in pixels.
 */
public class GLTexture {
    public GLGraphics glGraphics;
    public int textureId;
    /**
     * TextureRegion divides by these, so they must be set before any region of the texture is
     * made.
     */
    public int width;
    public int height;
}
