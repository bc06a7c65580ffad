// STAND-IN (not the vendor's code): the permission names of the XXPermissions replacement in this
// package (the library is not served here); only the names the app uses.
package com.hjq.permissions;

public final class Permission {
    private Permission() {}

    /** All-files access (Android 11+); below Android 11 it stands for the storage group. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
    public static final String READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";
    public static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final class Group {
        private Group() {}

        public static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    }
}
