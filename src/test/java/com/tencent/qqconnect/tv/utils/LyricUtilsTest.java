package com.tencent.qqconnect.tv.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LyricUtilsTest {

    /** A line with several time tags (a chorus) is shown at each of them, in time order. */
    @Test
    public void aLineWithSeveralTimeTagsComesAtEachInTimeOrder() {
        LyricUtils.LyricInfo info = LyricUtils.getLyricInfo(
                "<lyric><![CDATA[[00:12.30]second\n[00:01.50][01:02.05]chorus\n]]></lyric>");
        assertEquals("[1500:chorus, 12300:second, 62050:chorus]", info.lines.toString());
    }
}
