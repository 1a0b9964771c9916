/*
 * Posts coroutine blocks to one Handler. Every non-immediate context builds one immediate twin
 * that shares its Handler and name, and the twin returns itself from getImmediate. The two differ
 * only in isDispatchNeeded and in the suffix toString adds.
 */
package app.dispatch;

import android.os.Handler;
import android.os.Looper;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlinx.coroutines.MainCoroutineDispatcher;

/**
 * Dispatches coroutines by posting them to a Handler. The immediate variant runs them in place
 * when the caller is already on the handler's thread.
 */
final class HandlerContext extends MainDispatcherBase {
   private final Handler handler;
   private final String name;
   private final boolean invokeImmediately;
   private final HandlerContext immediate;

   /** Bit 2 of mask set means no name was given. */
   HandlerContext(Handler handler, String name, int mask, DefaultConstructorMarker marker) {
      // Example: mask 2 or 3 gives 2 after the & and drops the name; mask 0 or 1 keeps it.
      this(handler, (mask & 2) != 0 ? null : name, false);
   }

   private HandlerContext(Handler handler, String name, boolean invokeImmediately) {
      super(null);
      this.handler = handler;
      this.name = name;
      this.invokeImmediately = invokeImmediately;
      // The twin is built with invokeImmediately true, so its own constructor ends the recursion
      // after one level.
      this.immediate = invokeImmediately ? this : new HandlerContext(handler, name, true);
   }

   @Override
   public MainCoroutineDispatcher getImmediate() {
      return immediate;
   }

   @Override
   public boolean isDispatchNeeded(CoroutineContext context) {
      // False only for the immediate twin called on the handler's own looper, and then the block
      // runs in place instead of going through dispatch.
      return !invokeImmediately || Looper.myLooper() != handler.getLooper();
   }

   @Override
   public void dispatch(CoroutineContext context, Runnable block) {
      handler.post(block);
   }

   @Override
   public String toString() {
      String label = name != null ? name : handler.toString();
      return invokeImmediately ? label + ".immediate" : label;
   }
}
