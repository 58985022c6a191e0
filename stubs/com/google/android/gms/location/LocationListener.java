// Stand-in for Google Play services location; hands on to Android's LocationManager (see README).
package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location listener; LocationClient calls it with each fix.
 */
public interface LocationListener {
	void onLocationChanged(Location location);
}
