/*
 * Turns an array of permission names into a request intent, and turns the returned extras into a
 * map from each name to whether it was granted. Before any launch, getSynchronousResult checks
 * every permission against the context. When all are held, or the array is empty, it answers at
 * once and no intent is needed. Otherwise createIntent goes through createRequestIntent to the
 * shared Companion, which puts the array into the intent, and parseResult later pairs the returned
 * names and grant codes by position.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public final class RequestMultiplePermissionsContract extends ActivityResultContract<String[], Map<String, Boolean>> {
    /**
     * One shared Companion instance; the null argument only selects its public constructor.
     */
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
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");

        return Companion.createIntent(input);
    }

    /**
     * Returns every permission as granted when all of them are already granted, otherwise null.
     */
    public SyncResult<Map<String, Boolean>> checkGrantedPermissions(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");

        boolean allPermissionsGranted;
        // An empty array needs no request, so it is answered at once with an empty map rather than
        // null.
        if (input.length == 0) {
            return new SyncResult<>(MapsKt.emptyMap());
        } else {
            allPermissionsGranted = true;
            for (String permission : input) {
                // A single permission not granted ends the loop, and the whole array is
                // then requested.
                if (!(androidx.core.content.ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                    allPermissionsGranted = false;
                    break;
                }
            }
        }

        SyncResult<Map<String, Boolean>> result = null;
        if (allPermissionsGranted) {
            // Sizes the map for the number of permissions but never below 16; for 3 permissions
            // Kotlin's mapCapacity gives 5, so 16 is used.
            int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
            // A LinkedHashMap keeps the order of the input array, and a name listed twice leaves
            // one entry.
            Map<String, Boolean> grantedMap = new LinkedHashMap<>(capacity);
            for (int index = 0; index < input.length; index++) {
                Pair pair = TuplesKt.to(input[index], Boolean.TRUE);
                grantedMap.put((String) pair.getFirst(), (Boolean) pair.getSecond());
            }
            result = new SyncResult<>(grantedMap);
        }

        // Null tells the caller that the request intent must be launched.
        return result;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, Intent intent) {
        // Any code but Activity.RESULT_OK takes the same fallback as a missing intent or
        // missing extras.
        if (resultCode != Activity.RESULT_OK) {
            return MapsKt.emptyMap();
        } else {
            if (intent == null) {
                return MapsKt.emptyMap();
            } else {
                String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                if (grantResults != null && permissions != null) {
                    Collection<Boolean> grantedFlags = new ArrayList<>(grantResults.length);
                    for (int grantResult : grantResults) {
                        // The flags are paired with the
                        // permissions by position.
                        grantedFlags.add(grantResult == PackageManager.PERMISSION_GRANTED);
                    }

                    // zip stops at the shorter list and toMap keeps the last value for a repeated
                    // name; for permissions [A, B] and grant results [0, -1], the map is {A=true,
                    // B=false}.
                    return MapsKt.toMap(CollectionsKt.zip(ArraysKt.asList(permissions), grantedFlags));
                } else {
                    return MapsKt.emptyMap();
                }
            }
        }
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            // Throws if putExtra returned null; putExtra returns the same intent it was called on.
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE\u2026EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
