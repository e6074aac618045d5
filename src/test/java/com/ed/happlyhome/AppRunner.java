package com.ed.happlyhome;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric, with the classes that hold the app's native methods left uninstrumented, so that
 * their natives bind to the stand-in libraries of stubs/native instead of doing nothing.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotInstrumentClass("com.privaria.cloud.STCPClient")
                .doNotInstrumentClass("com.privaria.cloud.CloudStorage")
                .doNotInstrumentPackage("com.media.tool")
                .build();
    }
}
