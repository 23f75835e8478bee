/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.android;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/** What the bound UPnP service hands to its clients */
public interface AndroidUpnpService {

	Registry getRegistry();

	ControlPoint getControlPoint();
}
