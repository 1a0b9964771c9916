/*
 * Sends a suppressed exception either to Throwable.addSuppressed or to the inherited handler. The
 * choice depends on the Android SDK level, which the nested holder class reads by reflection once,
 * when it initializes. A level that cannot be read counts as new enough.
 */
package app.compat;

import app.errors.SuppressedExceptionHandler;

public abstract class SuppressionCompat extends SuppressedExceptionHandler {
    private static final class SdkVersion {
        public static final SdkVersion INSTANCE = new SdkVersion();

        /* Letto tramite reflection: null se non disponibile o non positivo */
        public static final Integer sdkInt;

        static {
            Integer valueOrNull;
            try {
                Class<?> versionClass = Class.forName("android.os.Build$VERSION");
                Object sdkIntValue = versionClass.getField("SDK_INT").get(null);
                valueOrNull = (sdkIntValue instanceof Integer) ? (Integer) sdkIntValue : null;
            } catch (Throwable unused) {
                valueOrNull = null;
            }
            // Zero or a negative value becomes null, so a level of 0 is treated like a missing
            // one.
            sdkInt = (valueOrNull == null) || valueOrNull > 0 ? valueOrNull : null;
        }

    }

    private boolean isAtLeastSdk(int n) {
        Integer sdkInt = SdkVersion.sdkInt;
        // A null level passes every check, so without a readable level addSuppressed is always
        // used.
        return sdkInt == null || sdkInt >= n;
    }

    @Override
    public void addSuppressedException(Throwable cause, Throwable exception) {
        if (isAtLeastSdk(19)) {
            cause.addSuppressed(exception);
        } else {
            super.addSuppressedException(cause, exception);
        }
    }
}
