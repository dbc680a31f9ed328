// Stand-in for the React Native package RNCameraPackage of the npm package react-native-camera: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package org.reactnative.camera;

import stubs.EmptyReactPackage;

public class RNCameraPackage extends EmptyReactPackage {
}
