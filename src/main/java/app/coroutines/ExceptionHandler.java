package app.coroutines;

import java.lang.reflect.InvocationTargetException;

import app.coroutinecontext.ExecutionContext;

/**
 * Handles an exception that a coroutine did not catch. A context holds its handler under KEY.
 */
public interface ExceptionHandler {
   Object KEY = new Object();

   void handleException(ExecutionContext context, Throwable exception) throws IllegalAccessException, InvocationTargetException;
}
