/*
 * Keeps thirty-nine int values in public static, non-final fields read through the class name.
 */
package resourceIds;

/**
 * Every value here, as initialized, also appears as a separate literal in
 * StyleableIds.styleableLongList. Changing a field here leaves that array holding the old number.
 */
public abstract class LayoutIds {
    /**
     * From layoutLowerA through layoutLowerZ and on through layoutA to layoutM, the values rise
     * strictly from 2130903044 to 2130904308, so no two fields share a value.
     */
    public static int layoutLowerA = 2130903044;
    public static int layoutLowerB = 2130903045;
    public static int layoutLowerC = 2130903047;
    public static int layoutLowerD = 2130903051;
    public static int layoutLowerE = 2130903052;
    public static int layoutLowerF = 2130903066;
    public static int layoutLowerG = 2130903070;
    public static int layoutLowerH = 2130903073;
    public static int layoutLowerI = 2130903074;
    public static int layoutLowerJ = 2130903085;
    public static int layoutLowerK = 2130903086;
    public static int layoutLowerL = 2130903087;
    public static int layoutLowerM = 2130903111;
    public static int layoutLowerN = 2130903199;
    public static int layoutLowerO = 2130903228;
    public static int layoutLowerP = 2130903239;
    public static int layoutLowerQ = 2130903294;
    public static int layoutLowerR = 2130903296;
    public static int layoutLowerS = 2130903298;
    public static int layoutLowerT = 2130903299;
    public static int layoutLowerU = 2130903300;
    public static int layoutLowerV = 2130903349;
    public static int layoutLowerW = 2130903435;
    public static int layoutLowerX = 2130903467;
    public static int layoutLowerY = 2130903475;
    public static int layoutLowerZ = 2130903634;
    public static int layoutA = 2130903792;
    public static int layoutB = 2130903793;
    public static int layoutC = 2130903965;
    public static int layoutD = 2130903988;
    public static int layoutE = 2130904016;
    public static int layoutF = 2130904018;
    public static int layoutG = 2130904044;
    public static int layoutH = 2130904049;
    public static int layoutI = 2130904105;
    public static int layoutJ = 2130904162;
    public static int layoutK = 2130904243;
    public static int layoutL = 2130904307;
    public static int layoutM = 2130904308;
}
