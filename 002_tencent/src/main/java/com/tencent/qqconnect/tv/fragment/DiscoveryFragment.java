package com.tencent.qqconnect.tv.fragment;

/**
 * 发现页卡. MainActivity keeps a field of this type but never creates or adds it; the page has
 * no content of its own.
 */
public class DiscoveryFragment extends BaseFragment {
}
