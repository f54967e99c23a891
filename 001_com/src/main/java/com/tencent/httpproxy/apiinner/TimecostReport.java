package com.tencent.httpproxy.apiinner;

/** Time costs of one play's steps (no step fills one in this proxy). */
public class TimecostReport {
}
