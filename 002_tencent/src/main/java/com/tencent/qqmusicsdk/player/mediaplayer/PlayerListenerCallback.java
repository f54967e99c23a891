package com.tencent.qqmusicsdk.player.mediaplayer;

/**
 * Play controller implements the callback through calback to call player
 * Settings Interface callback
 */
public interface PlayerListenerCallback {

    /**
     * 设置播放器中播放中状态
     *
     * @param player 播放器实例
     */
    public void startedListener(BaseMediaPlayer player);

    /**
     * 设置错误的监听器
     *
     * @param player    播放器实例
     * @param what     错误发生的类型
     * @param extra 错误的补充信息
     */
    public void errorListener(BaseMediaPlayer player, int what, int extra);

    /**
     * 设置播放结束的监听器
     *
     * @param player 播放器实例
     */
    public void completionListener(BaseMediaPlayer player);

    /**
     * 设置准备的监听器
     *
     * @param player 播放器实例
     */
    public void preparedListener(BaseMediaPlayer player);

    /**
     * 设置buffer更新的监听器
     *
     * @param percent buffer的百分比
     */
    public void bufferingUpdateListener(BaseMediaPlayer player, int percent);

    /**
     * 设置seek操作完的监听器
     *
     * @param player 播放器实例
     */
    public void seekCompleteListener(BaseMediaPlayer player);
}
