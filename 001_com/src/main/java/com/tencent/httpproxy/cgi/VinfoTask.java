/*
 * Picks the CGI hosts from ReportManager's settings and sends the request's parameters and cookie
 * through CgiClient.get. It ends by calling DownloadFacade.setVInfoXml whether or not the call
 * succeeded.
 */
package com.tencent.httpproxy.cgi;

import com.tencent.p2pproxy.DownloadFacade;

/**
 * Fetches a video's vinfo in the background and hands the answer to the native proxy; a failure
 * is recorded under the request id for DownloadFacade.getErrcode.
 */
public class VinfoTask implements Runnable {

    private final int playType;
    private final VinfoRequest request;

    public VinfoTask(int playType, VinfoRequest request) {
        this.playType = playType;
        this.request = request;
    }

    /**
     * Each call starts its own thread, so calling execute twice sends the request twice.
     */
    public void execute() {
        new Thread(this, "VinfoTask").start();
    }

    @Override
    public void run() {
        ReportManager config = ReportManager.getInstance();
        String[] hosts;
        // With login fields and an open host set, only that host is used; otherwise the list is
        // the main host, then the getVinfoCgiHostBk host.
        if (request.auth != null && config.getOpenVinfoCgiHost() != null) {
            hosts = new String[]{config.getOpenVinfoCgiHost()};
        } else {
            hosts = new String[]{config.getVinfoCgiHost(), config.getVinfoCgiHostBk()};
        }
        CgiClient.Result result = CgiClient.get(hosts, request.params, request.serverConfig);
        if (result.errorCode != 0) {
            CgiManager.getInstance().getErrorCache().addError(request.requestId, result.errorCode);
            DownloadFacade.instance().setErrcode(request.requestId, result.errorCode);
        }
        // A missing body is sent as "", and the error code goes along with it, 0 when no failure
        // was recorded.
        DownloadFacade.setVInfoXml(request.vid, result.body == null ? "" : result.body, result.errorCode);
    }
}
