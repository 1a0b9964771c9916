package app.coroutinecontext;

/**
 * One element of an execution context, stored in the context under its key.
 */
public abstract class AbstractContextElement implements ExecutionContext {
   private final Object key;

   protected AbstractContextElement(Object key) {
      this.key = key;
   }

   public Object getKey() {
      return key;
   }
}
