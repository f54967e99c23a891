package com.tencent.ktsdk.query;

import com.tencent.ktsdk.main.sdk_interface.QueryInfoInterface;

/**
 * The query object TvTencentSdk.getQueryInterface creates by name.
 */
public class QueryInfoMng implements QueryInfoInterface {
}
