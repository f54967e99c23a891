package com.tencent.qqmusicsdk.player.playermanager;

import com.tencent.mediaplayer.AudioInformation;
import com.tencent.qqmusicsdk.protocol.SongInfomation;

/**
 * Contract for a playback manager. The result codes from play and getPlayState are plain ints; no
 * constants for them are defined here. handleExit is where close-time reporting and temporary-file
 * cleanup belong.
 */
public abstract class PlayerManagerInterface
{
	
	/**
	 * 获取播放器状态
	 * 
	 * @return 播放器状态
	 */
	public abstract int getPlayState();
	
	/**
	 * 获取当前歌曲码率
	 * 
	 * @return 歌曲码率
	 */
	public abstract int getSongBitRate();
	
	/**
	 * 设置当前歌曲码率
	 * 
	 * @param iSongRate
	 *            歌曲码率
	 */
	public abstract void setSongBitRate(int iSongRate);
	
	/**
	 * 获取当前缓冲长度
	 * 
	 * @return
	 */
	public abstract long getBufferLen();
	
	/**
	 * 获取当前播放的时间
	 * 
	 * @return
	 */
	public abstract long getCurrTime();
	
	/**
	 * 获取当前歌曲的总时长
	 * 
	 * @return
	 */
	public abstract long getDuration();
	
	
	/**
	 * 获取播放会话ID
	 * 
	 * @return 播放会话ID
	 */
	public abstract int getSessionId();
	
	/**
	 * 预加载歌曲
	 * 
	 * @return 是否成功
	 */
	public abstract boolean preLoad(SongInfomation sInfo);
	
	/**
	 * 解析和播放歌曲
	 * 
	 * @param sInfo
	 *            歌曲信息
	 * @return 结果码
	 */
	public abstract int play(SongInfomation sInfo);
	
	/**
	 * 停止播放
	 */
	public abstract void stop(boolean stopDownload);
	
	/**
	 * 暂停播放
	 */
	public abstract void pause(boolean release);
	
	/**
	 * 恢复播放
	 */
	public abstract void resume(boolean start);
	
	/**
	 * 是否已下载完成
	 * 
	 * @return
	 */
	public abstract boolean isFinishDownload();
	
	/**
	 * 总流大小
	 * 
	 * @return
	 */
	public abstract long getTotalLen();
	
	
	/**
	 * 重新设置音量
	 * 
	 * @param volume
	 */
	public abstract void setVolume(float volume);
	
	
	/**
	 * 跳转到指定播放位置
	 * 
	 * @param seekToPositon
	 * @return
	 */
	public abstract long seek(int seekToPositon);
	
	/**
	 * 是否正在播放中
	 * 
	 * @return
	 */
	public abstract boolean isPlaying();
	
	/**
	 * 处理播放器Close,如果上报或者临时文件删除等动作在这个函数中处理
	 */
	public abstract void handleExit();
	
	public abstract AudioInformation getCurrentAudioInformation();
	
}
