package com.jd.mrd.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DesUtilTest {

	@Test
	public void rememberedPasswordRoundTrips() throws Exception {
		String password = "pässwörd-123";
		String stored = DesUtil.encodeDes(password);
		assertFalse(stored.contains(password));
		assertEquals(password, DesUtil.decodeDes(stored));
	}
}
