// Stand-in for the React Native package GetPixelColorPackage of the npm package react-native-get-pixel-color: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.reactlibrary;

import stubs.EmptyReactPackage;

public class GetPixelColorPackage extends EmptyReactPackage {
}
