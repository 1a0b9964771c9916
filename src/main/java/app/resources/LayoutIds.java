/*
 * Holds one integer resource id in a public static field that is not final, so any caller can
 * reassign it.
 */
package app.resources;

public abstract class LayoutIds {
    public static int layoutId = 2130903210;
}
