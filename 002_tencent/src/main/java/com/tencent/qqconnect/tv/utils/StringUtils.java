/*
 * Splits a string on commas and returns the integer after the first '=' of each complete segment,
 * in order; only segments followed by a comma are read.
 */
package com.tencent.qqconnect.tv.utils;

import android.text.TextUtils;

import com.tencent.device.QLog;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    /**
     * Collects the integer values of the comma-terminated "name=value" pairs in the given string.
     */
    public static List<Integer> getAVRoomVideoLimit(String key) {
        List<Integer> list = new ArrayList<>();
        if (TextUtils.isEmpty(key)) {
            return list;
        }

        int s = 0;
        int length = key.length();
        int index = key.indexOf(",", s);
        while (index != -1) {
            String subStr = key.substring(s, index);
            QLog.w("dingding", 2, "subStr: " + subStr);
            if (!TextUtils.isEmpty(subStr)) {
                int idx = subStr.indexOf("=");
                // Example: "a=1,b=x,c=3," gives [1, 3], because "b=x" fails the digit check below;
                // without the final comma, "c=3" would be dropped as well.
                if (idx != -1 && (idx + 1) < subStr.length()) {
                    String num = subStr.substring(idx + 1);
                    // A digit run beyond int range still matches this pattern, and Integer.valueOf
                    // then throws NumberFormatException.
                    if (num.matches("-?[0-9]+")) {
                        list.add(Integer.valueOf(num));
                    }
                }
            }
            s = index + 1;
            if (s >= length) {
                break;
            }
            index = key.indexOf(",", s);
        }

        return list;
    }
}
