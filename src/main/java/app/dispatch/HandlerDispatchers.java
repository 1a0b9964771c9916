/*
 * Builds the Handler that a dispatcher posts to, picking the async kind when asked and when the
 * platform allows it.
 */
package app.dispatch;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Constructor;

final class HandlerDispatchers {
   private HandlerDispatchers() {
   }

   /**
    * A Handler on the looper. An async one posts its messages past synchronization barriers, so
    * they are not held back behind layout passes.
    */
   static Handler asHandler(Looper looper, boolean async) {
      if (!async) {
         return new Handler(looper);
      }
      if (Build.VERSION.SDK_INT >= 28) {
         // From API 28 the public factory replaces the reflective call.
         return Handler.createAsync(looper);
      }
      // Below API 28 the async constructor is hidden; without it a plain Handler is used.
      try {
         Constructor<Handler> constructor =
               Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, boolean.class);
         // The Callback is null, and the third argument true marks the handler async.
         return constructor.newInstance(looper, null, true);
      } catch (ReflectiveOperationException e) {
         return new Handler(looper);
      }
   }
}
