/*
 * Exposes the two holders a screen registered: one maps each requested permission to whether it
 * was granted, the other returns an ActivityResult for a launched Intent.
 */
package permissions;

import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Map;

/**
 * A screen that registered the launchers that permission requests and the contact picker go
 * through.
 */
public interface PermissionHost {
    ActivityResultHolder<String[], Map<String, Boolean>> getPermissionLauncher();

    ActivityResultHolder<Intent, ActivityResult> getIntentLauncher();
}
