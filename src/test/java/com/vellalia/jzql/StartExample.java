/*
 * Walks the normal start path and prints each bridge call; it asserts nothing.
 */
package com.vellalia.jzql;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start: Android starts AppStart, then the activity it opened; then Lua asks for
 * the app's info and the IMSI, and what reaches the bridge is printed.
 */
public class StartExample extends GameTest {

	@Test
	public void run() {
		AppStart launcher = Robolectric.buildActivity(AppStart.class).setup().get();
		// The activity is built from the intent AppStart started, not from a fresh one.
		Robolectric.buildActivity(JZQL.class, shadowOf(launcher).getNextStartedActivity()).setup();
		LuaOpInf.getAppInfo(1);
		LuaOpInf.getImsi(2);
		for (String call : lua()) {
			System.out.println("Lua <- " + call);
		}
	}
}
