/*
 * Callback through which PagerAdDownloader reports, on the main thread, a loaded pager ad or a
 * failure.
 */
package com.lorbemex.pagerad;

/**
 * listener for pager ad loader
 *
 */
public interface PagerAdLoadListener {
public abstract void onLoadComplete(PagerAdInfo pagerAdInfo);
public abstract void onLoadError(Exception e);
}
