// Stand-in for the ad SDK's listener (com.google.android.gms.ads): the callbacks an app may override, all empty.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdClosed() {}

	public void onAdFailedToLoad(int errorCode) {}

	public void onAdLeftApplication() {}

	public void onAdOpened() {}

	public void onAdLoaded() {}
}
