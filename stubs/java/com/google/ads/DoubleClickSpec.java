// Stand-in for the ad SDK's ad request spec (the SDK cannot be had here): it only keeps the ad
// unit and the size profile.
package com.google.ads;

public class DoubleClickSpec {
	public enum SizeProfile { XL }

	private final String adUnit;
	private SizeProfile sizeProfile;

	public DoubleClickSpec(String adUnit) {
		this.adUnit = adUnit;
	}

	public void setSizeProfile(SizeProfile sizeProfile) {
		this.sizeProfile = sizeProfile;
	}
}
