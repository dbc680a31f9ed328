// Stand-in for the React Native package RCTPdfView of the npm package react-native-pdf: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package org.wonday.pdf;

import stubs.EmptyReactPackage;

public class RCTPdfView extends EmptyReactPackage {
}
