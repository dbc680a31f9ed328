// Stand-in for the React Native package RNGestureHandlerPackage of the npm package react-native-gesture-handler: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.swmansion.gesturehandler.react;

import stubs.EmptyReactPackage;

public class RNGestureHandlerPackage extends EmptyReactPackage {
}
