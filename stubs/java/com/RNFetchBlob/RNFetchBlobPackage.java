// Stand-in for the React Native package RNFetchBlobPackage of the npm package rn-fetch-blob: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package com.RNFetchBlob;

import stubs.EmptyReactPackage;

public class RNFetchBlobPackage extends EmptyReactPackage {
}
