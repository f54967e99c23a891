/*
 * One hook that takes a source and a target file path and returns a boolean.
 */
package com.tencent.qqmusicsdk.network.downloader.handler;

/**
 * Filehandler
 */
public interface FileHandler {
    boolean handleFile(String orginalFile, String targetFile);
}
