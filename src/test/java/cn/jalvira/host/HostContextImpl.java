/*
 * A Robolectric shadow of ContextImpl that grants every permission the app's manifest requests.
 * Permissions the manifest does not request are answered by ShadowContextImpl as usual.
 */
package cn.jalvira.host;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

/**
 * Host side (Robolectric as the device): the permissions the app's manifest asks for are granted, as the user of
 * a device would grant them; others follow Robolectric's own rules.
 */
@Implements(className = "android.app.ContextImpl")
public class HostContextImpl extends ShadowContextImpl {
    @Implementation
    @Override
    protected int checkPermission(String permission, int pid, int uid) {
        // A requested permission is granted whatever the pid and uid are.
        if (requested(permission)) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return super.checkPermission(permission, pid, uid);
    }

    @Implementation
    @Override
    protected int checkCallingOrSelfPermission(String permission) {
        if (requested(permission)) {
            return PackageManager.PERMISSION_GRANTED;
        }
        return super.checkCallingOrSelfPermission(permission);
    }

    private boolean requested(String permission) {
        try {
            // The package manager is reached through the real context, which this shadow holds in
            // its realContextImpl field.
            android.content.Context context = ReflectionHelpers.getField(this, "realContextImpl");
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // A manifest with no requested permissions gives a null array, which counts as "not
            // requested".
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (Exception e) {
            // Any failure in the lookup sends the check to the default rules instead of granting
            // it.
            return false;
        }
    }
}
