// Stand-in for the React Native package RNI18nPackage of the npm package react-native-i18n: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.AlexanderZaytsev.RNI18n;

import stubs.EmptyReactPackage;

public class RNI18nPackage extends EmptyReactPackage {
}
