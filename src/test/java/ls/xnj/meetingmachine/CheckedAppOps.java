package ls.xnj.meetingmachine;

import android.app.AppOpsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;

/**
 * Corrects the host: Robolectric answers AppOpsManager.checkOp(int, int, String), which
 * CameraActivity calls, from a service stub that ignores the modes set on its shadow. A device
 * answers with the op's mode, and throws for an errored one.
 */
@Implements(AppOpsManager.class)
public class CheckedAppOps extends ShadowAppOpsManager {
    @Implementation
    public int checkOp(int op, int uid, String packageName) {
        int mode = checkOpNoThrow(op, uid, packageName);
        if (mode == AppOpsManager.MODE_ERRORED) throw new SecurityException("op " + op + " denied");
        return mode;
    }
}
