package app.functions;

/**
 * A function of no arguments returning a value.
 */
public interface NoArgFunction {
    Object invoke();
}
