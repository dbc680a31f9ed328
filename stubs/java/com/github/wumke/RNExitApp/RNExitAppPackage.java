// Stand-in for the React Native package RNExitAppPackage of the npm package react-native-exit-app: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.github.wumke.RNExitApp;

import stubs.EmptyReactPackage;

public class RNExitAppPackage extends EmptyReactPackage {
}
