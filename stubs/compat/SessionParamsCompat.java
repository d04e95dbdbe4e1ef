// Stand-in for the installer's API 31 helper: lets an update install without asking the user.
package compat;

import android.content.pm.PackageInstaller;

public final class SessionParamsCompat {
    public static void configure(PackageInstaller.SessionParams p) {
        p.setRequireUserAction(PackageInstaller.SessionParams.USER_ACTION_NOT_REQUIRED);
    }
}
