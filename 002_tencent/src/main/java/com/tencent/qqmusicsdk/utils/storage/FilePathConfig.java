package com.tencent.qqmusicsdk.utils.storage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Directory layout of the SDK's files: the main directory under each storage volume, and the
 * sub-directory (under it) of each file type index.
 */
public final class FilePathConfig {

    public static String MainDirPath = "qqmusicsdk";

    public static String[] PATHS = new String[31];

    public static boolean[] BIGDATA = new boolean[31];

    /**
     * Indexes whose directory is created on demand and checked for writability.
     */
    public static final Set<Integer> NEED_CHANGE_PATH_DIR = new HashSet<Integer>(Arrays.asList(6, 8, 23, 26, 27, 30));

    static {
        Arrays.fill(PATHS, "misc/");
        PATHS[6] = "config/";
        PATHS[8] = "oltmp/";
        PATHS[23] = "song/";
        PATHS[26] = "cache/";
        PATHS[27] = "firstpiece/";
        PATHS[30] = "decrypt/";
        BIGDATA[8] = true;
        BIGDATA[23] = true;
        BIGDATA[26] = true;
        BIGDATA[27] = true;
        BIGDATA[30] = true;
    }
}
