package com.ed.happlyhome;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.content.ContentProvider;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Sandbox;

import standin.admin.AdminApi;
import standin.camera.CameraCloud;

/**
 * Robolectric, with the classes that hold the app's native methods left uninstrumented, so that
 * their natives bind to the stand-in libraries of stubs/native instead of doing nothing.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    /**
     * Robolectric makes a new Application for every test in one JVM; the app's process-wide
     * CloudConfig refuses a second initialize, so it is cleared first, as a new process would be.
     */
    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Field inst = sandbox.getRobolectricClassLoader().loadClass("com.privaria.cloud.CloudConfig").getDeclaredField("sInst");
        inst.setAccessible(true);
        inst.set(null, null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return HostLifecycle.class;
    }

    /** Does what the system does when the app's process starts: creates its declared providers. */
    public static class HostLifecycle extends DefaultTestLifecycle {
        @Override
        public void beforeTest(Method method) {
            super.beforeTest(method);
            // A new process has a new event bus: screens of earlier tests stop receiving events.
            try {
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            // A new process has the platform's crash handler, not the ones that an earlier test's
            // app installed (its crash reporter ends the whole JVM, and the earlier test's threads
            // still run): the host's one reports the crash.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.err.println("Uncaught exception in thread " + thread.getName());
                e.printStackTrace();
            });
            // The stand-ins outlive the test: a request that an earlier test sent must not pass
            // for this test's own, and an update that it offered is offered no more.
            CameraCloud.forgetRequests();
            AdminApi.firmware = 0;
            AdminApi.appVersionCode = 0;
            try {
                Context app = RuntimeEnvironment.getApplication();
                ProviderInfo[] providers = app.getPackageManager()
                        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
                for (ProviderInfo p : providers)
                    if (!p.name.startsWith("androidx.core.content.FileProvider"))
                        Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class), p.authority);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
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
