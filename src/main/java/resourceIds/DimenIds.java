/*
 * Keeps thirteen int values in public static fields that other code reads through the class name.
 */
package resourceIds;

/**
 * The fields are not final, so they are not compile-time constants, and any assignment changes
 * what every reader sees.
 */
public abstract class DimenIds {
    public static int dimenLowerA = 2131099670;
    public static int dimenLowerB = 2131099671;
    public static int dimenLowerC = 2131099689;
    public static int dimenLowerD = 2131099690;
    public static int dimenLowerE = 2131099702;
    public static int dimenLowerF = 2131099703;
    public static int dimenLowerG = 2131099707;
    public static int dimenLowerH = 2131099708;
    public static int dimenLowerI = 2131099709;
    public static int dimenLowerJ = 2131100452;
    public static int dimenLowerK = 2131100453;
    public static int dimenLowerL = 2131100455;
    public static int dimenLowerM = 2131100456;
}
