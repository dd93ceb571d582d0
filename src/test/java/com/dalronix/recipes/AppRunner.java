package com.dalronix.recipes;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.net.BindException;

import stubserver.StubServer;

/**
 * Robolectric's runner with the stand-in server up before App starts, as the app's servers are on a device.
 * The server's classes stay outside the sandbox, so that every test and the start share the one server.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            for (int i = 0; ; i++) {
                try {
                    StubServer.start(StubServer.PORT);
                    return;
                } catch (BindException e) {
                    // another run on this machine holds the port
                    if (i == 300) throw e;
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubserver").build();
    }
}
