/*
 * Plain holder with four public fields: a validation text, a message, a contact and a long number.
 */
package com.tencent.qqconnect.tv.bean;

import com.tencent.device.info.TXContactInfo;
import com.tencent.device.info.TXMessageInfo;

public class NewFriendRspBean {

    public String validationMsg;
    public TXMessageInfo msg;
    public TXContactInfo contact;
    public long socialNumber;
}
