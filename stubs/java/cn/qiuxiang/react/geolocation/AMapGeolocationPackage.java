// Stand-in for the React Native package AMapGeolocationPackage of the npm package react-native-amap-geolocation: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package cn.qiuxiang.react.geolocation;

import stubs.EmptyReactPackage;

public class AMapGeolocationPackage extends EmptyReactPackage {
}
