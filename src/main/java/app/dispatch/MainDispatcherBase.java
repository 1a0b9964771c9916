package app.dispatch;

import app.runtime.ConstructorMarker;

import app.coroutines.DispatcherCapability;
import app.coroutines.MainDispatcher;

public abstract class MainDispatcherBase extends MainDispatcher implements DispatcherCapability {
   /**
    * Being private, this forces subclasses through the marker constructor.
    */
   private MainDispatcherBase() {
   }

   // The marker only distinguishes this constructor; its value is unused
   public MainDispatcherBase(ConstructorMarker marker) {
      this();
   }
}
