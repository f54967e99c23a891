/*
 * Handles a voice-assistant video-call broadcast by turning the spoken name into toneless pinyin
 * and matching it against the remarks of bound devices and device friends. With one name match it
 * starts a video call directly; otherwise it opens a guide activity that lists the candidates. If
 * no candidate exists yet, the request is parked in static fields and replayed once by
 * onBinderListChange. It also swaps a microphone setting kept in a file: switchToBuildInMic saves
 * the current value and writes "3", and switchToOldMic restores it, so the two must be called in
 * that order.
 */
package com.tencent.qqconnect.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.av.VideoController;
import com.tencent.device.QLog;
import com.tencent.device.TXDeviceAVManager;
import com.tencent.device.TXDeviceSDK;
import com.tencent.device.info.TXBinderInfo;
import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXDeviceFriendInfo;
import com.tencent.qqconnect.tv.CommonApplication;
import com.tencent.qqconnect.tv.activity.VoiceAssistGuideActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AudioCallHelper {
    private static String TAG = "AudioCallHelper";
    /**
     * Removes every character that is not an ASCII digit, an ASCII letter or a CJK ideograph in
     * the range 4E00–9FA5, so spaces and punctuation never affect matching.
     */
    private static final String PATTERN_MATCH = "[^0-9a-zA-Z\\u4e00-\\u9fa5]";
    private String mCurrentMicIndex;

    private static final String MIC_PATH = "/data/gettop_mic";
    private static final String MIC_EXTERNAL = "3";
    /**
     * Stays true until the first onBinderListChange; it gates both the parking and the replay of a
     * request, so only a request that arrives before that first change is kept.
     */
    private static boolean bFirstTime = true;

    /**
     * Only the package com.hisense.videocall and the speech videocall action are handled; while a
     * video call is already running, a toast is shown and the request is dropped.
     */
    public void processBoardCast(Context context, Intent intent) {
        String pkgName = context.getPackageName();
        if (!pkgName.equals("com.hisense.videocall")) {
            Log.d(TAG, "processBoardCast not hisense app: "+pkgName);
            return;
        }

        if (TXDeviceSDK.videoProcessIsRun()) {
            Log.d(TAG, "processBoardCast in video process");
            String msg = "呼叫失败，请稍后再拨";
            CommonApplication.showToastMessage(msg, true);
            return;
        }

        String action = intent.getAction();
        if (action.equals("com.hisense.speech.APPCONTROL.videocall")) {

            String nickName = intent.getStringExtra("keyword");
            if (!TextUtils.isEmpty(nickName)) {
                ArrayList<TXContactInfo> matchContactList = this.findContact(context, nickName);
                // Records whether the candidates came from a name match, before an empty list is
                // filled with every binder as a fallback.
                boolean bFound = matchContactList.isEmpty()? false :true;

                if (matchContactList.isEmpty()) {
                    QLog.d(TAG, 2, "no match use binder list");
                    ArrayList<TXBinderInfo> binderList = TXDeviceSDK.mBinderList;
                    for (TXBinderInfo binder : binderList) {
                        matchContactList.add(binder);
                    }
                }

                // Still empty even after the binder fallback, which means the binder list has not
                // been loaded yet.
                if (matchContactList.isEmpty()) {
                    // binder list not loaded yet: keep the request until onBinderListChange
                    if (bFirstTime) {
                        // A later request arriving while bFirstTime is still true overwrites the
                        // earlier parked one.
                        mContext = context;
                        mIntent = intent;
                    }

                } else {
                    // Closes any guide activity already on screen, so that a stale candidate list
                    // does not remain behind the new call or the new list.
                    finishOldGuideActivity(context);

                    // A direct call happens only for exactly one name match; a single binder added
                    // by the fallback still goes to the guide activity, because bFound is false in
                    // that case.
                    if (bFound && matchContactList.size() == 1) {
                        CommonApplication.showToastMessage("启动视频通话", true);
                        TXContactInfo contactInfo = VideoController.getInstance().getTXContactInfo(String.valueOf(matchContactList.get(0).uin));
                        contactInfo.onLine = 1;
                        TXDeviceAVManager.startVideoChatActivity(matchContactList.get(0).uin);
                        return;
                    } else {
                        Intent in =new Intent(context, VoiceAssistGuideActivity.class);
                        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        in.putParcelableArrayListExtra("VoiceAssistContact", matchContactList);
                        context.startActivity(in);
                    }
                }
            }
        }
    }

    /**
     * Replays the parked request once, through a new helper instance, and then drops the static
     * references. Later calls do nothing because bFirstTime is cleared first, even when no request
     * was parked.
     */
    public static void onBinderListChange() {
        Log.i(TAG, "onBinderListChange: first" + bFirstTime);
        if (bFirstTime) {
            bFirstTime = false;
            if (mContext != null && mIntent != null) {
                AudioCallHelper helper = new AudioCallHelper();
                helper.processBoardCast(mContext, mIntent);
                mContext = null;
                mIntent = null;
            }
        }
    }

    /**
     * 转换中文为拼音
     *
     * @param chineseString
     * @return
     */
    private String chineseToPinyin(String chineseString) {
        // After filtering, each character above 128 takes the first pinyin reading the library
        // gives, while ASCII letters and digits are copied with their case kept, so "Li Lei!"
        // becomes "LiLei". A character whose conversion throws is skipped.
        String chineseOnly = chineseString.replaceAll(PATTERN_MATCH, "");
        String pinyinString = "";
        char[] nameChar = chineseOnly.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            if (nameChar[i] > 128) {
                try {
                    pinyinString += PinyinHelper.toHanyuPinyinStringArray(
                            nameChar[i], defaultFormat)[0];
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                pinyinString += nameChar[i];
            }
        }
        Log.i(TAG, "pinyinString: " + pinyinString + " chineseString: " + chineseString);
        return pinyinString;
    }

    /**
     * 找到与名称最匹配的音箱和好友
     */
    private ArrayList<TXContactInfo> findContact(Context context, String nickName) {

        // Each contact's name is the remark stored under its uin in the "rename" preferences,
        // falling back to the SDK remark. If the spoken name has nothing left after filtering, the
        // pinyin is empty and an empty list is returned.
        String pinyin = chineseToPinyin(nickName);
        SharedPreferences sp1 = context.getSharedPreferences("rename", Context.MODE_PRIVATE);
        ArrayList<TXBinderInfo> binderList = TXDeviceSDK.getInstance().getDeviceBinderList();
        ArrayList<TXDeviceFriendInfo> contactList = TXDeviceSDK.getInstance().getDeviceFriendList();
        ArrayList<TXContactInfo> matchedList = new ArrayList<>();

        if (!TextUtils.isEmpty(pinyin)) {
            // find binder by name
            for (TXContactInfo tempConnactInfo : binderList) {
                String remarks = sp1.getString(String.valueOf(tempConnactInfo.uin), tempConnactInfo.remark);
                String convertedRemarks = chineseToPinyin(remarks);
                // An exact match discards any partial matches and returns a single entry at once.
                // Binders are checked before friends, so an exact binder match wins over a friend.
                if (convertedRemarks.equals(pinyin)) {
                    matchedList.clear();
                    matchedList.add(tempConnactInfo);
                    Log.i(TAG, "getMatchedContacts totally matched: " + tempConnactInfo.remark);
                    return matchedList;
                } else if (!convertedRemarks.isEmpty() && (convertedRemarks.contains(pinyin) || pinyin.contains
                        (convertedRemarks))) {
                    // This is a partial match: one string contains the other, so the spoken
                    // "lilei" matches the remark "lei". Empty remarks are excluded because an
                    // empty string is contained in every string.
                    matchedList.add(tempConnactInfo);
                    Log.i(TAG, "getMatchedContacts partly matched: " + tempConnactInfo.remark);
                }
            }

            // find contact by name
            for (TXContactInfo tempConnactInfo : contactList) {
                String remarks = sp1.getString(String.valueOf(tempConnactInfo.uin), tempConnactInfo.remark);
                String convertedRemarks = chineseToPinyin(remarks);
                if (convertedRemarks.equals(pinyin)) {
                    matchedList.clear();
                    matchedList.add(tempConnactInfo);
                    Log.i(TAG, "getMatchedContacts totally matched: " + tempConnactInfo.remark);
                    return matchedList;
                } else if (!convertedRemarks.isEmpty() && (convertedRemarks.contains(pinyin) || pinyin.contains
                        (convertedRemarks))) {
                    matchedList.add(tempConnactInfo);
                    Log.i(TAG, "getMatchedContacts partly matched: " + tempConnactInfo.remark);
                }
            }
            if (QLog.isColorLevel()) {
                QLog.d(TAG, 2, "find contact count: " + matchedList.size());
            }
        }

        return matchedList;
    }

    private static String oldMicValue = null;

    public static void switchToBuildInMic()
    {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "switchToBuildInMic");
        }
        // When the file is missing this stores null, and the matching switchToOldMic then restores
        // nothing.
        oldMicValue = readContentFromFile();
        writeContentToFile(MIC_EXTERNAL);
    }

    public static void switchToOldMic()
    {
        if (QLog.isColorLevel()) {
            QLog.d(TAG, 2, "switchToOldMic");
        }
        // Restores the value once and clears it, so a second call writes nothing.
        if (oldMicValue != null)
        {
            writeContentToFile(oldMicValue);
            oldMicValue = null;
        }
    }

    private static String readContentFromFile() {

        String myRead = "";
        File file = new File(MIC_PATH);
        if (!file.exists()) {
            QLog.d(TAG, 2, "readContentFromFile file not exists");
            return null;
        }

        // Reads the whole file in one go, using available() as the size. An exception while
        // reading leaves the empty string as the result rather than null.
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            int length = fileInputStream.available();
            byte[] buffer = new byte[length];
            fileInputStream.read(buffer);
            myRead = new String(buffer, "UTF-8");
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return myRead;
    }

    private static void writeContentToFile(String content) {
        if (MIC_PATH == null || MIC_PATH.isEmpty())
        {
            return;
        }

        File file = new File(MIC_PATH);
        if (file.getParentFile().exists() == false) {
            file.getParentFile().mkdirs();
        }
        try {
            // Deletes and recreates any existing file; errors are only printed.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(content.getBytes());
            fileOutputStream.flush();
            fileOutputStream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the request parked by processBoardCast until onBinderListChange replays it; the
     * Context stays referenced statically until then.
     */
    private static Context mContext = null;
    private static Intent mIntent = null;


    /**
     * Sends the VoiceAssistGuideActivity finish action as a broadcast, so any guide activity still
     * open closes itself.
     */
    private static void finishOldGuideActivity(Context context)
    {
        Intent in = new Intent();
        in.setAction(VoiceAssistGuideActivity.ACTION_FINISH);
        context.sendBroadcast(in);
    }

}
