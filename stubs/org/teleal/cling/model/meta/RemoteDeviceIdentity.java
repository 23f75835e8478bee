/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.model.meta;

import java.net.URL;

/** A device on the network, known by the URL of its description */
public class RemoteDeviceIdentity extends DeviceIdentity {

	private final URL descriptorURL;

	public RemoteDeviceIdentity(URL descriptorURL) {
		this.descriptorURL = descriptorURL;
	}

	public URL getDescriptorURL() {
		return descriptorURL;
	}
}
