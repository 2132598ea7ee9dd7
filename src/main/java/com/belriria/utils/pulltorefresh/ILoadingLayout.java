/*
 * Lets callers change the header or footer texts through PullToRefreshBase.getLoadingLayoutProxy.
 * Each setter also redraws the text currently shown.
 */
package com.belriria.utils.pulltorefresh;

/**
 * The texts a pull-to-refresh header or footer shows while pulled, past the release point, and refreshing.
 */
public interface ILoadingLayout {

    void setPullLabel(CharSequence pullLabel);

    void setRefreshingLabel(CharSequence refreshingLabel);

    void setReleaseLabel(CharSequence releaseLabel);
}
