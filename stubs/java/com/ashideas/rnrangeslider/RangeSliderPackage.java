// Stand-in for the React Native package RangeSliderPackage of the npm package react-native-range-slider: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.ashideas.rnrangeslider;

import stubs.EmptyReactPackage;

public class RangeSliderPackage extends EmptyReactPackage {
}
