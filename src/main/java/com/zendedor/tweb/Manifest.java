/*
 * Holds permission name strings as compile-time constants, so other code can refer to a field
 * instead of repeating the literal text.
 */
package com.zendedor.tweb;

/** Permission name constants declared for this application. */
public final class Manifest {
  /**
   * The lowercase nested class gives references the form Manifest.permission.NAME, matching the
   * platform's own permission constants.
   */
  public static final class permission {
    public static final String tweb =
        "getui.permission.GetuiService.com.zendedor.tweb";
    /**
     * These two names come from the platform rather than from this application.
     */
    public static final String INJECT_EVENTS =
        "android.permission.INJECT_EVENTS";
    public static final String MOUNT_UNMOUNT_FILESYSTEMS =
        "android.permission.MOUNT_UNMOUNT_FILESYSTEMS";
    /**
     * The remaining names begin with this application's package name, which keeps them apart from
     * permissions defined by other apps.
     */
    public static final String PROCESS_PUSH_MSG =
        "com.zendedor.tweb.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER =
        "com.zendedor.tweb.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER =
        "com.zendedor.tweb.permission.PUSH_WRITE_PROVIDER";
    public static final String MIPUSH_RECEIVE =
            "com.zendedor.tweb.permission.MIPUSH_RECEIVE";
  }
}
