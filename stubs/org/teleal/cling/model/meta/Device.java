/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.model.meta;

/** A UPnP device: who it is and what it says of itself */
public class Device {

	private final DeviceIdentity identity;
	private final DeviceDetails details;

	public Device(DeviceIdentity identity, DeviceDetails details) {
		this.identity = identity;
		this.details = details;
	}

	public DeviceIdentity getIdentity() {
		return identity;
	}

	public DeviceDetails getDetails() {
		return details;
	}
}
