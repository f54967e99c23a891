/*
 * Adds nothing to AudioInfo; it only gives FM items their own subtype.
 */
package com.tencent.qqconnect.tv.info;

public class FMInfo extends AudioInfo{
}
