/*
 * Checks the Intro splash screen: two seconds after it shows, it starts MainActivity once and
 * finishes itself. A pause and resume in between does not change this, and once back has been
 * pressed nothing is started. Time is advanced on the paused main looper, so the delay is exact.
 */
package com.pb.my9;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {
	@Test
	public void splashOpensMainActivityAfterTwoSecondsAndFinishes() {
		Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
		ShadowActivity shadow = shadowOf(intro);
		assertTrue(intro.findViewById(R.id.splashscreen).isShown());

		// At 1900 ms, 100 ms before the delay ends, nothing has started yet.
		Driver.idle(1900);
		assertNull(shadow.peekNextStartedActivity());
		assertFalse(intro.isFinishing());

		Driver.idle(200);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(intro.isFinishing());
	}

	@Test
	public void splashOpensMainActivityOnceAfterAReturnAndNotAfterBack() {
		ActivityController<Intro> controller = Robolectric.buildActivity(Intro.class).setup();
		ShadowActivity shadow = shadowOf(controller.get());
		Driver.idle(1000);
		// A pause and resume one second in must still lead to exactly one start.
		controller.pause().resume();
		Driver.idle(5000);
		assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertNull(shadow.getNextStartedActivity());

		controller = Robolectric.buildActivity(Intro.class).setup();
		shadow = shadowOf(controller.get());
		// Pressing back before the delay has passed cancels the start.
		controller.get().onBackPressed();
		controller.pause();
		Driver.idle(5000);
		assertNull(shadow.getNextStartedActivity());
	}
}
