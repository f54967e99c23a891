/*
 * Lazily created singleton whose only other member, the static getVersion, forwards to the class
 * of the same name in another package.
 */
package com.tencent.httpproxy;

public class CKeyFacade {
    
    private static CKeyFacade instance = null;

    private CKeyFacade() {
    }
    
    public synchronized static CKeyFacade instance() {
        if (null == instance) {
            instance = new CKeyFacade();
        }
        return instance;
    }
    
    public static String getVersion(){
        return com.tencent.qqlive.ck.CKeyFacade.getVersion();
    }
}
