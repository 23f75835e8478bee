/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.model.meta;

/** A device found on the network */
public class RemoteDevice extends Device {

	public RemoteDevice(RemoteDeviceIdentity identity, DeviceDetails details) {
		super(identity, details);
	}

	@Override
	public RemoteDeviceIdentity getIdentity() {
		return (RemoteDeviceIdentity) super.getIdentity();
	}
}
