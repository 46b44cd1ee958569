/*
 * Answers a permission check by asking ContextCompat whether the activity's app holds the
 * permission as granted.
 */
package data;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import repository.PermissionRepository;

/**
 * Tells whether the app holds a permission.
 */
public class UnitConfig implements PermissionRepository {
    public boolean hasPermission(Activity activity, String permission) {
        // Any result other than granted, denial included, yields false.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
