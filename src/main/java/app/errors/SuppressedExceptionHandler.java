/*
 * Attaches one throwable to another as suppressed by calling a reflectively found
 * Throwable.addSuppressed, and supplies a StorageBackedRandom as the RandomBase instance. The
 * nested holder resolves the reflective methods once, and the add path skips the call when that
 * lookup found nothing. Any failure in the call, checked or not, is rethrown unchanged through
 * sneakyThrow.
 */
package app.errors;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

import kotlin.collections.ArraysKt;

import app.util.random.RandomBase;

import app.util.random.StorageBackedRandom;

public abstract class SuppressedExceptionHandler {

    public void addSuppressedException(Throwable cause, Throwable exception) {
        try {
            Intrinsics.checkNotNullParameter(cause, "cause");
            Intrinsics.checkNotNullParameter(exception, "exception");
            // Reading this field triggers the holder's static initialiser on first use, so the
            // method search runs only once.
            Method method = ThrowableMethods.addSuppressedMethod;
            if (method != null) {
                method.invoke(cause, exception);
            }
        } catch (Throwable thrown) {
            // The throw keyword only satisfies the compiler: sneakyThrow throws itself and never
            // returns a value.
            throw sneakyThrow(thrown);
        }
    }

    public RandomBase createStorageBackedRandom() {
        return new StorageBackedRandom();
    }

    // Rethrows without wrapping, as the reflective call may throw checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Throwable.addSuppressed(Throwable) and Throwable.getSuppressed(), looked up reflectively; null where absent.
    private static final class ThrowableMethods {
        public static final ThrowableMethods INSTANCE = new ThrowableMethods();
        public static final Method addSuppressedMethod;
        public static final Method getSuppressedMethod;

        static {
            Method[] throwableMethods = Throwable.class.getMethods();
            Intrinsics.checkNotNullExpressionValue(throwableMethods, "throwableMethods");

            Method addSuppressed = null;
            for (Method candidate : throwableMethods) {
                if (Intrinsics.areEqual(candidate.getName(), "addSuppressed")) {
                    Class<?>[] parameterTypes = candidate.getParameterTypes();
                    Intrinsics.checkNotNullExpressionValue(parameterTypes, "it.parameterTypes");
                    // Accepts only a method whose sole parameter is Throwable; singleOrNull yields
                    // null for zero or several parameters, so those never match.
                    if (Intrinsics.areEqual(ArraysKt.singleOrNull(parameterTypes), Throwable.class)) {
                        addSuppressed = candidate;
                        break;
                    }
                }
            }
            addSuppressedMethod = addSuppressed;

            Method getSuppressed = null;
            for (Method candidate : throwableMethods) {
                // Matched by name alone, with no parameter check, unlike the addSuppressed search.
                if (Intrinsics.areEqual(candidate.getName(), "getSuppressed")) {
                    getSuppressed = candidate;
                    break;
                }
            }
            getSuppressedMethod = getSuppressed;
        }
    }
}
