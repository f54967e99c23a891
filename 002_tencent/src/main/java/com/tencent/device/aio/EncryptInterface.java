/*
 * Pluggable string cipher with an untyped key; both directions may throw.
 */
package com.tencent.device.aio;

public interface EncryptInterface {
	public String encrypt(String data, Object key) throws Exception;

	public String decrypt(String data, Object key) throws Exception;
}
