package com.tencent.httpproxy.record;

/** The record type DownloadFacadeInterface.getRecord returns. */
public class PlayRecord extends com.tencent.httpproxy.api.PlayRecord {
}
