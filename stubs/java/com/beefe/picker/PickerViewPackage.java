// Stand-in for the React Native package PickerViewPackage of the npm package react-native-picker: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.beefe.picker;

import stubs.EmptyReactPackage;

public class PickerViewPackage extends EmptyReactPackage {
}
