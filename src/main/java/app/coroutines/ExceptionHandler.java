/*
 * Coroutine context element that receives uncaught exceptions.
 */
package app.coroutines;

import java.lang.reflect.InvocationTargetException;

import kotlin.coroutines.CoroutineContext;

/**
 * Handles an exception that a coroutine did not catch. A context holds its handler under KEY.
 */
public interface ExceptionHandler extends CoroutineContext.Element {
   /**
    * A single shared Key instance, so contexts match the handler by this identity.
    */
   CoroutineContext.Key<ExceptionHandler> KEY = new CoroutineContext.Key<ExceptionHandler>() {
   };

   /**
    * Declares the two reflective checked exceptions, so every caller must catch or pass on
    * IllegalAccessException and InvocationTargetException.
    */
   void handleException(CoroutineContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
