// Stand-in for the React Native package ARTPackage of the npm package @react-native-community/art: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.reactnativecommunity.art;

import stubs.EmptyReactPackage;

public class ARTPackage extends EmptyReactPackage {
}
