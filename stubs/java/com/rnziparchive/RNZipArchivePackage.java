// Stand-in for the React Native package RNZipArchivePackage of the npm package react-native-zip-archive: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.rnziparchive;

import stubs.EmptyReactPackage;

public class RNZipArchivePackage extends EmptyReactPackage {
}
