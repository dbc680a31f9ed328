// Host side of the Android host (Robolectric), not app code: Robolectric picks this class up by its
// name in place of MainApplication. A phone always sets ApplicationInfo.nativeLibraryDir, which
// SoLoader.init reads; Robolectric leaves it null, so this sets it to an existing folder first.
package com.ralrirex.jinbei;

public class TestMainApplication extends MainApplication {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getFilesDir().getAbsolutePath();
        super.onCreate();
    }
}
