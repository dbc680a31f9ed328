// Stand-in for the React Native package LocalBarcodeRecognizerPackage of the npm package react-native-local-barcode-recognizer: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package cn.jystudio.local.barcode.recognizer;

import stubs.EmptyReactPackage;

public class LocalBarcodeRecognizerPackage extends EmptyReactPackage {
}
