/*
 * Checks what MainApplication's onCreate sets up under Robolectric: the static context,
 * CrashHandler as the default handler, and a React host with 28 packages in a fixed order,
 * developer support off and "index" as the main module. A second test installs a recording
 * handler, runs CrashHandler.init, throws an exception through it, and expects both a crash log
 * and the same exception at the earlier handler. The package-visible call helper is also used by
 * StartApp.
 */
package com.ralrirex.jinbei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.ralrirex.jinbei.pack.RalrirexBlePackage;
import com.ralrirex.jinbei.pack.ViewPackage;
import com.ralrirex.jinbei.util.CrashHandler;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startCreatesTheReactHostWithAllPackages() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        assertSame(app, MainApplication.getContext());
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        ReactNativeHost host = app.getReactNativeHost();
        List<ReactPackage> packages = (List<ReactPackage>) call(host, "getPackages");
        // These positions are fixed: MainReactPackage first and the app's two own packages at 24
        // and 25, so reordering getPackages breaks these assertions.
        assertEquals(28, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);
        assertTrue(packages.get(24) instanceof RalrirexBlePackage);
        assertTrue(packages.get(25) instanceof ViewPackage);
        assertFalse(host.getUseDeveloperSupport());
        assertEquals("index", call(host, "getJSMainModuleName"));
    }

    /** The host's own getters are protected: the React instance manager calls them. */
    static Object call(ReactNativeHost host, String getter) throws Exception {
        // The method is looked up on ReactNativeHost, but invoke dispatches virtually, so the
        // app's override of the getter runs.
        Method method = ReactNativeHost.class.getDeclaredMethod(getter);
        method.setAccessible(true);
        return method.invoke(host);
    }

    @Test
    public void uncaughtExceptionIsWrittenThenHandedOn() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        AtomicReference<Throwable> previous = new AtomicReference<>();
        // Installed before init so that init records this lambda as its predecessor, the handler
        // it hands on to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous.set(e));
        CrashHandler.getInstance().init(app);

        RuntimeException crash = new IllegalStateException("lamp gone");
        // Called through whatever the default handler now is, which after init should be the
        // CrashHandler.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, previous.get());
        // Files are matched only on the crash_ prefix that CrashHandler uses, and exactly one such
        // file is expected.
        File[] logs = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash_"));
        assertEquals(1, logs.length);
        String text = new String(Files.readAllBytes(logs[0].toPath()));
        assertTrue(text.contains("IllegalStateException: lamp gone"));
        // The trace contains this test method because the exception was created here, not thrown
        // from elsewhere.
        assertTrue(text.contains("uncaughtExceptionIsWrittenThenHandedOn"));
    }
}
