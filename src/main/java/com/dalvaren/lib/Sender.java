package com.dalvaren.lib;

/**
 * A link to the TV that must be opened before use and closed after.
 */
public interface Sender {

	/**
	 * Opens the link. Nothing may be sent before this succeeds.
	 */
	void initialize() throws Exception;

	void uninitialize();

	/**
	 * True only between a successful initialize and uninitialize.
	 */
	boolean isInitialized();
}
