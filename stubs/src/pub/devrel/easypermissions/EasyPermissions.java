// Stand-in for pub.devrel.easypermissions.EasyPermissions (EasyPermissions; the served 3.0.0 has
// no Object host). The host is an activity, a fragment, or an object holding one of them.
package pub.devrel.easypermissions;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.Field;

public class EasyPermissions {

    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks through the host's fragment when it has one, otherwise through its activity, so the
     * answer arrives in that fragment's or activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Object host, String rationale, int requestCode, String... perms) {
        Fragment fragment = host instanceof Fragment ? (Fragment) host : null;
        Activity activity = host instanceof Activity ? (Activity) host : null;
        for (Class<?> c = host.getClass(); c != null && fragment == null && activity == null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                try {
                    field.setAccessible(true);
                    Object value = field.get(host);
                    if (value instanceof Fragment && fragment == null) {
                        fragment = (Fragment) value;
                    } else if (value instanceof Activity && activity == null) {
                        activity = (Activity) value;
                    }
                } catch (IllegalAccessException | RuntimeException e) {
                    // a field that can't be read holds no host
                }
            }
        }
        if (fragment != null) {
            fragment.requestPermissions(perms, requestCode);
        } else if (activity != null) {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }
}
