package com.tencent.av.opengl.texture;

/**
 * Stands in for the video engine's YUV texture of a GLVideoView: frames are drawn into it and
 * flushed; nothing is painted.
 */
public class YuvTexture {

    /** Draws a frame into this texture. */
    public void draw(byte[] frame, int width, int height, int angle) {
    }

    /** Clears what was drawn. */
    public void flush() {
    }
}
