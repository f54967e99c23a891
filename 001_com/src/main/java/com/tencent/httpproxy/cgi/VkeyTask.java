/*
 * Works like the vinfo task, except that host choice also looks at fileKind, and the play type
 * given to the constructor is passed to DownloadFacade.setVKeyXml along with the answer.
 */
package com.tencent.httpproxy.cgi;

import com.tencent.p2pproxy.DownloadFacade;

/**
 * Fetches a vkey (vbkey for fileKind 0) in the background and hands the answer to the native
 * proxy; a failure is recorded under the request id for DownloadFacade.getErrcode.
 */
public class VkeyTask implements Runnable {

    private final int playType;
    private final VkeyRequest request;

    public VkeyTask(int playType, VkeyRequest request) {
        this.playType = playType;
        this.request = request;
    }

    public void execute() {
        new Thread(this, "VkeyTask").start();
    }

    @Override
    public void run() {
        ReportManager config = ReportManager.getInstance();
        String[] hosts;
        // The checks run in this order: login fields with an open host set win; next, fileKind 0
        // with a bkey host set uses the bkey pair; otherwise the vkey pair is used. Example:
        // fileKind 0 with no auth and a null bkey host gives the vkey pair.
        if (request.auth != null && config.getOpenVkeyCgiHost() != null) {
            hosts = new String[]{config.getOpenVkeyCgiHost()};
        } else if (request.fileKind == 0 && config.getBkeyCgiHost() != null) {
            hosts = new String[]{config.getBkeyCgiHost(), config.getBkeyCgiHostBk()};
        } else {
            hosts = new String[]{config.getVkeyCgiHost(), config.getVkeyCgiHostBk()};
        }
        CgiClient.Result result = CgiClient.get(hosts, request.params, request.serverConfig);
        if (result.errorCode != 0) {
            CgiManager.getInstance().getErrorCache().addError(request.requestId, result.errorCode);
            DownloadFacade.instance().setErrcode(request.requestId, result.errorCode);
        }
        // A missing body is sent as "", together with playType and the error code.
        DownloadFacade.setVKeyXml(request.vid, result.body == null ? "" : result.body, playType, result.errorCode);
    }
}
