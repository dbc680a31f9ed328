// Stand-in for the React Native package RNSoundLevel of the npm package react-native-sound-level: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.punarinta.RNSoundLevel;

import stubs.EmptyReactPackage;

public class RNSoundLevel extends EmptyReactPackage {
}
