/*
 * A coroutine exception handler that, only on Android API levels 26 and 27, passes each exception
 * to the platform's uncaught-exception pre-handler for the current thread. getPreHandler finds
 * Thread.getUncaughtExceptionPreHandler by reflection and caches the outcome in _preHandler, so
 * the lookup runs only until a result has been stored. handleException calls that method and
 * forwards the exception if the returned object is a Thread.UncaughtExceptionHandler. On other
 * levels, or when nothing usable is found, the exception is not forwarded.
 */
package app.dispatch;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import app.coroutines.ExceptionHandler;

public final class AndroidExceptionHandler extends AbstractCoroutineContextElement implements ExceptionHandler {
   // Holds "this" until the pre-handler lookup has run, then the found method or null
   private volatile Object _preHandler;

   public AndroidExceptionHandler() {
      super(ExceptionHandler.KEY);
      this._preHandler = this;
   }

   private final Method getPreHandler() {
      Object cached = this._preHandler;
      Method result;
      // The handler itself serves as the not-yet-looked-up marker, because null already means the
      // lookup ran and found no usable method.
      if (cached != this) {
         result = (Method)cached;
      } else {
         Method declared;
         try {
            declared = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
         } catch (Throwable e) {
            declared = null;
         }

         result = declared;
         if (declared != null) {
            int modifiers = declared.getModifiers();
            boolean isPublic = Modifier.isPublic(modifiers);
            result = null;
            if (isPublic) {
               modifiers = declared.getModifiers();
               result = null;
               // Only a public static method is kept, since it is later invoked with a null
               // receiver.
               if (Modifier.isStatic(modifiers)) {
                  result = declared;
               }
            }
         }

         this._preHandler = result;
      }

      return result;
   }

   @Override
   public void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
      // Forward to the platform's uncaught-exception pre-handler on API 26 and 27
      if (Build.VERSION.SDK_INT >= 26 && Build.VERSION.SDK_INT < 28) {
         Method preHandlerGetter = this.getPreHandler();
         Object preHandler = null;
         if (preHandlerGetter != null) {
            // Reflection failures from invoke propagate to the caller as the declared exceptions.
            preHandler = preHandlerGetter.invoke(null);
         }

         Thread.UncaughtExceptionHandler handler;
         if (preHandler instanceof Thread.UncaughtExceptionHandler) {
            handler = (Thread.UncaughtExceptionHandler)preHandler;
         } else {
            handler = null;
         }

         if (handler != null) {
            handler.uncaughtException(Thread.currentThread(), exception);
         }
      }

   }
}
