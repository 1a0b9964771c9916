/*
 * Holds two integer resource ids in public static fields that are not final, so any caller can
 * reassign them.
 */
package app.resources;

public abstract class DimenIds {
    public static int marginSmall = 2131034155;
    public static int marginLarge = 2131034156;
}
