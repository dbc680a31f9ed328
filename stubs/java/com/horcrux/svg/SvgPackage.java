// Stand-in for the React Native package SvgPackage of the npm package react-native-svg: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.horcrux.svg;

import stubs.EmptyReactPackage;

public class SvgPackage extends EmptyReactPackage {
}
