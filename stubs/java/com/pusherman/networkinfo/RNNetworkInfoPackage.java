// Stand-in for the React Native package RNNetworkInfoPackage of the npm package react-native-network-info: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.pusherman.networkinfo;

import stubs.EmptyReactPackage;

public class RNNetworkInfoPackage extends EmptyReactPackage {
}
