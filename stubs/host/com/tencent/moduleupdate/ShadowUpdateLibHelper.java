package com.tencent.moduleupdate;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for the native libraries the module updater loads: on the host each is a shadow, so
 * loading succeeds for exactly the libraries that have one.
 */
@Implements(UpdateLibHelper.class)
public class ShadowUpdateLibHelper {

    /** libp2pproxy.so: ShadowDownloadFacade. */
    private static final Set<String> HOST_LIBRARIES = new HashSet<String>(Arrays.asList("libp2pproxy.so"));

    @Implementation
    protected boolean LoadLibrary(String module, String soName) {
        return HOST_LIBRARIES.contains(soName);
    }
}
