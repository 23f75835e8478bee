/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.registry;

import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The devices found so far; its listeners hear of each new one */
public class Registry {

	private final List<RemoteDevice> devices = new CopyOnWriteArrayList<RemoteDevice>();
	private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<DefaultRegistryListener>();

	public Collection<Device> getDevices() {
		return new ArrayList<Device>(devices);
	}

	public void addListener(DefaultRegistryListener listener) {
		listeners.add(listener);
	}

	/** Adds a device once, by its description URL, and tells the listeners */
	public void addDevice(RemoteDevice device) {
		// Cling keys devices by UDN and expires them; this does neither.
		for (RemoteDevice known : devices) {
			if (known.getIdentity().getDescriptorURL().equals(device.getIdentity().getDescriptorURL())) {
				return;
			}
		}
		devices.add(device);
		for (DefaultRegistryListener listener : listeners) {
			listener.remoteDeviceAdded(this, device);
		}
	}
}
