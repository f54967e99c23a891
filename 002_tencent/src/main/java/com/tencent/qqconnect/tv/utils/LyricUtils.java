/*
 * Turns lyric text into a LyricInfo holding the album and timed lines sorted by start. The lyric
 * element is found and unwrapped first: from a CDATA section, or by unescaping XML entities. Then
 * each LRC line is read either as one or more leading time tags followed by text, or as an ID tag.
 * The offset found anywhere in the text is applied to every line only after all lines are read,
 * and the sort comes after that.
 */
package com.tencent.qqconnect.tv.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses a lyric file: an XML document whose &lt;lyric&gt; element holds LRC text (usually in
 * CDATA), or plain LRC text. "[al:...]" gives the album; each "[mm:ss.xx]" tag starts a line at
 * that time (several tags may share one text); "[offset:ms]" moves every line earlier by ms.
 */
public class LyricUtils {

    /**
     * Non-greedy and DOTALL, so only the first lyric element is taken even when its text spans
     * many lines.
     */
    private static final Pattern LYRIC_ELEMENT = Pattern.compile("<lyric[^>]*>(.*?)</lyric>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
    /**
     * The element's whole content, apart from surrounding whitespace, must be one CDATA section.
     * Otherwise the content is treated as escaped text.
     */
    private static final Pattern CDATA = Pattern.compile("^\\s*<!\\[CDATA\\[(.*)\\]\\]>\\s*$", Pattern.DOTALL);
    /**
     * Groups are minutes, seconds and an optional fraction after "." or ":". "[3:05]" matches with
     * no fraction.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
    /**
     * A letter-only key followed by any value that runs to a closing bracket at the end of the
     * line, e.g. "[al:Name]" or "[offset:500]".
     */
    private static final Pattern ID_TAG = Pattern.compile("^\\[([a-zA-Z]+):(.*)\\]\\s*$");

    public static class LyricInfo {
        public String album;
        public List<LineInfo> lines = new ArrayList<>();

        @Override
        public String toString() {
            return "LyricInfo{album='" + album + "', lines=" + lines + "}";
        }
    }

    public static class LineInfo {
        /** start time in ms */
        public int start;
        public String content;

        @Override
        public String toString() {
            return start + ":" + content;
        }
    }

    /**
     * Lines come sorted by start. Never null for a non-null text.
     */
    public static LyricInfo getLyricInfo(String xml) {
        LyricInfo info = new LyricInfo();
        // Null input gives an empty line list and a null album.
        if (xml == null) {
            return info;
        }
        // Without a lyric element, the whole input is read as plain LRC.
        String text = xml;
        Matcher element = LYRIC_ELEMENT.matcher(xml);
        if (element.find()) {
            text = element.group(1);
            Matcher cdata = CDATA.matcher(text);
            if (cdata.find()) {
                text = cdata.group(1);
            } else {
                text = unescape(text);
            }
        }
        // When several offset tags appear, the last valid one wins. A value that does not parse
        // leaves the previous one.
        int offset = 0;
        // Splits on CRLF, CR or LF, so files from any platform give the same lines.
        for (String raw : text.split("\r\n|\r|\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher time = TIME_TAG.matcher(line);
            List<Integer> starts = new ArrayList<>();
            int end = 0;
            // Only tags that follow each other from the start of the line count.
            // "[00:01.00][00:05.00]Hi" gives two lines with the same text, while a tag after the
            // text ends the scan.
            while (time.find() && time.start() == end) {
                // "[01:02.5]" gives 60000 + 2000 + 500 = 62500 ms.
                int ms = Integer.parseInt(time.group(1)) * 60000 + Integer.parseInt(time.group(2)) * 1000;
                String frac = time.group(3);
                if (frac != null) {
                    // hundredths or milliseconds: "5" and "50" are 500 ms, "05" is 50 ms
                    ms += Integer.parseInt((frac + "00").substring(0, 3));
                }
                starts.add(ms);
                end = time.end();
            }
            if (!starts.isEmpty()) {
                // The text after the last leading tag. It is empty for a tag-only line, which is
                // still kept as a blank timed line.
                String content = line.substring(end).trim();
                for (int start : starts) {
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.start = start;
                    lineInfo.content = content;
                    info.lines.add(lineInfo);
                }
                continue;
            }
            // Reached only for lines without leading time tags. Keys are compared in lower case,
            // and unknown keys are ignored.
            Matcher id = ID_TAG.matcher(line);
            if (id.find()) {
                String key = id.group(1).toLowerCase();
                String value = id.group(2).trim();
                if ("al".equals(key)) {
                    info.album = value;
                } else if ("offset".equals(key)) {
                    try {
                        offset = Integer.parseInt(value);
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        if (offset != 0) {
            for (LineInfo lineInfo : info.lines) {
                // A positive offset shifts lines earlier. With offset 500, 1200 becomes 700 and
                // 300 is clamped to 0.
                lineInfo.start = Math.max(0, lineInfo.start - offset);
            }
        }
        // Collections.sort is stable, so lines with equal starts keep their file order.
        Collections.sort(info.lines, new Comparator<LineInfo>() {
            @Override
            public int compare(LineInfo a, LineInfo b) {
                return a.start < b.start ? -1 : (a.start == b.start ? 0 : 1);
            }
        });
        return info;
    }

    private static String unescape(String s) {
        // "&amp;" is replaced last, so "&amp;lt;" becomes the literal "&lt;" rather than "<".
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }
}
