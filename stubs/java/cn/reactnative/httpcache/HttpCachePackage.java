// Stand-in for the React Native package HttpCachePackage of the npm package react-native-http-cache: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package cn.reactnative.httpcache;

import stubs.EmptyReactPackage;

public class HttpCachePackage extends EmptyReactPackage {
}
