/*
 * Turns each finished module update into a plugin upgrade report: the module name, version, result
 * code and the SDK's upgrade qua are packed into Properties and handed to the SDK singleton.
 */
package com.tencent.ktsdk.main.plugupdate;

import com.tencent.ktsdk.main.TvTencentSdk;
import com.tencent.moduleupdate.UpdateLibHelper;

import java.util.Properties;

/**
 * Reports each module update of the update library as a plugin upgrade event.
 */
public class ModuleUpdateListenerImpl implements UpdateLibHelper.ModuleUpdateListener {
    @Override
    public void onModuleUpdateFinished(String moduleName, String version, int code) {
        Properties properties = new Properties();
        properties.setProperty("module", moduleName);
        // String.valueOf turns a null version into "null"; Properties, being a Hashtable, rejects
        // null values.
        properties.setProperty("version", String.valueOf(version));
        properties.setProperty("code", String.valueOf(code));
        properties.setProperty("qua", TvTencentSdk.getmInstance().getPluginUpgradeQua());
        TvTencentSdk.getmInstance().reportPluginUpgrade(properties);
    }
}
