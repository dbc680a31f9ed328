// Stand-in for the React Native package RCTMqttPackage of the npm package react-native-mqtt: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.tuanpm.RCTMqtt;

import stubs.EmptyReactPackage;

public class RCTMqttPackage extends EmptyReactPackage {
}
