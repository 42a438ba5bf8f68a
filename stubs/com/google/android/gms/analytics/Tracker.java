// Stand-in for Google Play services' analytics Tracker: records and sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {

	Tracker() {
	}
}
