package com.tencent.qqmusicsdk.soundeffect.protocol;

import android.content.Context;

/**
 * Failure codes differ: init returns -1, while the setters return any non-zero value. process may
 * return the input array itself or null.
 */
public interface SoundEffectInterface {

	/**
	 * 初始化音效模块，需要解压资源文件，初始化对象等操作
	 * @param context
	 * @return -1:失败 0:成功
	 */
	public int init(Context context);
	
	/**
	 * 音效处理
	 * @param data 输入音频数据
	 * @param offset 输入音频数据的偏移
	 * @param len 输入音频数据长度
	 * @return  音效处理后的数据
	 */
	public short[] process(short[] data, int offset, int len);
	
	/**
	 * 反初始化：释放资源，释放对象等
	 */
	public void deinit();
	
	/**
	 * 设定音效指定音效功能的默认程度
	 * @param effectType 音效功能类型
	 * @return  0:设定成功  other:设定失败
	 */
	public int setSoundEffect(int effectType);
	
	/**
	 * 设定音效指定音效功能的程度
	 * @param effectType 音效功能类型
	 * @param intensity 音效功能的程度,effectType为studio时默认是1.5，最大为2.0
	 * @return 0:设定成功  other:设定失败
	 */
	public int setSoundEffectIntensity(int effectType, float intensity);
}
