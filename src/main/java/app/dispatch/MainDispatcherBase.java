package app.dispatch;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.coroutines.DispatcherCapability;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class MainDispatcherBase extends MainCoroutineDispatcher implements DispatcherCapability {
   /**
    * Being private, this forces subclasses through the marker constructor.
    */
   private MainDispatcherBase() {
   }

   // The marker only distinguishes this constructor; its value is unused
   public MainDispatcherBase(DefaultConstructorMarker marker) {
      this();
   }
}
