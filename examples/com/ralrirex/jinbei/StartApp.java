/*
 * Boots the app under Robolectric and prints what MainApplication's onCreate left behind: whether
 * the static context is set, whether the CrashHandler singleton is the default handler, whether
 * SoLoader's source list exists, and the React host's packages, developer-support flag and main
 * module name. The host's protected getters are reached through MainApplicationTest.call, so this
 * class compiles only alongside that test class.
 */
package com.ralrirex.jinbei;

import com.facebook.react.ReactNativeHost;
import com.facebook.soloader.SoLoader;
import com.ralrirex.jinbei.util.CrashHandler;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its Android host: Robolectric creates MainApplication from the manifest and
 * runs its onCreate. Prints what came up. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName()
                + " (context set: " + (MainApplication.getContext() != null) + ")");
        // An identity comparison, so this prints true only when the singleton itself is the
        // current default handler.
        System.out.println("crash handler installed: "
                + (Thread.getDefaultUncaughtExceptionHandler() == CrashHandler.getInstance()));
        // The private static sSoSources field is read by reflection, and a non-null value is taken
        // to mean SoLoader was initialised.
        Field sources = SoLoader.class.getDeclaredField("sSoSources");
        sources.setAccessible(true);
        System.out.println("SoLoader initialised: " + (sources.get(null) != null));
        ReactNativeHost host = app.getReactNativeHost();
        // getPackages is protected, so the reflective helper is used; the cast to List<?> leaves
        // the element type unchecked.
        List<?> packages = (List<?>) MainApplicationTest.call(host, "getPackages");
        System.out.println("React host packages: " + packages.size());
        for (Object p : packages) {
            System.out.println("  " + p.getClass().getName());
        }
        System.out.println("developer support: " + host.getUseDeveloperSupport());
        System.out.println("JS main module: " + MainApplicationTest.call(host, "getJSMainModuleName"));
    }
}
