/*
 * Keeps four rising int values in public static, non-final fields.
 */
package resourceIds;

public abstract class StyleIds {
    public static int styleLowerA = 2131886084;
    public static int styleLowerB = 2131886645;
    public static int styleLowerC = 2131886657;
    public static int styleLowerD = 2131886658;
}
