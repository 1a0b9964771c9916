/*
 * Keeps fourteen int values in public static, non-final fields read through the class name.
 */
package resourceIds;

public abstract class StringIds {
    /**
     * Values rise with the letter from 2131820552 to 2131820572. The only gaps are before
     * stringLowerB and before stringLowerN; every other step is one.
     */
    public static int stringLowerA = 2131820552;
    public static int stringLowerB = 2131820557;
    public static int stringLowerC = 2131820558;
    public static int stringLowerD = 2131820559;
    public static int stringLowerE = 2131820560;
    public static int stringLowerF = 2131820561;
    public static int stringLowerG = 2131820562;
    public static int stringLowerH = 2131820563;
    public static int stringLowerI = 2131820564;
    public static int stringLowerJ = 2131820565;
    public static int stringLowerK = 2131820566;
    public static int stringLowerL = 2131820567;
    public static int stringLowerM = 2131820568;
    public static int stringLowerN = 2131820572;
}
