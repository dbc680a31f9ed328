// Stand-in for the React Native package PickerPackage of the npm package react-native-image-crop-picker: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.reactnative.ivpusic.imagepicker;

import stubs.EmptyReactPackage;

public class PickerPackage extends EmptyReactPackage {
}
