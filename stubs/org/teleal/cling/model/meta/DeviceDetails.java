/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.model.meta;

/** What a device description says: friendly name, manufacturer, model */
public class DeviceDetails {

	private final String friendlyName;
	private final ManufacturerDetails manufacturerDetails;
	private final ModelDetails modelDetails;

	public DeviceDetails(String friendlyName, String manufacturer, String modelDescription) {
		this.friendlyName = friendlyName;
		this.manufacturerDetails = new ManufacturerDetails(manufacturer);
		this.modelDetails = new ModelDetails(modelDescription);
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public ManufacturerDetails getManufacturerDetails() {
		return manufacturerDetails;
	}

	public ModelDetails getModelDetails() {
		return modelDetails;
	}

	public static class ManufacturerDetails {
		private final String manufacturer;

		ManufacturerDetails(String manufacturer) {
			this.manufacturer = manufacturer;
		}

		public String getManufacturer() {
			return manufacturer;
		}
	}

	public static class ModelDetails {
		private final String modelDescription;

		ModelDetails(String modelDescription) {
			this.modelDescription = modelDescription;
		}

		public String getModelDescription() {
			return modelDescription;
		}
	}
}
