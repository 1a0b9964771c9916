/*
 * Keeps forty-two int values in public static, non-final fields read through the class name, split
 * into an upper-case group and a lower-case group of names.
 */
package resourceIds;

/**
 * All members are static and the class is abstract, so nothing here needs an instance.
 */
public abstract class DrawableIds {
    /**
     * Values in this upper-case group rise from 2131231273 to 2131231376. They start one above
     * drawableLowerZ, so no value here repeats one in the lower-case group.
     */
    public static int drawableA = 2131231273;
    public static int drawableB = 2131231274;
    public static int drawableC = 2131231275;
    public static int drawableD = 2131231276;
    public static int drawableE = 2131231277;
    public static int drawableF = 2131231285;
    public static int drawableG = 2131231301;
    public static int drawableH = 2131231305;
    public static int drawableI = 2131231335;
    public static int drawableJ = 2131231336;
    public static int drawableK = 2131231357;
    public static int drawableL = 2131231358;
    public static int drawableM = 2131231371;
    public static int drawableN = 2131231372;
    public static int drawableO = 2131231373;
    public static int drawableP = 2131231376;
    /**
     * Values rise strictly in name order from drawableLowerA to drawableLowerZ, from 2131230772 to
     * 2131231272, so each one is distinct within the group.
     */
    public static int drawableLowerA = 2131230772;
    public static int drawableLowerB = 2131230773;
    public static int drawableLowerC = 2131230774;
    public static int drawableLowerD = 2131230777;
    public static int drawableLowerE = 2131230778;
    public static int drawableLowerF = 2131230780;
    public static int drawableLowerG = 2131230784;
    public static int drawableLowerH = 2131230786;
    public static int drawableLowerI = 2131230787;
    public static int drawableLowerJ = 2131230792;
    public static int drawableLowerK = 2131230867;
    public static int drawableLowerL = 2131230923;
    public static int drawableLowerM = 2131230924;
    public static int drawableLowerN = 2131230936;
    public static int drawableLowerO = 2131230937;
    public static int drawableLowerP = 2131230942;
    public static int drawableLowerQ = 2131230975;
    public static int drawableLowerR = 2131231053;
    public static int drawableLowerS = 2131231147;
    public static int drawableLowerT = 2131231223;
    public static int drawableLowerU = 2131231264;
    public static int drawableLowerV = 2131231265;
    public static int drawableLowerW = 2131231266;
    public static int drawableLowerX = 2131231270;
    public static int drawableLowerY = 2131231271;
    public static int drawableLowerZ = 2131231272;
}
