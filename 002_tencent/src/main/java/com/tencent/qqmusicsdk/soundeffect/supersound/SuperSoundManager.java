/*
 * Wraps the native SuperSound library behind SoundEffectInterface. The calls must come in order:
 * init starts the native library, unpacks SuperSoundRes.zip from assets into a private app
 * directory, and passes four data file paths to the native model. createInst then creates the
 * instance held in mSSInst. The effect setters and process depend on that instance and fall back
 * to -1 or unchanged data while mSSInst is -1. deinit destroys the instance and shuts the library
 * down, and getDefault returns a single shared manager.
 */
package com.tencent.qqmusicsdk.soundeffect.supersound;

import android.content.Context;

import com.tencent.qqmusic.supersound.SuperSoundJni;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.soundeffect.protocol.SoundEffectInterface;
import com.tencent.qqmusicsdk.utils.Util4File;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SuperSoundManager implements SoundEffectInterface {
	public static String TAG = "SuperSoundManager";
	/**
	 * volatile makes the double-checked locking in getDefault publish a fully built instance.
	 */
	private static volatile SuperSoundManager sInstance;
	private static String RES_NAME = "SuperSoundRes";
	private static String RES_LL = "ll.data";
	private static String RES_LR = "lr.data";
	private static String RES_RL = "rl.data";
	private static String RES_RR = "rr.data";
	
	/**
	 * -1 means no native instance; every effect method and deinit compare against it.
	 */
	private long mSSInst = -1;
	
	public static SuperSoundManager getDefault() {
		if (sInstance != null) {
			return sInstance;
		} else {
			synchronized (SuperSoundManager.class) {
				if (sInstance != null) {
					return sInstance;
				}
				sInstance = new SuperSoundManager();
			}
		}
		return sInstance;
	}
	
	@Override
	public int init(Context context) {
		SDKLog.d(TAG, "init");
		// A negative native result stops init before any file work.
		int ret = SuperSoundJni.supersound_init();
		if(ret < 0) {
			return -1;
		}

		// The resources are unpacked before the model is loaded; unZipRes skips this when the
		// directory already holds more than four entries.
		if(!unZipRes(context))
			return -1;

		String resDir = context.getDir(RES_NAME, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;
		
		String tmpStr = resDir + RES_LL;
		File file = new File(tmpStr);
		 
		// 文件是否存在、是否可读
		SDKLog.d(TAG, tmpStr  + " is exist " 
		 + Util4File.isExists(resDir + RES_LL)  + ", can read " + file.canRead());

		// The four paths go in the order ll, lr, rl, rr, and any nonzero result becomes -1; init
		// does not create the instance.
		ret = SuperSoundJni.supersound_set_datamodel(resDir + RES_LL, resDir + RES_LR, resDir + RES_RL, resDir + RES_RR);
		if(ret != 0) {
			SDKLog.d(TAG, "supersound_set_datamodel ret = " + ret);
			return -1;
		}

		return 0;
	}

	public void createInst() {
		// Should follow a successful init; it stores whatever handle the native call returns.
		mSSInst = SuperSoundJni.supersound_create_inst(44100, 2);	
		SDKLog.d(TAG, "init mSSInst = " + mSSInst);
	}

	@Override
	public void deinit() {
		SDKLog.d(TAG, "deinit mSSInst = " + mSSInst);
		// The instance is destroyed only if one exists and is then reset, so a repeated deinit
		// skips the destroy call; uninit runs in both cases.
		if(mSSInst != -1) {
			SDKLog.d(TAG, "supersound_destory_inst");
			SuperSoundJni.supersound_destory_inst(mSSInst);
			mSSInst = -1;
		}
		
		SuperSoundJni.supersound_uninit();
	}

	@Override
	public int setSoundEffect(int effectType) {
		SDKLog.d(TAG, "setSoundEffect " + effectType);
		if(mSSInst == -1) {
			return -1;
		}

		float intensity = 0;
		int ret;
		// Types 1 to 4 pick their DEFAUT value, for example SUPERSOUND_BASS_TYPE (2) gives 1.5f;
		// any other type, including 0, is sent with intensity 0.
		switch(effectType) {
			case SuperSoundType.SuperSoundEffectType.SUPERSOUND_SURROUND_TYPE:
				intensity = SuperSoundType.SUPERSOUND_SURROUND_PARAM_DEFAUT;
				break;
			case SuperSoundType.SuperSoundEffectType.SUPERSOUND_BASS_TYPE:
				intensity = SuperSoundType.SUPERSOUND_BASS_PARAM_DEFAUT;
				break;
			case SuperSoundType.SuperSoundEffectType.SUPERSOUND_VOCAL_TYPE:
				intensity = SuperSoundType.SUPERSOUND_VOCAL_PARAM_DEFAUT;
				break;
			case SuperSoundType.SuperSoundEffectType.SUPERSOUND_STUDIO_TYPE:
				intensity = SuperSoundType.SUPERSOUND_STUDIO_PARAM_DEFAUT;
				break;
			default:
				break;
		}
		
		ret = SuperSoundJni.supersound_set_intensity(mSSInst, effectType, intensity);
		if(ret == 0) {
			return 0;
		}
		
		return -1;
	}

	@Override
	public int setSoundEffectIntensity(int effectType, float intensity) {
		if(mSSInst == -1)
			return -1;

		// The intensity is passed on without checking the MIN/MAX values in SuperSoundType.
		int ret = SuperSoundJni.supersound_set_intensity(mSSInst, effectType, intensity);
		if(ret == 0) {
			return 0;
		}
		return -1;
	}

	@Override
	public short[] process(short[] data, int offset, int len) {
		// With no instance the input is returned untouched; on native failure null is returned,
		// and on success the same array comes back, processed in place.
		if(mSSInst == -1)
			return data;

		int ret = SuperSoundJni.supersound_process(mSSInst, data, offset, len);
		if(ret != 0)
			return null;
		return data;
	}
	
	private boolean unZipRes(Context context) {
		SDKLog.d(TAG, "unZipRes");
		boolean ret = false;

		File resFile = null;
		ZipInputStream zipIn = null;
		try {
			String resName = RES_NAME + ".zip";
			String resDir = context.getDir(RES_NAME, Context.MODE_PRIVATE).getAbsolutePath() + File.separator;

			resFile = new File(resDir);
			if(resFile.exists()) {
				// More than four entries counts as already unpacked; with four or fewer entries
				// the zip is copied and extracted again.
				if(resFile.listFiles().length > 4)
					return true;
			}

			if(!Util4File.copyAssetLib(resName, resName, resDir)) {
				return false;
			}

			File rarFile = new File(resDir + resName);

			byte[] buf = new byte[4096];
			zipIn = new ZipInputStream(new BufferedInputStream(new FileInputStream(rarFile)));

			FileOutputStream fOut = null;
			ZipEntry zipEntry;
			File file;
			File fDir;
			int readedBytes;
			// Entries are written relative to resDir, with parent directories created as needed.
			while((zipEntry = zipIn.getNextEntry()) != null) {
				SDKLog.d(TAG, "unZipRes " + zipEntry.getName());
				file = new File(resDir + zipEntry.getName());
				if(zipEntry.isDirectory()) {
					file.mkdirs();
				}
				else {
					fDir = file.getParentFile();
					if(!fDir.exists()) {
						fDir.mkdirs();
					}
					fOut = new FileOutputStream(file);
					try {
						// Copies in 4096-byte chunks; the finally block closes each output file
						// even if a write fails.
						while ((readedBytes = zipIn.read(buf)) > 0) {
							fOut.write(buf, 0, readedBytes);
						}
					} finally {
						fOut.close();
					}
				}
				zipIn.closeEntry();
			}

			ret = true;
		} catch (Exception e) {
			e.printStackTrace();
		}catch(Throwable e) {
			e.printStackTrace();
		} finally {
			if(zipIn != null) {
				try {
					zipIn.close();
				} catch (Exception e) {
				}
			}
		}

		// On any failure the whole resource directory is deleted, so a partial set cannot pass the
		// entry-count check on the next init.
		if(!ret &&  resFile != null && resFile.exists()) {
			deleteDir(resFile);
		}

		return ret;
	}

	/**
	 * Deletes depth first: children go before their parent, and listFiles returns null for plain
	 * files, which ends the recursion.
	 */
	private static void deleteDir(File dir) {
		File[] children = dir.listFiles();
		if(children != null) {
			for(File child : children) {
				deleteDir(child);
			}
		}
		dir.delete();
	}
}
