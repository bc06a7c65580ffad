// STAND-IN (not the vendor's code): the result callback of the XXPermissions replacement in this
// package (the library is not served here).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** The permissions that were granted; allGranted tells whether that is every one asked for. */
    void onGranted(List<String> permissions, boolean allGranted);

    /** The permissions that were refused; doNotAskAgain when the system will not ask again. */
    default void onDenied(List<String> permissions, boolean doNotAskAgain) {
    }
}
