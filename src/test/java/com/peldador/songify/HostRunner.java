package com.peldador.songify;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the app's own HttpClient: android-all keeps a few leftover org.apache.http
 * classes (an old SSLSocketFactory among them) that don't fit HttpClient 4.5, so the sandbox
 * leaves that package to the test's class path, where HttpClient comes first.
 */
public class HostRunner extends RobolectricTestRunner {
	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// Applies to each test method's sandbox.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
