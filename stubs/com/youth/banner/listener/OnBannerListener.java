package com.youth.banner.listener;

/**
 * Stand-in for the youth Banner's click listener (com.youth.banner:banner, not served).
 */
public interface OnBannerListener {

    void OnBannerClick(int position);
}
