// Stand-in for the ad SDK's listener (the SDK cannot be had here): the callbacks GoogleAdView may
// report. The stand-in fetches nothing, so it never calls them.
package com.google.ads;

public interface AdViewListener {
	void onClickAd();

	void onStartFetchAd();

	void onFinishFetchAd();
}
