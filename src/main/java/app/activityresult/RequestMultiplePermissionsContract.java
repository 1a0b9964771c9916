package app.activityresult;

import android.content.Context;
import android.content.Intent;

import f4.g_2;
import f4.k_2;

import i4.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import t3.j_2;
import t3.n_2;

import app.util.b0_2;
import app.util.f_2;
import app.util.l_2;

public final class RequestMultiplePermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {
    public static final Companion Companion = new Companion(null);

    @Override
    public Intent createIntent(Context context, String[] input) {
        return createRequestIntent(context, input);
    }

    @Override
    public SyncResult<Map<String, Boolean>> getSynchronousResult(Context context, String[] input) {
        return checkGrantedPermissions(context, input);
    }

    public Intent createRequestIntent(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");

        return Companion.createIntent(input);
    }

    /**
     * Returns every permission as granted when all of them are already granted, otherwise null.
     */
    public SyncResult<Map<String, Boolean>> checkGrantedPermissions(Context context, String[] input) {
        k_2.e(context, "context");
        k_2.e(input, "input");

        boolean allPermissionsGranted;
        // An empty request yields a result at once, so the permission activity is not launched.
        if (input.length == 0) {
            return new SyncResult<>(b0_2.d());
        } else {
            allPermissionsGranted = true;
            for (String it : input) {
                // A single permission whose check is not 0 ends the loop, and the whole array is
                // then requested.
                if (!(androidx.core.content.a_2.a(context, it) == 0)) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        // Null tells the caller to launch the request activity.
        SyncResult<Map<String, Boolean>> result = null;
        if (allPermissionsGranted) {
            int capacity = d_2.a(b0_2.a(input.length), 16);
            // Keeps the order of the input array. A permission listed twice ends up as one key.
            Map<String, Boolean> grantedMap = new LinkedHashMap<>(capacity);
            for (int index = 0; index < input.length; index++) {
                j_2 pair = n_2.a(input[index], Boolean.TRUE);
                grantedMap.put((String) pair.c(), (Boolean) pair.d());
            }
            result = new SyncResult<>(grantedMap);
        }

        return result;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK. Any other code takes the same fallback as a missing intent or
        // missing extras.
        if (resultCode != -1) {
            return b0_2.d();
        } else {
            if (intent == null) {
                return b0_2.d();
            } else {
                // The permissions key must match the one Companion.createIntent puts into the
                // request.
                String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (grantResults != null && permissions != null) {
                    Collection<Boolean> grantedFlags = new ArrayList<>(grantResults.length);
                    for (int grantResult : grantResults) {
                        // A grant result of 0 counts as granted. The flags are paired with the
                        // permissions by position.
                        grantedFlags.add(grantResult == 0);
                    }

                    return b0_2.g(l_2.s(f_2.g(permissions), grantedFlags));
                } else {
                    return b0_2.d();
                }
            }
        }
    }

    public static final class Companion {
        public Companion(g_2 marker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            k_2.e(input, "input");
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            k_2.d(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
