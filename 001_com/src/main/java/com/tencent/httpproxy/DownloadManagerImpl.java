/*
 * Implements DownloadApi on top of the shared facade singleton. It triggers proxy initialization
 * on construction and reports the native version only when the native library has loaded.
 */
package com.tencent.httpproxy;

import com.tencent.httpproxy.api.DownloadApi;
import com.tencent.httpproxy.utils.Logger;
import com.tencent.p2pproxy.DownloadFacade;

public class DownloadManagerImpl implements DownloadApi {
    
    private DownloadFacadeInterface facade = null;
    
    public DownloadManagerImpl(){
        // If the load fails, facade stays null and getCurrentVersion returns null without touching
        // native code.
        if(!DownloadProxyManager.isLoadSuccess()){
            Logger.log("DownloadManagerImpl.java", 0, 6, "downloadProxy", "so load failed");
            return;
        }
        
        this.facade = DownloadFacade.instance();
        
        if(!DownloadProxyManager.isInitialized()){
            DownloadProxyManager.initDownloadProxy();
        }
        
    }
    
    
    @Override
    public String getCurrentVersion() {
        String version = null;
        if(facade != null){
            // Throwable is caught because a missing native method surfaces as an Error, not an
            // Exception; version then stays null.
            try {
                version = facade.getVersion();
            } catch (Throwable e) {
                e.printStackTrace();
                Logger.log("DownloadManagerImpl.java", 0, 6, "downloadProxy", "getCurrentVersion native method not found");
            }
        }
        return version;
    }

}
