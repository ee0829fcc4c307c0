/*
 * Stand-in for a runtime permission helper library, which can't be had here: it builds the request
 * and sends it through the activity, whose onRequestPermissionsResult hears the answer.
 */
package permission.runtime.request.helper;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

public class PermissionRequester {
    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequester with(Activity activity) {
        return new PermissionRequester(activity);
    }

    public PermissionRequester requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionRequester permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * The library's hook for its own callbacks; the activity acts on the answer itself.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
