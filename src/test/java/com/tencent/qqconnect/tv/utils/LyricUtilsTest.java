package com.tencent.qqconnect.tv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LyricUtilsTest {

    @Test
    public void lyricXmlGivesAlbumAndTimedLinesInOrder() {
        String xml = "<?xml version=\"1.0\" encoding=\"GB2312\" ?><lyric><![CDATA[[ti:歌名]\n"
                + "[al:专辑]\n[offset:500]\n[00:12.30]second\n[00:01.5][01:02.05]first and chorus\n"
                + "no time tag\n]]></lyric>";
        LyricUtils.LyricInfo info = LyricUtils.getLyricInfo(xml);
        assertEquals("专辑", info.album);
        assertEquals(3, info.lines.size());
        assertEquals(1000, info.lines.get(0).start);
        assertEquals("first and chorus", info.lines.get(0).content);
        assertEquals(11800, info.lines.get(1).start);
        assertEquals("second", info.lines.get(1).content);
        assertEquals(61550, info.lines.get(2).start);
    }
}
