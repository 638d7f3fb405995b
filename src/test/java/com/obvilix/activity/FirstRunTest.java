package com.obvilix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ellavel.push.ToDoTaskService1;
import com.obvilix.utils.PreferencesHelper;


import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/**
 * Each test starts from a fresh app: no stored user id and a reachable StubServer unless the test
 * sets StubServer.down.
 */
public class FirstRunTest extends AppTestBase {

	@Test
	public void firstRunRegistersTheDeviceStartsPushAndOpensTheMainScreen() throws Exception {
		Main_sd main = launch();
		assertEquals("10001", PreferencesHelper.getStringData("set_user"));
		Intent service = shadowOf(main.getApplication()).getNextStartedService();
		assertEquals(ToDoTaskService1.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void aLaterRunSkipsRegistrationAndOpensTheMainScreenAfterItsPause() throws Exception {
		PreferencesHelper.getPreferences(org.robolectric.RuntimeEnvironment.getApplication());
		// Presets the user id an earlier run's registration would have left, so this run counts as
		// a later one.
		PreferencesHelper.setInfo("set_user", "10001");
		long start = System.currentTimeMillis();
		InitActivity init = launcher();
		// Even with nothing to fetch, the launcher holds its screen for at least 3000 ms.
		assertTrue(System.currentTimeMillis() - start >= 3000);
		assertTrue(StubServer.uids.isEmpty());
		assertNull(shadowOf(init.getApplication()).getNextStartedService());
		follow(init, Main_sd.class);
	}

	@Test
	public void aNetworkFailureToastsAndFinishes() throws Exception {
		StubServer.down = true;
		InitActivity init = launcher();
		assertEquals("网络异常,请检查网络", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(init).getNextStartedActivity());
		// A failed registration stores no user id, so the next run registers again.
		assertEquals("", PreferencesHelper.getStringData("set_user"));
	}
}
