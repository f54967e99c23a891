/*
 * Fetches an ad XML document for a request and turns it into AdItem objects plus video-level
 * values from the adLoc and adGetv sections. All of the work runs inside the constructor:
 * loadDocument first tries a local test file when SLog is in test mode, otherwise (or if none is
 * found) it falls back to requestDocument, and only a non-null document is passed to parseAdItems.
 * parseAdItems builds the items, calling the report and rich-data helpers for each one, and then
 * fills the shared video fields through parseAdLoc and parseAdGetv. The getters only read the
 * fields filled during construction.
 */
package com.tencent.ads.data;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.ads.network.AdNetworkClient;
import com.tencent.ads.service.AdErrorReporter;
import com.tencent.ads.utility.Utils;
import com.tencent.ads.utility.XmlUtils;
import com.tencent.ads.view.AdRequest;
import com.tencent.tads.data.AdShareInfo;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 获取ad xml数据
 */
public class AdInfoParser {
    /**
     * Kept so that loadDocument can use its vid when naming the local test file.
     */
    private AdRequest adRequest;
    /**
     * Stays null when no document could be loaded; otherwise it holds the items that survived
     * parsing, which may be an empty array.
     */
    private AdItem[] adItems;
    /**视频aid**/
    private String aid;
    /**视频oid**/
    private String oaid;
    /**是否为VIP视频**/
    private String isVip;
    private String adFlag;
    /**视频时长**/
    private String duration;
    private String vid2aid;
    /**对应返回xml中节点adGetv/oid2url**/
    private String oid2url;
    private String m3u8;
    private String br;
    /**广告的id**/
    private String adId;
    /**拼贴数量**/
    private int merged;
    private String tpid;
    /**
     * Filled once by parseAdLoc. Break-time tickers come first, then ivb, imgtag and watchbuy
     * tickers.
     */
    private ArrayList<AdTickerInfo> tickers = new ArrayList<AdTickerInfo>();
    /**
     * Must be assigned before loadDocument runs, because requestDocument reads it.
     */
    private String baseUrl;
    /**
     * Set either from the local test file or from the request; stays null when both fail.
     */
    private Document document;

    public AdInfoParser(AdRequest adRequest) {
        this.adRequest = adRequest;
        adItems = null;

        // This assignment has to stay before loadDocument, or requestDocument would build its
        // AdParams with a null base URL.
        baseUrl = ImpressionConfig.getInstance().getAdXmlUrl();

        // The same parameter map supplies the ad_type used for test-file lookup and the extras
        // sent with the request.
        Map<String, String> params = AdErrorReporter.getRequestParams(adRequest, true);
        loadDocument(params);
    }

    private void loadDocument(Map<String,String> params) {
        // In test mode a local file takes priority; if none exists or it fails to parse, document
        // stays null and the request below is made.
        if(SLog.isTestMode()) {
            document = loadTestDocument(params.get("ad_type"), adRequest.getVid());
        }
        if(document == null) {
            document = requestDocument(params);
        }
        if(document != null) {
            // When the document is null nothing is parsed, so adItems stays null and every string
            // field stays null.
            adItems = parseAdItems(document);
        }else {
            SLog.d("VideoInfo doc is null");
        }
    }

    /**
     * Looks for test XML under external storage, first in a folder named after the app package and
     * then in a shared "commen" folder. In each folder it tries "<adType>_<vid>.xml" before
     * "<adType>.xml". For example, adType "WL" and vid "abc" tries WL_abc.xml and then WL.xml in
     * the package folder, and then the same two names in the shared folder. Missing folders are
     * created as a side effect. Any exception is logged and null is returned.
     */
    private Document loadTestDocument(String adType, String vid) {
        Document document = null;

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
            String dirPath = Environment.getExternalStorageDirectory()
                    .getPath()
                    + File.separator
                    + "tad"
                    + File.separator
                    + Utils.CONTEXT.getApplicationContext().getPackageName()
                    + File.separator + "test" + File.separator;
            File dir = new File(dirPath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File testFile = new File(dirPath + adType + "_" + vid + ".xml");
            if (!testFile.exists()) {
                testFile = new File(dirPath + adType + ".xml");
            }

            // The shared folder is consulted only when neither name exists in the package-specific
            // folder.
            if (!testFile.exists()) {
                dirPath = Environment.getExternalStorageDirectory().getPath()
                        + File.separator + "tad"
                        + File.separator + "commen" + File.separator + "test"
                        + File.separator;
                dir = new File(dirPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                testFile = new File(dirPath + adType + "_" + vid + ".xml");
                if (!testFile.exists()) {
                    testFile = new File(dirPath + adType + ".xml");
                }
            }

            if (testFile.exists()) {
                FileInputStream in = new FileInputStream(testFile);
                // The stream is closed even when parsing throws; that exception then reaches the
                // outer catch and null is returned.
                try {
                    document = builder.parse(in);
                } finally {
                    in.close();
                }
            }
        }catch (Exception e) {
            SLog.e(e.getMessage());
        }

        return document;
    }

    /**
     * Reads the adLoc values and appends tickers from four sources. It runs only from
     * parseAdItems, so a second call would add every ticker again to the shared list.
     */
    private void parseAdLoc(Document doc) {
        //-----------------------------adLoc------------------------------
        duration = XmlUtils.getValue(doc, "/root/adLoc/duration");
        isVip = XmlUtils.getValue(doc, "/root/adLoc/isvip");
        adFlag = XmlUtils.getValue(doc, "/root/adLoc/adFlag");
        aid = XmlUtils.getValue(doc, "/root/adLoc/aid");
        oaid = XmlUtils.getValue(doc, "/root/adLoc/oaid");
        vid2aid = XmlUtils.getValue(doc, "/root/adLoc/vid2aid");
        tpid = XmlUtils.getValue(doc, "/root/adLoc/tpid");

        // tickers
        tickers.addAll(parseBreakTimes(XmlUtils.getValueList(doc, "/root/adLoc/breakTime/t[*]")));
        tickers.addAll(parseIvbTickers(XmlUtils.getNodeList(doc, "/root/adLoc/mult/ivb[*]")));
        tickers.addAll(parseImgTagTickers(XmlUtils.getNodeList(doc, "/root/adLoc/mult/imgtag[*]")));
        tickers.addAll(parseWatchBuyTickers(XmlUtils.getNodeList(doc, "/root/adLoc/mult/watchbuy[*]")));
        //-----------------------------adLoc------------------------------
    }

    /**
     * Each break time is parsed as a float, multiplied by 1000 and truncated to an int; "12.5"
     * becomes 12500. The last argument is the entry's position in the source list, so an
     * unparsable entry is skipped but its index is still used up: with ["1", "x", "3"] the tickers
     * get indices 0 and 2.
     */
    private ArrayList<AdTickerInfo> parseBreakTimes(ArrayList<String> breakTimeList) {
        ArrayList<AdTickerInfo> tickers = new ArrayList<AdTickerInfo>();
        if(breakTimeList == null || breakTimeList.size() == 0) {
            return tickers;
        }else {
            for(int i = 0;i < breakTimeList.size();i++) {
                try {
                    float time = Float.parseFloat(breakTimeList.get(i));
                    tickers.add(new AdTickerInfo(4, -1, (int)(time * 1000), i));
                }catch(NumberFormatException e) {}
            }
            return tickers;
        }
    }

    /**
     * Both type and time must parse as ints, or the entry is silently dropped. The fixed first
     * argument 5 distinguishes these tickers from the other three sources (4, 6, 8).
     */
    private ArrayList<AdTickerInfo> parseIvbTickers(ArrayList<Node> ivbList) {
        ArrayList<AdTickerInfo> tickers = new ArrayList<AdTickerInfo>();
        if(ivbList == null || ivbList.size() == 0) {
            return tickers;
        }else {
            for(int i = 0;i < ivbList.size();i++) {
                Node node = ivbList.get(i);
                try {
                    int type = Integer.parseInt(XmlUtils.getValue(node, "ivb/type"));
                    int time = Integer.parseInt(XmlUtils.getValue(node, "ivb/time"));
                    tickers.add(new AdTickerInfo(5, type, time, i));
                }catch(NumberFormatException e) {}
            }
            return tickers;
        }
    }

    /**
     * Uses the same rule as parseIvbTickers, on imgtag nodes and with kind 6; dropped entries
     * still consume their index i.
     */
    private ArrayList<AdTickerInfo> parseImgTagTickers(ArrayList<Node> imgTagList) {
        ArrayList<AdTickerInfo> tickers = new ArrayList<AdTickerInfo>();
        if(imgTagList == null || imgTagList.size() == 0) {
            return tickers;
        }else {
            for(int i = 0;i < imgTagList.size();i++) {
                Node node = imgTagList.get(i);
                try {
                    int type = Integer.parseInt(XmlUtils.getValue(node, "imgtag/type"));
                    int time = Integer.parseInt(XmlUtils.getValue(node, "imgtag/time"));
                    tickers.add(new AdTickerInfo(6, type, time, i));
                }catch(NumberFormatException e) {}
            }
            return tickers;
        }
    }

    /**
     * Uses the same rule as parseIvbTickers, on watchbuy nodes and with kind 8.
     */
    private ArrayList<AdTickerInfo> parseWatchBuyTickers(ArrayList<Node> watchBuyList) {
        ArrayList<AdTickerInfo> tickers = new ArrayList<AdTickerInfo>();
        if(watchBuyList == null || watchBuyList.size() == 0) {
            return tickers;
        }else {
            for(int i = 0;i < watchBuyList.size();i++) {
                Node node = watchBuyList.get(i);
                try {
                    int type = Integer.parseInt(XmlUtils.getValue(node, "watchbuy/type"));
                    int time = Integer.parseInt(XmlUtils.getValue(node, "watchbuy/time"));
                    tickers.add(new AdTickerInfo(8, type, time, i));
                }catch(NumberFormatException e) {}
            }
            return tickers;
        }
    }

    /**
     * Reads the adGetv values. merged is only assigned when Utils.isNumeric accepts the text;
     * otherwise it keeps its default of 0.
     */
    private void parseAdGetv(Document doc) {
        //-----------------------------adGetv------------------------------
        String mergedString = XmlUtils.getValue(doc, "/root/adGetv/merged");
        if(Utils.isNumeric(mergedString)) {
            merged = Integer.parseInt(mergedString);
        }
        oid2url = XmlUtils.getValue(doc, "/root/adGetv/oid2url");
        m3u8 = XmlUtils.getValue(doc, "/root/adGetv/m3u8");
        br = XmlUtils.getValue(doc, "/root/adGetv/br");
        adId = XmlUtils.getValue(doc, "/root/adGetv/id");
        //-----------------------------adGetv------------------------------
    }

    /**
     * Builds one AdItem per adList item and then parses adLoc and adGetv. Those two calls run even
     * when the list is empty.
     */
    private AdItem[] parseAdItems(Document doc) {
        ArrayList<Node> adItemList = XmlUtils.getNodeList(doc, "/root/adList/item[*]");
        ArrayList<AdItem> adItemArray = new ArrayList<AdItem>();

        // loopCount numbers the items that are kept, starting at 1. It is not advanced for skipped
        // items, so with items A, B and C where B is a RichMediaFront item dropped by config, A
        // gets 1 and C gets 2.
        int loopCount = 1;
        for (Node node : adItemList) {
            AdItem adItem = new AdItem();
            //-----------------------------item------start---------------------------------
            String orderId = XmlUtils.getValue(node, "item/order_id");
            String displayCode = XmlUtils.getValue(node, "item/display_code");
            String dspName = XmlUtils.getValue(node, "item/dsp_name");
            String vid = XmlUtils.getValue(node, "item/image/vid");
            String durationNum = XmlUtils.getValue(node, "item/duration");
            String link = XmlUtils.getValue(node, "item/link");
            String type = XmlUtils.getValue(node, "item/type");
            String reportItemUrl = XmlUtils.getValue(node, "item/reportUrl");
            String reportItemTimeStamp = XmlUtils.getValue(node, "item/ReportTime");
            String width = XmlUtils.getValue(node, "item/image/width");
            String height = XmlUtils.getValue(node, "item/image/height");
            String md5 = XmlUtils.getValue(node, "item/image/md5");
            String cs = XmlUtils.getValue(node, "item/image/cs");
            String clickText = XmlUtils.getValue(node, "item/no_click");
            String extraUrl = XmlUtils.getValue(node, "item/params");
            ArrayList<String> urlList = XmlUtils.getValueList(node, "item/image/url[*]");


            // Non-numeric values are replaced with defaults before the Integer and Long parsing
            // below: "0" for report time, duration, width and height, and "1" for order_id.
            reportItemTimeStamp = Utils.isNumeric(reportItemTimeStamp) ? reportItemTimeStamp : "0";
            durationNum = Utils.isNumeric(durationNum) ? durationNum : "0";
            width = Utils.isNumeric(width) ? width : "0";
            height = Utils.isNumeric(height) ? height : "0";
            orderId = Utils.isNumeric(orderId) ? orderId : "1";

            // Only no_click is given an empty-string default; every other missing string value is
            // passed to the setters as returned by XmlUtils.
            if (null == clickText) {
                clickText = "";
            }

            ReportItem[] adReportItemReports = parseOtherReports(node);
            ReportItem[] adPingReportItems = parseSdkReports(node);

            ReportClickItem[] adClickReportItems = parseClickReports(node);

            ReportItem adReport = new ReportItem(reportItemUrl, Integer.parseInt(reportItemTimeStamp));

            // The setters do not follow the XML names: order_id is stored through setTimestamp,
            // dsp_name through setId, image/vid through setContent, cs through setClickUrl, link
            // through setTitle and md5 through setImageUrl. Keep this mapping in step with the
            // code that reads AdItem.
            adItem.setTimestamp(Long.parseLong(orderId));
            adItem.setId(dspName);
            adItem.setContent(vid);
            adItem.setType(type);
            adItem.setClickUrl(cs);
            adItem.setDuration(Integer.parseInt(durationNum));
            adItem.setTitle(link);
            adItem.setReportItem(adReport);
            adItem.setReportItems(adReportItemReports);
            adItem.setPingReports(adPingReportItems);
            adItem.setClickReports(adClickReportItems);
            adItem.setWidth(Integer.parseInt(width));
            adItem.setHeight(Integer.parseInt(height));
            adItem.setImageUrl(md5);
            adItem.setNoClick(clickText);
            adItem.setExtraUrl(extraUrl);
            adItem.setUrlList(urlList);
            adItem.setLoopCount(loopCount);


            // blur_background and RichMediaFront set different flags: setRichMediaAd for the
            // first, setRichMedia for the second.
            if("blur_background".equals(displayCode)) {
                adItem.setRichMediaAd(true);
            }
            // When rich media is disabled in ImpressionConfig, a RichMediaFront item is dropped.
            // It is never added, loopCount is not advanced and parseRichData is skipped for it.
            if("RichMediaFront".equals(displayCode)) {
                if(ImpressionConfig.getInstance().isRichMediaEnabled()) {
                    adItem.setRichMedia(true);
                }else {
                    continue;
                }
            }

            // Applies the plugin settings carried in the params link onto the item; parse failures
            // there never stop the item from being added.
            parseRichData(adItem, extraUrl);
            //-----------------------------item------end---------------------------------

            adItemArray.add(adItem);
            loopCount++;
        }

        // Runs after the item loop and fills the shared video fields and tickers from the same
        // document.
        parseAdLoc(doc);
        parseAdGetv(doc);

        SLog.d("VideoInfo", "adItemArray: " + adItemArray);

        return adItemArray.toArray(new AdItem[adItemArray.size()]);
    }

    /**
     * Collects reportUrlOther entries. An entry is kept only when its url is non-null and its
     * reporttime is numeric; otherwise it is silently skipped, so the array can be shorter than
     * the node list.
     */
    private ReportItem[] parseOtherReports(Node node) {
        ArrayList<Node> otherNodeList = XmlUtils.getChildNodeList(node, "item/reportUrlOther/reportitem[*]");
        ArrayList<ReportItem> reportList = new ArrayList<ReportItem>();

        for(Node otherNode : otherNodeList) {
            //-----------------------------reportItem------start---------------------------------
            String url = XmlUtils.getValue(otherNode, "reportItem/url");
            String reportTime = XmlUtils.getValue(otherNode, "reportItem/reporttime");

            if(url != null && reportTime != null && Utils.isNumeric(reportTime)) {
                reportList.add(new ReportItem(url, Integer.parseInt(reportTime)));
            }
            //-----------------------------reportItem------end---------------------------------
        }
        return reportList.toArray(new ReportItem[reportList.size()]);
    }

    /**
     * Uses the same filtering as parseOtherReports, on the reportUrlSDK list. The result is stored
     * through setPingReports.
     */
    private ReportItem[] parseSdkReports(Node node) {
        ArrayList<Node> otherNodeList = XmlUtils.getChildNodeList(node, "item/reportUrlSDK/reportitem[*]");
        ArrayList<ReportItem> reportList = new ArrayList<ReportItem>();
        for(Node otherNode : otherNodeList) {
            //-----------------------------reportItem------start---------------------------------
            String url = XmlUtils.getValue(otherNode, "reportItem/url");
            String reportTime = XmlUtils.getValue(otherNode, "reportItem/reporttime");

            if(url != null && reportTime != null && Utils.isNumeric(reportTime)) {
                reportList.add(new ReportItem(url, Integer.parseInt(reportTime)));
            }
            //-----------------------------reportItem------end---------------------------------
        }
        return reportList.toArray(new ReportItem[reportList.size()]);
    }

    /**
     * An entry is kept only when url and reporttype are present and both reporttype and clicktype
     * pass Utils.isNumeric.
     */
    private ReportClickItem[] parseClickReports(Node node) {
        ArrayList<Node> otherNodeList = XmlUtils.getChildNodeList(node, "item/clickReportUrlOther/reportitem[*]");
        ArrayList<ReportClickItem> reportList = new ArrayList<ReportClickItem>();
        for(Node otherNode : otherNodeList) {
            //-----------------------------reportItem------start---------------------------------
            String url = XmlUtils.getValue(otherNode, "reportItem/url");
            String reportType = XmlUtils.getValue(otherNode, "reportItem/reporttype");
            String clickType = XmlUtils.getValue(otherNode, "reportItem/clicktype");

            if(url != null && reportType != null 
                    && Utils.isNumeric(reportType) && Utils.isNumeric(clickType)) {
                ReportClickItem reportClickItem = new ReportClickItem();
                reportClickItem.setClickType(Integer.parseInt(clickType));
                reportClickItem.setReportType(Integer.parseInt(reportType));
                reportClickItem.setUrl(url);
                reportList.add(reportClickItem);
            }
            //-----------------------------reportItem------end---------------------------------
        }
        return reportList.toArray(new ReportClickItem[reportList.size()]);
    }

    /**
     * Extracts the richdata parameter from the params link, URL-decodes it as UTF-8 and parses it
     * as JSON. The "plugins" value is then read as a string and parsed as a second JSON object.
     * Any exception ends processing silently, but settings already applied to the item are kept.
     */
    private void parseRichData(AdItem adItem,String extraUrl){
        if(adItem == null || TextUtils.isEmpty(extraUrl))
            return;
        String richDataStr = Utils.getValueFromLink(extraUrl, "richdata");
        if(!TextUtils.isEmpty(richDataStr)){
            try {
                String richDataParam = URLDecoder.decode(richDataStr,"utf-8");
                SLog.v("richData: "+richDataParam);
                JSONObject jsonObject = new JSONObject(richDataParam);

                String pluginStr = jsonObject.optString("plugins");
                if(!TextUtils.isEmpty(pluginStr)){
                    JSONObject pluginsJSON = new JSONObject(pluginStr);
                    if(pluginsJSON.has("open_url_type")){
                        adItem.setOpenUrlType(pluginsJSON.getString("open_url_type"));
                    }
                    if(pluginsJSON.has("click_text_desc")){
                        adItem.setClickText(pluginsJSON.getString("click_text_desc"));
                    }
                    // Only the exact value "Y" enables this; trueview and safeInterface below
                    // compare case-insensitively.
                    if(pluginsJSON.has("fullscreen_click") && "Y"
                            .equals(pluginsJSON.getString("fullscreen_click"))){
                        adItem.setSkippable(true);
                    }

                    if(pluginsJSON.has("share_landing_page")) {
                        JSONObject shareLandingPageJSON = pluginsJSON
                                .optJSONObject("share_landing_page");

                        if(shareLandingPageJSON != null) {
                            if("Y".equals(shareLandingPageJSON
                                    .optString("is_custom"))) {
                                String logo = shareLandingPageJSON.optString("logo");
                                String title = shareLandingPageJSON.optString("title");
                                String description = shareLandingPageJSON.optString("abstract");
                                String url = shareLandingPageJSON.optString("url");

                                // Share info is attached only when is_custom is "Y" and logo,
                                // title, abstract and url are all non-empty; if any one is
                                // missing, no share info is set at all.
                                boolean parseError = TextUtils.isEmpty(logo)
                                        || TextUtils.isEmpty(title)
                                        || TextUtils.isEmpty(description)
                                        || TextUtils.isEmpty(url);

                                if(!parseError) {
                                    adItem.setShareInfo(new AdShareInfo(logo, title, description, url));
                                }
                            }
                        }
                    }

                    if(pluginsJSON.has("trueview")
                            && "Y".equalsIgnoreCase(
                                    pluginsJSON.getString("trueview"))) {
                        adItem.setTrueView(true);
                    }

                    // "1" creates and attaches a fresh DownloadItem. The keys below are stored
                    // through setters whose names differ from the keys: pname goes through setUrl,
                    // versioncode through setStatus and channelid through setFilePath.
                    if(pluginsJSON.has("isdownload") && "1"
                            .equals(pluginsJSON.getString("isdownload"))){
                        // 可以下载
                        adItem.setDownloadEnabled(true);

                        DownloadItem downloadItem = new DownloadItem();
                        adItem.setDownloadItem(downloadItem);

                        // 包名
                        if(pluginsJSON.has("pname")) {
                            downloadItem.setUrl(pluginsJSON.getString("pname"));
                        }
                        
                        // 版本号
                        if(pluginsJSON.has("versioncode")) {
                            String versioncode = pluginsJSON.getString("versioncode");
                            // A non-numeric versioncode is ignored, leaving the DownloadItem's
                            // status at its default.
                            if(Utils.isNumeric(versioncode)) {
                                downloadItem.setStatus(Integer.parseInt(versioncode));
                            }
                        }
                        
                        // 渠道号
                        if(pluginsJSON.has("channelid")) {
                            downloadItem.setFilePath(pluginsJSON.getString("channelid"));
                        }
                        
                        // 自动下载
                        if(pluginsJSON.has("autodownload")) {
                            String autoDownload = pluginsJSON.getString("autodownload");
                            if("1".equals(autoDownload)) {
                                downloadItem.setAutoDownload(true);
                            }
                        }

                        // 自动安装
                        if(pluginsJSON.has("autoinstall")) {
                            String autoInstall = pluginsJSON.getString("autoinstall");
                            if("1".equals(autoInstall)) {
                                downloadItem.setAutoInstall(true);
                            }
                        }
                    }

                    //富媒体广告地址
                    if(pluginsJSON.has("richMediaUrl")){
                        adItem.setRichMediaData(pluginsJSON.getString("richMediaUrl"));
                    }

                    if(pluginsJSON.has("safeInterface") && "Y"
                            .equalsIgnoreCase(pluginsJSON.getString("safeInterface"))){
                        adItem.setRichMediaReady(true);
                    }
                }
            }catch (Exception e) {
            }
        }
    }

    /**
     * Wraps the base URL and the request parameters in AdParams, with clickable and visible both
     * set to true, and returns whatever AdNetworkClient.fetchDocument gives back; a null result
     * leaves the parser empty.
     */
    private Document requestDocument(Map<String,String> params) {
        AdParams adParams = new AdParams(baseUrl);
        adParams.setClickable(true);
        adParams.setVisible(true);
        adParams.setExtras(params);

        return AdNetworkClient.fetchDocument(adParams);
    }

    /**
     * Returns null when no document was loaded; otherwise it returns the parsed array, which may
     * be empty.
     */
    public AdItem[] getAdItems() {
        return adItems;
    }
    public String getAid() {
        return aid;
    }

    public String getOaid() {
        return oaid;
    }
    public String getIsVip() {
        return isVip;
    }

    public String getAdFlag() {
        return adFlag;
    }

    public String getDuration() {
        return duration;
    }

    public String getVid2aid() {
        return vid2aid;
    }

    public String getOid2url() {
        return oid2url;
    }

    public String getM3u8() {
        return m3u8;
    }

    public String getBr() {
        return br;
    }

    public String getAdId() {
        return adId;
    }

    public int getMerged() {
        return merged;
    }

    public String getTpid() {
        return tpid;
    }

    /**
     * Returns the internal list itself rather than a copy, so changes made by callers affect this
     * parser. It is empty when no document was loaded.
     */
    public ArrayList<AdTickerInfo> getTickers() {
        return tickers;
    }
}
