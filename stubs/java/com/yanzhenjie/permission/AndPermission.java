/*
 * Stand-in for AndPermission (com.yanzhenjie.permission) as this app calls it: the served
 * releases no longer have the static onRequestPermissionsResult that the app's activities
 * forward their results to. Only the members the app calls.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AndPermission {

    private final Activity activity;
    private int requestCode;
    private String[] permissions = new String[0];

    private AndPermission(Activity activity) {
        this.activity = activity;
    }

    public static AndPermission with(Activity activity) {
        return new AndPermission(activity);
    }

    public AndPermission requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public AndPermission permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /**
     * Asks for the permissions not yet granted. When all are granted already, the
     * {@link PermissionYes} method for the request code is called at once; else the activity's
     * onRequestPermissionsResult is to hand the answer to {@link #onRequestPermissionsResult}.
     */
    public void send() {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            call(activity, requestCode, PermissionYes.class);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
        }
    }

    /** Calls the target's {@link PermissionYes} method when every permission was granted, else its {@link PermissionNo} method. */
    public static void onRequestPermissionsResult(Object target, int requestCode, String[] permissions, int[] grantResults) {
        boolean granted = true;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        call(target, requestCode, granted ? PermissionYes.class : PermissionNo.class);
    }

    private static void call(Object target, int requestCode, Class<? extends Annotation> type) {
        for (Method method : target.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            int code = annotation instanceof PermissionYes ? ((PermissionYes) annotation).value()
                    : annotation instanceof PermissionNo ? ((PermissionNo) annotation).value() : -1;
            if (code == requestCode) {
                try {
                    method.setAccessible(true);
                    method.invoke(target);
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
