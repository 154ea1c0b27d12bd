/*
 * Checks that CommonUtils.commit still applies a fragment transaction begun after the activity has
 * saved its state, a point at which a plain commit is refused by the FragmentManager.
 */
package com.jd.mrd.common.util;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilsTest {

	@Test
	public void aTransactionCommittedAfterTheStateIsSavedIsApplied() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		// Pausing, stopping and saving state puts the FragmentManager into its state-saved
		// condition.
		controller.pause().stop().saveInstanceState(new Bundle());
		FragmentManager manager = controller.get().getFragmentManager();

		CommonUtils.commit(manager.beginTransaction().add(new Fragment(), "late"));
		// Runs the queued transaction at once, so the fragment can be looked up by its tag.
		manager.executePendingTransactions();
		assertNotNull(manager.findFragmentByTag("late"));
	}
}
