/*
 * Fetches a patch in two downloads. The first response, once decoded, is read as text giving the
 * patch URL. The second response is decoded, and its MD5 hex digest is compared case-insensitively
 * with the expected value. The patch is written to the path from AdPatchManager only when they
 * match, and any failure deletes whatever file sits at that path.
 */
package com.tencent.ads.service;

import com.tencent.ads.utility.ByteDecoder;
import com.tencent.ads.utility.Utils;
import com.tencent.tads.main.AdPatchManager;
import com.tencent.tads.main.SLog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class PatchDownloader {

	/**
	 * Returns true only when both downloads, the digest match, the write and every close succeed.
	 * A null md5 throws inside the try and is caught, so the result is false.
	 */
	public static boolean downloadPatch(String infoUrl, String md5) {
		String filePath = AdPatchManager.getInstance(Utils.CONTEXT).getNewPatchFilePath();

		BufferedOutputStream os = null;
		FileOutputStream fos = null;
		boolean isSuccessful = false;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			// openConnection2 may return null, and the call below then throws and lands in the
			// catch with a false result.
			conn = openConnection2(infoUrl);
			is = conn.getInputStream();
			byte[] buffer = readDecodedBytes(is);
			conn.disconnect();

			if (buffer != null) {
				// The decoded bytes are turned into the URL string with the platform default
				// charset.
				String patchUrl = new String(buffer);
				SLog.d("patchUrl:" + patchUrl);

				conn = openConnection2(patchUrl);
				is = conn.getInputStream();
				byte[] patchBuffer = readDecodedBytes(is);

				MessageDigest messagedigest = MessageDigest.getInstance("MD5");
				messagedigest.update(patchBuffer);
				final String tempMd5 = Utils.toHexString(messagedigest.digest(), "");
				SLog.d("tempMd5:" + tempMd5);

				if (!md5.equalsIgnoreCase(tempMd5)) {
					SLog.d("md5 not match");
				} else {
					SLog.d("md5 ok");

					fos = new FileOutputStream(filePath);
					os = new BufferedOutputStream(fos);
					os.write(patchBuffer);
					os.flush();
					isSuccessful = true;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (os != null) {
					os.close();
				}
				if (conn != null) {
					conn.disconnect();
				}
			} catch (Throwable th) {
				// A failure while closing also counts as failure, which triggers the file deletion
				// below.
				isSuccessful = false;
				th.printStackTrace();
			}
		}

		// A failed or rejected download must not leave a partial patch behind
		if (!isSuccessful) {
			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
		}
		return isSuccessful;
	}

	/**
	 * Sets up a GET with 30-second connect and read timeouts, and returns null if building or
	 * opening the URL throws.
	 */
	private static HttpURLConnection openConnection2(String patchUrl) {
		HttpURLConnection conn = null;
		try {
			URL mURL = new URL(patchUrl);
			conn = (HttpURLConnection) mURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
		} catch (Throwable th) {

		}
		return conn;
	}

	/**
	 * Reads the whole stream into memory and closes it, then decodes it in two stages. Returns
	 * null on an IOException, which downloadPatch treats as having no URL.
	 */
	private static byte[] readDecodedBytes(InputStream is) {
		ByteArrayOutputStream os = new ByteArrayOutputStream(1000);

		byte[] buffer = new byte[1000];
		int hasRead = 0;

		byte[] decodedBuffer = null;
		try {
			// Copies in 1000-byte chunks until read signals end of stream with -1.
			while ((hasRead = is.read(buffer)) != -1) {
				os.write(buffer, 0, hasRead);
			}
			buffer = os.toByteArray();
			is.close();
			os.close();
			byte[] rawBuffer = ByteDecoder.decode(buffer);
			// The first decoded byte is skipped
			decodedBuffer = new byte[rawBuffer.length - 1];
			System.arraycopy(rawBuffer, 1, decodedBuffer, 0, rawBuffer.length - 1);
			decodedBuffer = ByteDecoder.decodeContent(decodedBuffer);
			SLog.d("decodeFile OK");
		} catch (IOException e) {
			SLog.d("decodeFile FAILED");
		}

		return decodedBuffer;
	}
}
