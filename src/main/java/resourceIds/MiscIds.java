/*
 * Keeps twenty int values in public static, non-final fields read through the class name.
 */
package resourceIds;

public abstract class MiscIds {

    /**
     * Values rise with the letter from 2131427328 to 2131427518 but are not contiguous; for
     * example, 2131427329 is skipped between miscLowerA and miscLowerB.
     */
    public static int miscLowerA = 2131427328;
    public static int miscLowerB = 2131427330;
    public static int miscLowerC = 2131427331;
    public static int miscLowerD = 2131427333;
    public static int miscLowerE = 2131427339;
    public static int miscLowerF = 2131427340;
    public static int miscLowerG = 2131427341;
    public static int miscLowerH = 2131427342;
    public static int miscLowerI = 2131427343;
    public static int miscLowerJ = 2131427344;
    public static int miscLowerK = 2131427345;
    public static int miscLowerL = 2131427346;
    public static int miscLowerM = 2131427347;
    public static int miscLowerN = 2131427349;
    public static int miscLowerO = 2131427350;
    public static int miscLowerP = 2131427351;
    public static int miscLowerQ = 2131427352;
    public static int miscLowerR = 2131427353;
    public static int miscLowerS = 2131427355;
    /**
     * miscLowerT jumps 163 past miscLowerS.
     */
    public static int miscLowerT = 2131427518;
}
