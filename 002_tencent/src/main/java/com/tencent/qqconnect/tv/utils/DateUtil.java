/*
 * Returns the current time formatted as "yyyy-MM-dd HH:mm:ss.SSS" in the default time zone and
 * locale, or the placeholder "xx" if formatting throws.
 */
package com.tencent.qqconnect.tv.utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取当前日期
 * <p>
 */

public class DateUtil {

    public static String getDate() {
        String strDate = "xx";
        try {
            long timeStamp = System.currentTimeMillis();  //获取当前时间
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            Date netDate = new Date(timeStamp);
            strDate = dateFormat.format(netDate);
        } catch (Exception ex) {

        }
        return strDate;
    }

}
