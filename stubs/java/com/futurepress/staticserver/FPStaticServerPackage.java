// Stand-in for the React Native package FPStaticServerPackage of the npm package react-native-static-server: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.futurepress.staticserver;

import stubs.EmptyReactPackage;

public class FPStaticServerPackage extends EmptyReactPackage {
}
