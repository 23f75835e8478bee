/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.model.meta;

/** A device this app would serve itself (it serves none) */
public class LocalDevice extends Device {

	public LocalDevice(DeviceIdentity identity, DeviceDetails details) {
		super(identity, details);
	}
}
