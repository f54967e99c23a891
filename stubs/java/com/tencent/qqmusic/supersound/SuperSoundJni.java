/*
 * Calls must run in order: supersound_init, then supersound_set_datamodel with four existing
 * files, then supersound_create_inst, whose handles count up from 1 and are never reused; -1 and
 * -2 mark failures, and supersound_uninit drops every handle and both flags.
 */
package com.tencent.qqmusic.supersound;

import java.io.File;
import java.util.HashMap;

/**
 * Stands in for the native sound-effect library (not available). It keeps the library's state
 * (initialised, data model files set, instances with their sample format and effect intensities)
 * and answers from it; processing passes the samples through unchanged.
 */
public class SuperSoundJni {

    private static class Inst {
        final int sampleRate;
        final int channels;
        final HashMap<Integer, Float> intensities = new HashMap<Integer, Float>();

        Inst(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }
    }

    private static boolean sInit = false;
    private static boolean sDataModelSet = false;
    private static long sNextInst = 1;
    private static final HashMap<Long, Inst> sInsts = new HashMap<Long, Inst>();

    public static synchronized int supersound_init() {
        sInit = true;
        return 0;
    }

    public static synchronized int supersound_set_datamodel(String ll, String lr, String rl, String rr) {
        if (!sInit) {
            return -1;
        }
        for (String path : new String[]{ll, lr, rl, rr}) {
            if (path == null || !new File(path).isFile()) {
                return -2;
            }
        }
        sDataModelSet = true;
        return 0;
    }

    public static synchronized long supersound_create_inst(int sampleRate, int channels) {
        if (!sInit || !sDataModelSet || sampleRate <= 0 || channels <= 0) {
            return -1;
        }
        long inst = sNextInst++;
        sInsts.put(inst, new Inst(sampleRate, channels));
        return inst;
    }

    public static synchronized void supersound_destory_inst(long inst) {
        sInsts.remove(inst);
    }

    public static synchronized void supersound_uninit() {
        sInsts.clear();
        sDataModelSet = false;
        sInit = false;
    }

    public static synchronized int supersound_set_intensity(long inst, int effectType, float intensity) {
        Inst i = sInsts.get(inst);
        if (i == null) {
            return -1;
        }
        i.intensities.put(effectType, intensity);
        return 0;
    }

    public static synchronized int supersound_process(long inst, short[] data, int offset, int len) {
        Inst i = sInsts.get(inst);
        if (i == null || data == null || offset < 0 || len < 0 || offset + len > data.length
                || len % i.channels != 0) {
            return -1;
        }
        return 0;
    }
}
