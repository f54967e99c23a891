/*
 * Estimates an AMR recording's length in whole seconds by walking its frames from byte offset 6,
 * using each frame's header byte to find where the next one starts.
 */
package com.tencent.qqconnect.tv.view.record;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 计算amr录音文件的时长
 */
public class CalAmrDuration {

    public static int getAmrDuration(File file) {
        long duration = -1;
        // Indexed by bits 3 to 6 of a frame's header byte; the 0x0F mask keeps the index within
        // the 16 entries.
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0,
                0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            long length = file.length();//文件的长度
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;

            /////////////////////////////////////////////////////
            byte[] datas = new byte[1];//初始数据值
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // A failed read means pos has reached the file length; the -1 start value is
                    // replaced by (length - 6) / 650 before the frame time is added.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            /////////////////////////////////////////////////////

            duration += frameCount * 20;//帧数*20
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Division truncates and 1 is added, so 150 frames give 2999 / 1000 + 1 = 3, and an empty
        // or unreadable file gives 1.
        int ret = (int) (duration / 1000 + 1);
        return ret;
    }
}
