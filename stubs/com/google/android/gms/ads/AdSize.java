// Stand-in for Google Play services' AdSize: names a banner size that AdView ignores.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
