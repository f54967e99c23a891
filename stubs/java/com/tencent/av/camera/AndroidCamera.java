package com.tencent.av.camera;

/**
 * Stands in for the video engine's camera base: the preview size and format shared by every
 * camera of the engine (format 17 is NV21).
 */
public class AndroidCamera {

    public static int PREVIEW_WIDTH = 640;
    public static int PREVIEW_HEIGHT = 480;
    public static int PREVIEW_FORMAT = 17;
}
