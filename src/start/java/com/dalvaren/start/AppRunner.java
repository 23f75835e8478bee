package com.dalvaren.start;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric as the app's host. httpclient 4.5 is loaded as it is, not android-all's few
 * stripped org.apache.http classes, so the app's HTTP calls work inside the sandbox.
 */
public class AppRunner extends RobolectricTestRunner {

	public AppRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The package and the client class are left to the parent class loader, so Robolectric
		// neither instruments them nor serves android-all's copies.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.impl.client.DefaultHttpClient")
				.build();
	}
}
