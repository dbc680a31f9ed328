// Stand-in for the React Native package RealmReactPackage of the npm package realm: its real build needs
// Android artifacts that only Google's repository serves, and its modules serve only the JS bundle,
// which is not part of this project. It offers no modules and no views.
package io.realm.react;

import stubs.EmptyReactPackage;

public class RealmReactPackage extends EmptyReactPackage {
}
