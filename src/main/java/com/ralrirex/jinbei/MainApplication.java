/*
 * Serves as the application class for a React Native app. It supplies the ReactNativeHost that the
 * framework obtains through getReactNativeHost, and it performs process-wide setup in onCreate.
 * The host lists the native module packages exposed to JavaScript, turns developer support off and
 * names "index" as the JavaScript entry module. onCreate caches the application context in a
 * static field for getContext, initialises SoLoader and then installs the crash handler.
 */
package com.ralrirex.jinbei;

import android.app.Application;
import android.content.Context;

import cn.jystudio.local.barcode.recognizer.LocalBarcodeRecognizerPackage;
import cn.qiuxiang.react.geolocation.AMapGeolocationPackage;
import cn.reactnative.httpcache.HttpCachePackage;

import com.AlexanderZaytsev.RNI18n.RNI18nPackage;
import com.RNFetchBlob.RNFetchBlobPackage;
import com.ashideas.rnrangeslider.RangeSliderPackage;
import com.beefe.picker.PickerViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.futurepress.staticserver.FPStaticServerPackage;
import com.github.wumke.RNExitApp.RNExitAppPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.ralrirex.jinbei.pack.RalrirexBlePackage;
import com.ralrirex.jinbei.pack.ViewPackage;
import com.ralrirex.jinbei.util.CrashHandler;
import com.punarinta.RNSoundLevel.RNSoundLevel;
import com.pusherman.networkinfo.RNNetworkInfoPackage;
import com.reactlibrary.GetPixelColorPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecommunity.art.ARTPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.rnziparchive.RNZipArchivePackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.tuanpm.RCTMqtt.RCTMqttPackage;

import io.realm.react.RealmReactPackage;

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;
import org.wonday.pdf.RCTPdfView;

public class MainApplication extends Application implements ReactApplication {

  private static Context context;
  /**
   * Built once per Application instance as a final field, so every call to getReactNativeHost
   * returns this same host.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Returning false disables React Native developer support features such as the developer
      // menu.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
      // Each package registers native modules or views with the JavaScript side; a module whose
      // package is not listed here is not available to JavaScript.
      return Arrays.<ReactPackage>asList(
          new MainReactPackage(),
            new RNSoundLevel(),
            new GetPixelColorPackage(),
          new FPStaticServerPackage(),
          new HttpCachePackage(),
          new OrientationPackage(),
          new RCTMqttPackage(),
          new RNNetworkInfoPackage(),
          new RNExitAppPackage(),
          new PickerPackage(),
          new RNZipArchivePackage(),
          new RangeSliderPackage(),
          new ARTPackage(),
          new RNFSPackage(),
          new LocalBarcodeRecognizerPackage(),
          new ImagePickerPackage(),
          new RNCameraPackage(),
          new SvgPackage(),
          new PickerViewPackage(),
          new RCTPdfView(),
          new RNFetchBlobPackage(),
          new RNI18nPackage(),
          new RealmReactPackage(),
          new RNGestureHandlerPackage(),
          new RalrirexBlePackage(),
          new ViewPackage(),
          new RNCWebViewPackage(),
          new AMapGeolocationPackage()
      );
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Stored first so that getContext already returns a value while the rest of startup, including
    // the crash handler setup, runs.
    context = getApplicationContext();

    // React Native loads its native libraries through SoLoader, so this must run before the React
    // host starts; false means no exopackage is used.
    SoLoader.init(this, /* native exopackage */ false);

      // 初始化错误处理器
    CrashHandler.getInstance().init(getApplicationContext());
  }

  /**
   * Returns null until MainApplication.onCreate has run.
   */
  public static Context getContext() {
    return context;
  }
}
