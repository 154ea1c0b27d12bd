/*
 * Checks the location helper under Robolectric. A Recorder subclass keeps every locationChanged
 * report, and each test idles the main looper until a report arrives. One test seeds a last known
 * network location and expects exactly that fix back with error 0, reported once. The other seeds
 * nothing and expects a null location with a non-zero error.
 */
package com.jd.mrd.common.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jd.mrd.villagemgr.TestSupport;
import com.tencent.map.geolocation.TencentLocation;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TencentLocationHelperTest {

	/** keeps every report */
	private static class Recorder extends TencentLocationHelper {
		/**
		 * Parallel lists: entry i of errors belongs to entry i of locations.
		 */
		final List<TencentLocation> locations = new ArrayList<TencentLocation>();
		final List<Integer> errors = new ArrayList<Integer>();

		Recorder(Context context) {
			super(context);
		}

		@Override
		protected void statusUpdate(String name, int status, String desc) {
		}

		@Override
		protected void locationChanged(TencentLocation location, int error, String reason) {
			locations.add(location);
			errors.add(error);
		}

		@Override
		protected void locationError() {
		}
	}

	@Test
	public void reportsTheLastKnownLocationOnce() {
		Application app = RuntimeEnvironment.getApplication();
		Location last = new Location(LocationManager.NETWORK_PROVIDER);
		last.setLatitude(39.9);
		last.setLongitude(116.4);
		last.setTime(System.currentTimeMillis());
		// The shadow LocationManager hands out this fix as the network provider's last known
		// location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, last);

		final Recorder helper = new Recorder(app);
		helper.startLocation(1000, true);
		TestSupport.idleUntil(() -> !helper.locations.isEmpty());
		assertEquals(Integer.valueOf(0), helper.errors.get(0));
		assertEquals(39.9, helper.locations.get(0).getLatitude(), 1e-9);
		assertEquals(116.4, helper.locations.get(0).getLongitude(), 1e-9);

		// a single-shot request stops after its first report
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
		assertEquals(1, helper.locations.size());
	}

	@Test
	public void reportsAnErrorWhenThereIsNoLocation() {
		final Recorder helper = new Recorder(RuntimeEnvironment.getApplication());
		helper.startLocation(1000, true);
		TestSupport.idleUntil(() -> !helper.errors.isEmpty());
		// A failure still arrives through locationChanged, with a null location.
		assertNull(helper.locations.get(0));
		assertNotEquals(Integer.valueOf(0), helper.errors.get(0));
	}
}
