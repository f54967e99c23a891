/*
 * Callback contract to add album data with a boolean result, and delete by path.
 */
package com.tencent.qqconnect.tv.callback;

public interface OnAlbumDataChangeListener {
    boolean addAlbumData(String data);

    void delAlbumData(String path);
}
