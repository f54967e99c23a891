package com.tencent.tads.main;

/**
 * An ad order of the app's own ad places (splash, banner, poster, sponsor, stream), or an empty
 * one that only counts the place.
 */
public interface ITadOrder {
    boolean isEmpty();

    String getId();
}
