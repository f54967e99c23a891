package com.tencent.ktsdk.rotate.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The definitions the carousel offers, best first, with their display names. A new map on each
 * call, since callers overwrite names with the stream's own.
 */
public class DefinitionCfgMng {
    public static Map<String, String> getDefinitionMap(Context context) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("uhd", "4K");
        map.put("fhd", "1080P");
        map.put("shd", "720P");
        map.put("hd", "480P");
        map.put("sd", "270P");
        map.put("mp4", "MP4");
        return map;
    }
}
