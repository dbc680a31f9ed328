// Stand-in for the React Native package OrientationPackage of the npm package react-native-orientation: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.github.yamill.orientation;

import stubs.EmptyReactPackage;

public class OrientationPackage extends EmptyReactPackage {
}
