package com.tencent.tads.main;

/**
 * Loads the stream ads of one channel.
 */
public interface IChannelAdLoader {
    String getChannel();
}
