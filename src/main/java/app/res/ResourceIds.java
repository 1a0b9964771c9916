/*
 * Holds one mutable static integer resource identifier shared by all callers.
 */
package app.res;

public abstract class ResourceIds {
  public static int resId = 2130904025;
}
