/*
 * Asks the ad server for the play URLs of ad videos and keeps the parsed answer: the format and
 * bitrate strings, plus one entry for each returned video in document order. The constructor does
 * the whole exchange in one blocking call. It sends the ids as one vids value, the request's
 * definition and otype=vinfo to the ad XML URL from the impression config. Each vi node of the
 * answer becomes a VideoOidEntry.
 */
package com.tencent.ads.data;

import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.utility.XmlUtils;
import com.tencent.ads.view.AdRequest;
import com.tencent.tads.service.ImpressionConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Play URLs of ad videos, asked from the ad server by video id: the request carries
 * "vids=a|b" and the definition, the answer is
 * {@code <root><fmt/><br/><vl><vi><vid/><fs/><url/>...</vi></vl></root>}.
 */
public class VideoOidInfo {
    private final ArrayList<VideoOidEntry> entries = new ArrayList<VideoOidEntry>();
    private String codeFormat;
    private String codeRate;

    /**
     * The HTTP fetch runs on the calling thread, so building this object blocks until the network
     * client returns or times out.
     */
    public VideoOidInfo(AdRequest request, String vids) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("vids", vids);
        params.put("defn", request.getFmt());
        params.put("otype", "vinfo");
        AdParams adParams = new AdParams(ImpressionConfig.getInstance().getAdXmlUrl());
        adParams.setExtras(params);
        Document doc = AdNetworkClient.fetchDocument(adParams);
        // When the server can't be reached or its answer is not XML, the document is null. No
        // error is raised: entries stay empty and both code values stay null.
        if (doc != null) {
            codeFormat = XmlUtils.getValue(doc, "/root/fmt");
            codeRate = XmlUtils.getValue(doc, "/root/br");
            for (Node node : XmlUtils.getNodeList(doc, "/root/vl/vi[*]")) {
                // Paths are read relative to each vi node. The file size is kept as raw text, not
                // parsed, and the URL list holds every url child in order.
                entries.add(new VideoOidEntry(XmlUtils.getValue(node, "vi/vid"), XmlUtils.getValue(node, "vi/fs"),
                        XmlUtils.getValueList(node, "vi/url[*]")));
            }
        }
    }

    public ArrayList<VideoOidEntry> getEntries() {
        return entries;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public String getCodeRate() {
        return codeRate;
    }

    public static class VideoOidEntry {
        private final String content;
        private final String fileSize;
        private final ArrayList<String> urlList;

        VideoOidEntry(String content, String fileSize, ArrayList<String> urlList) {
            this.content = content;
            this.fileSize = fileSize;
            this.urlList = urlList;
        }

        public String getContent() {
            return content;
        }

        public String getFileSize() {
            return fileSize;
        }

        public ArrayList<String> getUrlList() {
            return urlList;
        }
    }
}
