/*
 * Builds a debug panel owned by an AdView: it shows device, app, SDK and user details, and a
 * remote or keyboard drives six buttons that control logging and play mode. The constructor passes
 * this view to LogManager.dye and then asks for a log file check. LogStatusListener callbacks
 * answer by posting small Runnable tasks, and those tasks write statusText and logFilesText on the
 * UI thread. Key events go from dispatchKeyEvent to handleKeyEvent, which moves selectedIndex
 * between the buttons and acts on the selected one when a confirm key is released.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.ads.service.AdSessionManager;
import com.tencent.ads.strategy.AdStrategyManager;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.NetUtils;
import com.tencent.tad.service.log.LogManager;
import com.tencent.tad.service.log.LogStatusListener;
import com.tencent.tads.main.SLog;
import com.tencent.tads.service.ImpressionConfig;
import com.tencent.tads.service.TadStoreManager;
import com.tencent.tads.utility.HardwareUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogDebugView extends FrameLayout implements LogStatusListener {
    /**
     * Host view: most callbacks post their tasks to its queue, and the close button calls
     * hideSecretScreen on it.
     */
    private AdView adView;
    /**
     * Last total from onLogFileTotal. TotalLogFilesTask and LogFileProgressTask read it when they
     * run, so it is package-private.
     */
    int logFileCount;
    private Button closeButton = null;
    private Button checkLogButton = null;
    Button fileLogButton = null;
    Button uploadButton = null;
    Button clearButton = null;
    private Button playModeButton = null;
    /**
     * Position of the highlighted button in layout order: 0 close, 1 check log, 2 play mode, 3
     * upload, 4 file log, 5 clear. -1 means none is highlighted, which is the start state.
     */
    private int selectedIndex = -1;
    /**
     * statusText and logFilesText are written by the posted task classes in this package, not only
     * by this class.
     */
    TextView statusText;
    TextView logFilesText;

    /**
     * Builds every row in one pass. The info lines are read once here and are not refreshed later;
     * only the button labels and the two status texts change afterwards.
     */
    public LogDebugView(Context context, AdView adView) {
        super(context);
        this.adView = adView;
        setBackgroundColor(Color.parseColor("#CC0A1117"));
        // All rows sit in one vertical LinearLayout inside a ScrollView, so a long list of info
        // lines can scroll instead of being cut off.
        ScrollView scrollView = new ScrollView(context);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mainLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        addView(scrollView);
        this.statusText = new TextView(context);
        this.statusText.setText("Dyeing......");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(this.statusText, layoutParams);
        // Dyeing and the file check start here, before the info rows exist. Their results come
        // back later through the LogStatusListener methods at the end of this class.
        LogManager.getInstance().dye(this);
        LogManager.getInstance().checkLogFiles();
        this.logFilesText = new TextView(context);
        this.logFilesText.setText("checking log files......");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(this.logFilesText, layoutParams);
        // One formatter with millisecond precision serves both the current time and the strategy
        // start time lines.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date currentTime = new Date(System.currentTimeMillis());

        TextView textView = new TextView(context);
        textView.setText("currentTime : " + format.format(currentTime));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(textView, layoutParams);

        // The strategy start time is taken as epoch milliseconds, so it prints in the same format
        // as the current time above it.
        Date localTime = new Date(AdStrategyManager.getInstance().getStartTime());
        textView = new TextView(context);
        textView.setText("startTime : " + format.format(localTime));
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(textView, layoutParams);

        TextView logEnableText = new TextView(context);
        String logEnable = SLog.isLogEnable() ? "true" : "false";
        logEnableText.setText("LogEnable : " + logEnable);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(logEnableText, layoutParams);

        TextView openUdidText = new TextView(context);
        openUdidText.setText("openUdid : " + NetUtils.getOpenUdid());
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(openUdidText, layoutParams);
        TextView hardwareText = new TextView(context);
        // The player level and its extra text from the store are joined inside one bracket, with
        // no separator between them.
        hardwareText.setText("hardwareInfo : cpuCores[" + HardwareUtils.getCpuCores() + "]cpuFreq[" + HardwareUtils.getCpuFreq() + "]cpuArch[" + HardwareUtils.getCpuArch() + "]memorySize[" + HardwareUtils.getMemorySize() + "]playerlevel[" + HardwareUtils.getPlayerLevel() + TadStoreManager.getInstance().getPlayerLevelExtra() + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(hardwareText, layoutParams);
        TextView modelInfoText = new TextView(context);
        modelInfoText.setText("modelInfo : devId[" + NetUtils.getDeviceId() + "]brand[" + NetUtils.getBrand() + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(modelInfoText, layoutParams);
        TextView deviceText = new TextView(context);
        deviceText.setText("deviceInfo : imei[" + NetUtils.getImei() + "]mac[" + NetUtils.getMacAddress() + "]ip[" + NetUtils.getIp() + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(deviceText, layoutParams);
        TextView textView2 = new TextView(context);
        textView2.setText("systemInfo : apiLevel[" + Build.VERSION.SDK_INT + "]systemVersion[" + Build.VERSION.RELEASE + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(textView2, layoutParams);

        String appInfo = "appInfo : ";
        appInfo += "appName[" + NetUtils.getAppName() + "]";
        // Package details need the context to be an Activity. A failed cast or lookup is logged,
        // and appInfo keeps only what was added before the failure, at least the app name.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(((Activity) context).getApplication().getPackageName(), 0);
            appInfo += "packageName[" + ((Activity) context).getApplication().getPackageName() + "]";
            appInfo += "appVersion[" + packageInfo.versionName + "]";
            appInfo += "buildVersion[" + packageInfo.versionCode + "]";
            appInfo += "installTime[" + packageInfo.firstInstallTime + "]";
        } catch (Exception e) {
            SLog.e(e.getMessage());
        }
        TextView appInfoText = new TextView(context);
        appInfoText.setText(appInfo);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(appInfoText, layoutParams);

        TextView sdkInfoText = new TextView(context);
        sdkInfoText.setText("sdkInfo : chid[" + AdSetting.getChid() + "]sdkversion[" + AdSetting.getAppVersion() + "]domain[" + AdSetting.CLIENT_DOMAIN + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(sdkInfoText, layoutParams);

        TextView userInfoText = new TextView(context);
        userInfoText.setText("userInfo : openId[" + AdSessionManager.getInstance().getOpenId() + "]appId[" + AdSessionManager.getInstance().getAppId() + "]consumerId[" + AdSessionManager.getInstance().getConsumerId() + "]");
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(userInfoText, layoutParams);

        // Each button gets its own StateListDrawable with the same three entries, because one
        // drawable holds a single current state and cannot track two buttons at once. Entries are
        // matched in order, the first fit wins, and the empty set added last is the default.
        StateListDrawable closeBgDrawable = new StateListDrawable();
        closeBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        closeBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        closeBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));
        StateListDrawable playModeBgDrawable = new StateListDrawable();
        playModeBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        playModeBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        playModeBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));
        StateListDrawable uploadBgDrawable = new StateListDrawable();
        uploadBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        uploadBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        uploadBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));
        StateListDrawable checkLogBgDrawable = new StateListDrawable();
        checkLogBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        checkLogBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        checkLogBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));
        StateListDrawable fileLogBgDrawable = new StateListDrawable();
        fileLogBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        fileLogBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        fileLogBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));
        StateListDrawable clearBgDrawable = new StateListDrawable();
        clearBgDrawable.addState(new int[]{16842913}, new ColorDrawable(Color.parseColor("#FF7000")));
        clearBgDrawable.addState(new int[]{-16842910}, new ColorDrawable(Color.parseColor("#CCCCCC")));
        clearBgDrawable.addState(new int[]{}, new ColorDrawable(Color.parseColor("#FFFFFF")));


        this.closeButton = new Button(context);
        this.closeButton.setText("close");
        this.closeButton.setBackgroundDrawable(closeBgDrawable);
        mainLayout.addView(this.closeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.checkLogButton = new Button(context);
        // When dev or test mode is configured, the button shows and toggles whichever SLog mode is
        // on, with dev checked first. Otherwise it is disabled, and its branch in handleKeyEvent
        // then does nothing.
        if (TadStoreManager.getInstance().isDevModeConfigured() || TadStoreManager.getInstance().isTestModeConfigured()) {
            if (SLog.getDevMode()) {
                this.checkLogButton.setText("DevMode:" + (SLog.isDevMode() ? "true" : "false"));
                this.checkLogButton.setEnabled(true);
            } else if (SLog.getTestMode()) {
                this.checkLogButton.setText("TestMode:" + (SLog.isTestMode() ? "true" : "false"));
                this.checkLogButton.setEnabled(true);
            } else {
                this.checkLogButton.setText("Checking log");
                this.checkLogButton.setEnabled(false);
            }
        } else {
            this.checkLogButton.setText("Check log");
            this.checkLogButton.setEnabled(false);
        }
        this.checkLogButton.setBackgroundDrawable(checkLogBgDrawable);
        mainLayout.addView(this.checkLogButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.playModeButton = new Button(context);
        // A play mode of 3 is labelled HLS, and every other value MP4.
        this.playModeButton.setText("PlayMode:" + (ImpressionConfig.getInstance().getPlayMode() == 3 ? "HLS" : "MP4"));
        this.playModeButton.setBackgroundDrawable(playModeBgDrawable);
        mainLayout.addView(this.playModeButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.uploadButton = new Button(context);
        this.uploadButton.setText("Upload");
        this.uploadButton.setBackgroundDrawable(uploadBgDrawable);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(this.uploadButton, layoutParams);
        this.fileLogButton = new Button(context);
        this.fileLogButton.setText("FileLog:" + (TadStoreManager.getInstance().isFileLogEnabled() ? "on" : "off"));
        this.fileLogButton.setBackgroundDrawable(fileLogBgDrawable);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(this.fileLogButton, layoutParams);
        this.clearButton = new Button(context);
        this.clearButton.setText("Clear");
        this.clearButton.setBackgroundDrawable(clearBgDrawable);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainLayout.addView(this.clearButton, layoutParams);
        // selectedIndex is still -1 here, so every button starts unselected.
        updateSelection();
    }

    /**
     * Marks as selected only the button that matches selectedIndex and clears the other five. -1
     * clears all six, and a value outside -1..5 leaves every button as it was, since the switch
     * has no default.
     */
    private void updateSelection() {
        switch (this.selectedIndex) {
            case -1:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(false);
                break;
            case 0:
                this.closeButton.setSelected(true);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(false);
                break;
            case 1:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(true);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(false);
                break;
            case 2:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(true);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(false);
                break;
            case 3:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(true);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(false);
                break;
            case 4:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(true);
                this.clearButton.setSelected(false);
                break;
            case 5:
                this.closeButton.setSelected(false);
                this.checkLogButton.setSelected(false);
                this.playModeButton.setSelected(false);
                this.uploadButton.setSelected(false);
                this.fileLogButton.setSelected(false);
                this.clearButton.setSelected(true);
                break;
        }
    }

    /**
     * Only ACTION_UP acts, so one press acts once. The DOWN event of a handled key still
     * returns true. Every other key returns false.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Stays true for every handled key, even when the selected button is disabled and nothing
        // happens, so the key is still consumed.
        boolean needDispatchKey = true;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Up from 0 wraps to 5. From the start value -1 it gives -2, which is below 0,
                    // so the first Up lands on the clear button.
                    this.selectedIndex--;
                    if (this.selectedIndex < 0) {
                        this.selectedIndex = 5;
                    }
                    updateSelection();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Down from the start value -1 gives 0, the close button, and Down from 5
                    // wraps back to 0.
                    this.selectedIndex++;
                    if (this.selectedIndex > 5) {
                        this.selectedIndex = 0;
                    }
                    updateSelection();
                    break;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    // The branches are tested in this fixed order. updateSelection leaves at most
                    // one button selected, so at most one branch acts, and none does while
                    // selectedIndex is -1.
                    if (this.closeButton != null && this.closeButton.isSelected()) {
                        this.adView.hideSecretScreen();
                        break;
                    } else if (this.checkLogButton != null && this.checkLogButton.isSelected()) {
                        if (this.checkLogButton.isEnabled()) {
                            // Flips the global SLog.enable flag, then re-reads the dev or test
                            // mode from SLog for the label, with the same dev-first order as the
                            // constructor.
                            SLog.enable = !SLog.enable;
                            if (SLog.getDevMode()) {
                                this.checkLogButton.setText("DevMode:" + (SLog.isDevMode() ? "true" : "false"));
                                break;
                            }
                            if (SLog.getTestMode()) {
                                this.checkLogButton.setText("TestMode:" + (SLog.isTestMode() ? "true" : "false"));
                            }
                        }
                        break;
                    } else if (this.playModeButton != null && this.playModeButton.isSelected()) {
                        // Swaps between modes 3 and 1 through the strategy manager. The label is
                        // then read back from ImpressionConfig, not from the value just set.
                        AdStrategyManager.getInstance().setPlayMode(ImpressionConfig.getInstance().getPlayMode() == 3 ? 1 : 3);
                        this.playModeButton.setText("PlayMode:" + (ImpressionConfig.getInstance().getPlayMode() == 3 ? "HLS" : "MP4"));
                        break;
                    } else if (this.uploadButton != null && this.uploadButton.isEnabled() && this.uploadButton.isSelected()) {
                        // Upload first turns file logging off and updates its label. It then
                        // disables clear, file log and upload, and since their branches below
                        // check isEnabled, they do nothing while the buttons stay disabled.
                        if (TadStoreManager.getInstance().isFileLogEnabled()) {
                            TadStoreManager.getInstance().setFileLogEnabled(false);
                            LogManager.getInstance().stopFileLog();
                            this.fileLogButton.setText("FileLog:" + (TadStoreManager.getInstance().isFileLogEnabled() ? "on" : "off"));
                        }
                        this.clearButton.setEnabled(false);
                        this.fileLogButton.setEnabled(false);
                        this.uploadButton.setEnabled(false);
                        LogManager.getInstance().uploadLogFiles(this);
                        break;
                    } else if (this.clearButton != null && this.clearButton.isEnabled() && this.clearButton.isSelected()) {
                        // checkLogFiles runs again right after clearing, as in the constructor, so
                        // the file count shown is refreshed through the listener callbacks.
                        LogManager.getInstance().clearLogFiles();
                        LogManager.getInstance().checkLogFiles();
                        break;
                    } else if (this.fileLogButton != null && this.fileLogButton.isEnabled() && this.fileLogButton.isSelected()) {
                        // File log toggles the stored flag and the LogManager file log together.
                        // The label is then read back from the stored flag, not from the branch
                        // taken.
                        if (TadStoreManager.getInstance().isFileLogEnabled()) {
                            TadStoreManager.getInstance().setFileLogEnabled(false);
                            LogManager.getInstance().stopFileLog();
                            this.fileLogButton.setText("FileLog:" + (TadStoreManager.getInstance().isFileLogEnabled() ? "on" : "off"));
                            break;
                        }
                        TadStoreManager.getInstance().setFileLogEnabled(true);
                        LogManager.getInstance().startFileLog();
                        this.fileLogButton.setText("FileLog:" + (TadStoreManager.getInstance().isFileLogEnabled() ? "on" : "off"));
                        break;
                    }
                }
                break;
            default:
                needDispatchKey = false;
                break;
        }
        return needDispatchKey;
    }

    /**
     * Sets the LogManager listener to null, so later status callbacks no longer post tasks to this
     * view or its host.
     */
    public void detachLogListener() {
        LogManager.getInstance().setListener((LogStatusListener) null);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returns handleKeyEvent's result without calling super, so the buttons and the scroll
        // view never get key events themselves; the panel is driven only through selectedIndex.
        return handleKeyEvent(event);
    }

    /**
     * Posts through logFilesText, while the other callbacks post through adView; either way the
     * text update runs on the UI thread.
     */
    @Override
    public void onLogFileProgress(int fileIndex, String curFile) {
        this.logFilesText.post(new LogFileProgressTask(this, fileIndex, curFile));
    }

    /**
     * Skipped files change nothing, so the progress text keeps its last value.
     */
    @Override
    public void onLogFileSkipped(int fileIndex, String curFile) {
    }

    /**
     * Posts a start task to the host's queue, as the other dyeing callbacks do.
     */
    @Override
    public void onDyeingStarted() {
        this.adView.post(new DyeingStartTask(this));
    }

    /**
     * Nothing is shown when the check ends; the count text comes from onLogFileTotal instead.
     */
    @Override
    public void onCheckFinished() {
    }

    @Override
    public void onDyeingSucceeded() {
        this.adView.post(new DyeingSuccessTask(this));
    }

    @Override
    public void onDyeingFailed(String reason) {
        this.adView.post(new DyeingFailureTask(this, reason));
    }

    /**
     * The parameter shadows the field, so this is needed. The count is stored before posting,
     * because TotalLogFilesTask and later progress tasks read the field when they run, not a copy.
     */
    @Override
    public void onLogFileTotal(int logFileCount) {
        this.logFileCount = logFileCount;
        this.adView.post(new TotalLogFilesTask(this));
    }
}
