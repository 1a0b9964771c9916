/*
 * Builds the coroutine main dispatcher on a Handler for Android's main looper and throws when no
 * main looper exists. The coroutine library weighs the load priority when choosing among factories
 * and shows the hintOnError text when creation fails.
 */
package app.dispatch;

import android.os.Looper;

import java.util.List;

import kotlinx.coroutines.internal.MainDispatcherFactory;

import kotlinx.coroutines.MainCoroutineDispatcher;

public final class AndroidMainDispatcherFactory implements MainDispatcherFactory {
   @Override
   public MainCoroutineDispatcher createDispatcher(List allFactories) {
      Looper mainLooper = Looper.getMainLooper();
      if (mainLooper != null) {
         return new HandlerContext(HandlerDispatchers.asHandler(mainLooper, true), null, 2, null);
      } else {
         throw new IllegalStateException("The main looper is not available");
      }
   }

   @Override
   public String hintOnError() {
      return "For tests Dispatchers.setMain from kotlinx-coroutines-test module can be used";
   }

   @Override
   public int getLoadPriority() {
      return 1073741823;
   }
}
