/*
 * A plain holder for one file transfer's details, with no parceling and no behavior beyond
 * toString.
 */
package com.tencent.device.info;

/**
 * A file sent, received, uploaded or downloaded through the device SDK.
 */
public class TXFileTransferInfo {
    public long id;
    public long sender;
    public String business_name;
    public String file_path;
    public long file_size;
    public byte[] file_key;
    public int file_type;

    @Override
    public String toString() {
        // The key bytes are shown as text in the platform charset, and a null key prints as null.
        return "TXFileTransferInfo{id=" + id + ", sender=" + sender + ", business_name='" + business_name
                + "', file_path='" + file_path + "', file_size=" + file_size + ", file_key="
                + (file_key == null ? null : new String(file_key)) + ", file_type=" + file_type + '}';
    }
}
