package de.daltalix.android.idhashlib;

/** Whether RequestData also collects the device ids while the Play services are present; off. */
public final class DeviceIds {
	private static boolean enabled = false;

	private DeviceIds() {}

	public static boolean getEnabled() {
		return enabled;
	}
}
