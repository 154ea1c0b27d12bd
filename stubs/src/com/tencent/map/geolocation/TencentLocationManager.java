// Stand-in for the Tencent location SDK's TencentLocationManager: reports on the main looper the last known location of Android's LocationManager (error 0), or null with error 1, every interval until removeUpdates.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class TencentLocationManager {
	/** error reported when no provider has a last known location */
	private static final int ERROR_NO_LOCATION = 1;

	private static TencentLocationManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<TencentLocationListener, Runnable> reports = new HashMap<TencentLocationListener, Runnable>();

	private TencentLocationManager(Context context) {
		this.context = context;
	}

	public static synchronized TencentLocationManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (instance == null || instance.context != app) {
			instance = new TencentLocationManager(app);
		}
		return instance;
	}

	public void setCoordinateType(int coordinateType) {
	}

	public int requestLocationUpdates(TencentLocationRequest request, final TencentLocationListener listener) {
		removeUpdates(listener);
		final long interval = request.getInterval();
		Runnable report = new Runnable() {
			@Override
			public void run() {
				if (reports.get(listener) != this) {
					return;
				}
				Location last = lastKnownLocation();
				if (interval > 0) {
					handler.postDelayed(this, interval);
				} else {
					reports.remove(listener);
				}
				if (last != null) {
					listener.onLocationChanged(new DeviceLocation(last), 0, "OK");
				} else {
					listener.onLocationChanged(null, ERROR_NO_LOCATION, "no last known location");
				}
			}
		};
		reports.put(listener, report);
		handler.post(report);
		return 0;
	}

	public void removeUpdates(TencentLocationListener listener) {
		Runnable report = reports.remove(listener);
		if (report != null) {
			handler.removeCallbacks(report);
		}
	}

	/** the newest last known location over all providers, or null */
	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		for (String provider : lm.getAllProviders()) {
			try {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		return best;
	}

	private static class DeviceLocation implements TencentLocation {
		private final Location location;

		DeviceLocation(Location location) {
			this.location = location;
		}

		@Override
		public double getLatitude() {
			return location.getLatitude();
		}

		@Override
		public double getLongitude() {
			return location.getLongitude();
		}
	}
}
