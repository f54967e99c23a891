package com.tencent.ktsdk.host;

import com.tencent.ktsdk.common.log.TVCommonLog;

import org.robolectric.annotation.Implements;

/**
 * Stands in for loading the native pilog library (libpilog) that TVCommonLog loads: a shadowed
 * class is instrumented, so its System.loadLibrary succeeds and the log goes to pilog's Java side
 * (stubs/java/vspi).
 */
@Implements(TVCommonLog.class)
public class ShadowTVCommonLog {
}
