/*
 * Holds a single Otto Bus in a static field that init must create before any other call. Register
 * and unregister throw from checkInit when init was never called, but silently ignore errors from
 * the bus itself. Post catches every error, including a missing bus, and prints it.
 */
package com.obrilio.batak.base;

import com.squareup.otto.Bus;

import java.util.Objects;

public class BusProvider {

	public static Bus sBus;

	public static void init() {
		sBus = new Bus();
	}

	public static void register(Object object) {
		checkInit();
		try {
			sBus.register(object);
		} catch (Exception e) {
		}
	}

	public static void unregister(Object object) {
		checkInit();
		try {
			sBus.unregister(object);
		} catch (Exception e) {
		}
	}

	public static void post(Object object) {
		try {
			checkInit();
			// Null events are dropped without posting.
			if (object != null)
				sBus.post(object);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void checkInit() {
		Objects.requireNonNull(sBus, "You must call init() method before you can access bus");
	}
	
	private BusProvider() {}
}
