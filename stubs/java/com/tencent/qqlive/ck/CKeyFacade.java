package com.tencent.qqlive.ck;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * Stands in for the ckey library of the player SDK: its version, and the local file behind a
 * URL the download proxy asks for ("" when there is none).
 */
public class CKeyFacade {

    private static final String VERSION = "1.0.0";

    public static String getVersion() {
        return VERSION;
    }

    public static String getfd(byte[] url) {
        if (url == null) {
            return "";
        }
        String path;
        try {
            path = new String(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
        if (path.startsWith("file://")) {
            path = path.substring("file://".length());
        }
        File file = new File(path);
        return file.isFile() ? file.getAbsolutePath() : "";
    }
}
