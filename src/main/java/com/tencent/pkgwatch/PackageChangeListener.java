/*
 * Callbacks for a package being added, removed or replaced, by name.
 */
package com.tencent.pkgwatch;

public interface PackageChangeListener {
    void onPackageAdded(String pkgName);

    void onPackageRemoved(String pkgName);

    void onPackageReplaced(String pkgName);
}
