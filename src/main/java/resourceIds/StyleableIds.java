/*
 * Keeps two kinds of public static, non-final fields read through the class name: scalar ints with
 * small values from 0 to 126, and int arrays of larger numbers. Nothing in the class ties a scalar
 * to an array, so pairing them is left to the reading code. Several scalars share a value, and
 * some names differ only by an Upper or Lower prefix, so a lookup must use the exact name. Arrays
 * are shared objects, so writing an element changes it for every reader.
 */
package resourceIds;

public abstract class StyleableIds {
    /**
     * styleableA to styleableD hold 2, 3, 4 and 5.
     */
    public static int styleableA = 2;
    /**
     * Apart from styleableA0 at 1 and styleableB0 at 86, the 0-suffixed ints from styleableC0 to
     * styleableM0 climb by one, from 116 up to 126. styleableUpperG0 takes the G slot at 120.
     */
    public static int styleableA0 = 1;
    /**
     * From styleableA1 at 4 to styleableS1 at 22, each 1-suffixed field is one more than the
     * previous letter's.
     */
    public static int styleableA1 = 4;
    /**
     * styleableA2 to styleableC2 hold 2 to 4. The run restarts at styleableE2 with 0 and climbs by
     * one to styleableR2 at 13. There is no styleableD2 int, because that name is an array further
     * down.
     */
    public static int styleableA2 = 2;
    /**
     * styleableA3 through styleableG3 hold 23 to 29, one per letter. Later 3-suffixed ints start
     * over near 0: styleableL3 to styleableN3 and styleableP3 to styleableR3 each hold 0, 1, 2.
     */
    public static int styleableA3 = 23;
    public static int styleableB = 3;
    public static int styleableB0 = 86;
    public static int styleableB1 = 5;
    public static int styleableB2 = 3;
    public static int styleableB3 = 24;
    public static int styleableC = 4;
    public static int styleableC0 = 116;
    public static int styleableC1 = 6;
    public static int styleableC2 = 4;
    public static int styleableC3 = 25;
    public static int styleableD = 5;
    public static int styleableD0 = 117;
    public static int styleableD1 = 7;
    public static int styleableD3 = 26;
    public static int styleableE0 = 118;
    public static int styleableE1 = 8;
    public static int styleableE2 = 0;
    public static int styleableE3 = 27;
    public static int styleableF0 = 119;
    public static int styleableF1 = 9;
    public static int styleableF2 = 1;
    public static int styleableF3 = 28;
    /**
     * styleableG to styleableN, spread among the suffixed fields, hold 0 to 7, one step per
     * letter.
     */
    public static int styleableG = 0;
    /**
     * styleableUpperG0 is an int, and styleableG0 is an array declared further down. They are two
     * separate fields, and the Upper prefix is all that tells them apart; the same holds for
     * styleableUpperY2 and the array styleableY2.
     */
    public static int styleableUpperG0 = 120;
    public static int styleableG1 = 10;
    public static int styleableG2 = 2;
    public static int styleableG3 = 29;
    public static int styleableH1 = 11;
    public static int styleableH0 = 121;
    public static int styleableH = 1;
    public static int styleableH2 = 3;
    public static int styleableI = 2;
    public static int styleableI0 = 122;
    public static int styleableI1 = 12;
    public static int styleableI2 = 4;
    public static int styleableI3 = 0;
    public static int styleableJ = 3;
    public static int styleableJ0 = 123;
    public static int styleableJ1 = 13;
    public static int styleableJ2 = 5;
    public static int styleableJ3 = 4;
    public static int styleableK = 4;
    public static int styleableK0 = 124;
    public static int styleableK1 = 14;
    public static int styleableK2 = 6;
    public static int styleableL = 5;
    public static int styleableL0 = 125;
    public static int styleableL1 = 15;
    public static int styleableL2 = 7;
    public static int styleableL3 = 0;
    public static int styleableM0 = 126;
    public static int styleableM = 6;
    public static int styleableM1 = 16;
    public static int styleableM2 = 8;
    public static int styleableM3 = 1;
    public static int styleableN = 7;
    public static int styleableN1 = 17;
    public static int styleableN2 = 9;
    public static int styleableN3 = 2;
    /**
     * styleableO0 and styleableQ0 are both 0, and styleableR0 to styleableT0 continue with 1, 2,
     * 3. Later 0-suffixed ints start over the same way: styleableV0 to styleableY0 hold 0 to 3.
     */
    public static int styleableO0 = 0;
    public static int styleableO1 = 18;
    public static int styleableO2 = 10;
    public static int styleableP1 = 19;
    public static int styleableP2 = 11;
    public static int styleableP3 = 0;
    /**
     * styleableQ to styleableS hold 1 to 3, and styleableU to styleableX hold 0 to 3. As a result,
     * a value such as 2 is shared by several plain single-letter fields.
     */
    public static int styleableQ = 1;
    public static int styleableQ0 = 0;
    public static int styleableQ1 = 20;
    public static int styleableQ2 = 12;
    public static int styleableQ3 = 1;
    public static int styleableR = 2;
    public static int styleableR0 = 1;
    public static int styleableR1 = 21;
    public static int styleableR2 = 13;
    public static int styleableR3 = 2;
    public static int styleableS = 3;
    public static int styleableS0 = 2;
    public static int styleableS1 = 22;
    public static int styleableT0 = 3;
    /**
     * styleableT2 at 0 restarts the 2-suffixed run: styleableU2 to styleableW2 hold 1 to 3. Then
     * styleableX2 jumps to 10, styleableUpperY2 to 11 and styleableZ2 to 12.
     */
    public static int styleableT2 = 0;
    public static int styleableU = 0;
    /**
     * styleableU1 to styleableX1 hold 1, 5, 7 and 8, which is not a one-step run.
     */
    public static int styleableU1 = 1;
    public static int styleableU2 = 1;
    public static int styleableV0 = 0;
    public static int styleableV = 1;
    public static int styleableV1 = 5;
    public static int styleableV2 = 2;
    public static int styleableW0 = 1;
    public static int styleableW = 2;
    public static int styleableW1 = 7;
    public static int styleableW2 = 3;
    public static int styleableX0 = 2;
    public static int styleableX1 = 8;
    public static int styleableX = 3;
    public static int styleableX2 = 10;
    public static int styleableY0 = 3;
    public static int styleableUpperY2 = 11;
    /**
     * styleableZ, styleableZ1, styleableLowerU, styleableLowerW and styleableLowerZ all hold 0, so
     * a value alone does not identify a field.
     */
    public static int styleableZ = 0;
    public static int styleableZ1 = 0;
    public static int styleableZ2 = 12;
    /**
     * The Lower 0-suffixed ints climb from styleableLowerA0 at 1 to styleableLowerF0 at 6. They
     * restart at styleableLowerH0 with 1 and climb by one to styleableLowerV0 at 15, then jump to
     * 18 and 19 at styleableLowerW0 and styleableLowerX0.
     */
    public static int styleableLowerA0 = 1;
    public static int styleableLowerA2 = 2;
    /**
     * styleableLowerA3 to styleableLowerC3 hold 13 to 15. After styleableLowerE3 at 0,
     * styleableLowerF3 at 2 starts a one-step climb that ends at styleableLowerZ3 with 22.
     */
    public static int styleableLowerA3 = 13;
    public static int styleableLowerB0 = 2;
    /**
     * styleableLowerB1 to styleableLowerJ1 hold 0 to 8, one step per letter. The Lower 1-suffixed
     * ints restart at 0 with styleableLowerM1, and again with styleableLowerP1, which climbs to
     * styleableLowerU1 at 5.
     */
    public static int styleableLowerB1 = 0;
    /**
     * From styleableLowerB at 0 to styleableLowerS at 28, the plain Lower ints always rise. They
     * go up by one from B to E (0 to 3), then in uneven steps such as 3 to 7 and 17 to 20.
     */
    public static int styleableLowerB = 0;
    public static int styleableLowerB3 = 14;
    public static int styleableLowerC0 = 3;
    public static int styleableLowerC1 = 1;
    public static int styleableLowerC = 1;
    public static int styleableLowerC3 = 15;
    public static int styleableLowerD0 = 4;
    public static int styleableLowerD1 = 2;
    public static int styleableLowerD = 2;
    /**
     * Lower 2-suffixed ints never fall from styleableLowerD2 at 0 to styleableLowerW2 at 28.
     * Still, styleableLowerE2 and styleableLowerG2 are both 1, and some steps jump, as from 15 at
     * styleableLowerN2 to 18 at styleableLowerO2. styleableLowerY2 and styleableLowerZ2 start over
     * at 0 and 1.
     */
    public static int styleableLowerD2 = 0;
    public static int styleableLowerE0 = 5;
    public static int styleableLowerE1 = 3;
    public static int styleableLowerE = 3;
    public static int styleableLowerE2 = 1;
    public static int styleableLowerE3 = 0;
    public static int styleableLowerF0 = 6;
    public static int styleableLowerF1 = 4;
    public static int styleableLowerF = 7;
    public static int styleableLowerF3 = 2;
    public static int styleableLowerG = 9;
    public static int styleableLowerG1 = 5;
    public static int styleableLowerG2 = 1;
    public static int styleableLowerG3 = 3;
    public static int styleableLowerH0 = 1;
    public static int styleableLowerH = 10;
    public static int styleableLowerH1 = 6;
    public static int styleableLowerH2 = 2;
    public static int styleableLowerH3 = 4;
    public static int styleableLowerI0 = 2;
    public static int styleableLowerI1 = 7;
    public static int styleableLowerI = 12;
    public static int styleableLowerI2 = 5;
    public static int styleableLowerI3 = 5;
    public static int styleableLowerJ0 = 3;
    public static int styleableLowerJ1 = 8;
    public static int styleableLowerJ = 13;
    public static int styleableLowerJ2 = 6;
    public static int styleableLowerJ3 = 6;
    public static int styleableLowerK0 = 4;
    public static int styleableLowerK = 14;
    public static int styleableLowerK2 = 12;
    public static int styleableLowerK3 = 7;
    public static int styleableLowerL0 = 5;
    public static int styleableLowerL = 15;
    public static int styleableLowerL2 = 13;
    public static int styleableLowerL3 = 8;
    public static int styleableLowerM0 = 6;
    public static int styleableLowerM1 = 0;
    public static int styleableLowerM = 17;
    public static int styleableLowerM2 = 14;
    public static int styleableLowerM3 = 9;
    public static int styleableLowerN0 = 7;
    public static int styleableLowerN1 = 1;
    public static int styleableLowerN = 20;
    public static int styleableLowerN2 = 15;
    public static int styleableLowerN3 = 10;
    public static int styleableLowerO0 = 8;
    public static int styleableLowerO2 = 18;
    public static int styleableLowerO = 22;
    public static int styleableLowerO3 = 11;
    public static int styleableLowerP0 = 9;
    public static int styleableLowerP1 = 0;
    public static int styleableLowerP = 25;
    public static int styleableLowerP2 = 19;
    public static int styleableLowerP3 = 12;
    public static int styleableLowerQ0 = 10;
    public static int styleableLowerQ1 = 1;
    public static int styleableLowerQ = 26;
    public static int styleableLowerQ2 = 20;
    public static int styleableLowerQ3 = 13;
    public static int styleableLowerR0 = 11;
    public static int styleableLowerR1 = 2;
    public static int styleableLowerR = 27;
    public static int styleableLowerR2 = 21;
    public static int styleableLowerR3 = 14;
    public static int styleableLowerS0 = 12;
    public static int styleableLowerS1 = 3;
    public static int styleableLowerS = 28;
    public static int styleableLowerS2 = 22;
    public static int styleableLowerS3 = 15;
    public static int styleableLowerT0 = 13;
    public static int styleableLowerT1 = 4;
    public static int styleableLowerT2 = 23;
    public static int styleableLowerT3 = 16;
    public static int styleableLowerU = 0;
    public static int styleableLowerU0 = 14;
    public static int styleableLowerU1 = 5;
    public static int styleableLowerU2 = 25;
    public static int styleableLowerU3 = 17;
    public static int styleableLowerV0 = 15;
    public static int styleableLowerV2 = 26;
    public static int styleableLowerV3 = 18;
    public static int styleableLowerW = 0;
    public static int styleableLowerW0 = 18;
    public static int styleableLowerW1 = 0;
    public static int styleableLowerW2 = 28;
    public static int styleableLowerW3= 19;
    public static int styleableLowerX0 = 19;
    public static int styleableLowerX1 = 1;
    public static int styleableLowerX3= 20;
    public static int styleableLowerY1 = 2;
    public static int styleableLowerY2 = 0;
    public static int styleableLowerY3= 21;
    public static int styleableLowerZ = 0;
    public static int styleableLowerZ0 = 0;
    public static int styleableLowerZ1 = 3;
    public static int styleableLowerZ2 = 1;
    public static int styleableLowerZ3= 22;
    /**
     * Two arrays are empty. styleableEmptyX, written with the bracket after the name, has the same
     * int[] type as styleableEmptyO. Both have length 0, so any index into them throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int styleableEmptyX[] = new int[0];
    /**
     * In every non-empty array below, the entries are in ascending order, so the eight-digit
     * numbers always come before the ten-digit ones.
     */
    public static int[] styleableY = {2130903120, 2130903127, 2130903281, 2130903603, 2130904150, 2130904304};
    public static int[] styleableE = {2130903507, 2130903646};
    public static int[] styleableF = {16842994, 2130903195, 2130903198, 2130903790, 2130903791, 2130903930, 2130904085,
            2130904093};
    public static int[] styleableEmptyO = new int[0];
    public static int[] styleableP = {16843033, 2130904116, 2130904287, 2130904288};
    public static int[] styleableT = {16843074, 2130904281, 2130904282, 2130904283};
    /**
     * styleableY2, styleableG0 and styleableLowerF2 all begin with 16842804.
     */
    public static int[] styleableY2 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    public static int[] styleableG0 = {16842804, 2130903113, 2130903114, 2130903115, 2130903116, 2130903117, 2130903454,
            2130903455, 2130903456, 2130903457, 2130903459, 2130903460, 2130903461, 2130903462, 2130903480, 2130903542,
            2130903580, 2130903589, 2130903694, 2130903783, 2130904199, 2130904254};
    public static int[] styleableN0 = {2130903093};
    public static int[] styleableP0 = {16843016, 2130903225, 2130903226, 2130903227};
    public static int[] styleableU0 = {16843015, 2130903192, 2130903201, 2130903202};
    public static int[] styleableZ0 = {2130903106, 2130903107, 2130903148, 2130903293, 2130903458, 2130903596, 2130904103,
            2130904265};
    public static int[] styleableLowerA1 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130903439, 2130903447,
            2130903867, 2130904080};
    public static int[] styleableLowerK1 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleableLowerL1 = {16843436, 16843437};
    /**
     * The first five entries of styleableLowerO1 also occur in styleableLowerV1, but its last
     * entry, 16843232, does not.
     */
    public static int[] styleableLowerO1 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static int[] styleableLowerV1 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231,
            16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130903055, 2130903075, 2130903077, 2130903095,
            2130903364, 2130903629, 2130903630, 2130903942, 2130904075, 2130904313};
    public static int[] styleableT1 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130904005,
            2130904140};
    public static int[] styleableY1 = {16843126, 16843465, 2130903953};
    public static int[] styleableLowerB2 = {2130904126};
    public static int[] styleableLowerC2 = {2130903955, 2130903962};
    public static int[] styleableLowerF2 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364,
            2130903099, 2130903100, 2130903112, 2130903119, 2130903129, 2130903274, 2130903354, 2130903421, 2130903598,
            2130903602, 2130903610, 2130903631, 2130903696, 2130904013, 2130904014, 2130904041, 2130904042, 2130904043,
            2130904145, 2130904154, 2130904343, 2130904355};
    public static int[] styleableLowerX2 = {16842930, 16843126, 16843131, 16843362, 2130903989};
    public static int[] styleableD2 = {16843044, 16843045, 16843074, 2130904084, 2130904110, 2130904158, 2130904159,
            2130904163, 2130904275, 2130904276, 2130904277, 2130904318, 2130904328, 2130904329};
    /**
     * The last four entries of styleableS2, from 2130903580 on, also occur in styleableG0, though
     * not next to each other there.
     */
    public static int[] styleableS2 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
            16843107, 16843108, 16843692, 16844165, 2130903580, 2130903589, 2130904199, 2130904254};
    /**
     * styleableLowerD3 and styleableLowerA1 both start with 16842927.
     */
    public static int[] styleableLowerD3 = {16842927, 16843072, 2130903193, 2130903282, 2130903283, 2130903365,
            2130903366, 2130903367, 2130903368, 2130903369, 2130903370, 2130903801, 2130903803, 2130903858, 2130903868,
            2130903931, 2130903932, 2130903989, 2130904146, 2130904148, 2130904149, 2130904290, 2130904294, 2130904295,
            2130904296, 2130904297, 2130904298, 2130904299, 2130904301, 2130904302};
    public static int[] styleableH3 = {16842752, 16842970, 2130903957, 2130903960, 2130904264};
    public static int[] styleableK3 = {16842964, 2130903129, 2130903130};
    public static int[] styleableO3 = {16842960, 16842994, 16842995};
    /**
     * The single entry of styleableAndroidT, 16842931, is also the first entry of
     * styleableLowerK1.
     */
    public static int[] styleableAndroidT = {16842931};
    public static int[] styleableAndroidV = {16843071};
    /**
     * styleableAttrs shares several entries with other arrays. For example, 2130903365 to
     * 2130903370 also form a run in styleableLowerD3.
     */
    public static int[] styleableAttrs = {2130903120, 2130903127, 2130903128, 2130903365, 2130903366, 2130903367,
            2130903368, 2130903369, 2130903370, 2130903411, 2130903438, 2130903439, 2130903476, 2130903603, 2130903611,
            2130903617, 2130903618, 2130903622, 2130903640, 2130903664, 2130903801, 2130903934, 2130903989, 2130904008,
            2130904009, 2130904146, 2130904150, 2130904290, 2130904304};
    /**
     * This is the longest array. It starts with two eight-digit numbers and holds entries such as
     * 2130903042 and 2130903043 that match no LayoutIds field.
     */
    public static int[] styleableLongList = {16842839, 16842926, 2130903042, 2130903043, 2130903044, 2130903045,
            2130903046, 2130903047, 2130903048, 2130903049, 2130903050, 2130903051, 2130903052, 2130903053, 2130903054,
            2130903056, 2130903057, 2130903058, 2130903059, 2130903060, 2130903061, 2130903062, 2130903063, 2130903064,
            2130903065, 2130903066, 2130903067, 2130903068, 2130903069, 2130903070, 2130903071, 2130903072, 2130903073,
            2130903074, 2130903080, 2130903084, 2130903085, 2130903086, 2130903087, 2130903111, 2130903168, 2130903187,
            2130903188, 2130903189, 2130903190, 2130903191, 2130903199, 2130903200, 2130903228, 2130903239, 2130903294,
            2130903295, 2130903296, 2130903298, 2130903299, 2130903300, 2130903301, 2130903326, 2130903328, 2130903349,
            2130903380, 2130903429, 2130903434, 2130903435, 2130903444, 2130903449, 2130903467, 2130903468, 2130903472,
            2130903473, 2130903475, 2130903617, 2130903634, 2130903786, 2130903787, 2130903788, 2130903789, 2130903792,
            2130903793, 2130903794, 2130903795, 2130903796, 2130903797, 2130903798, 2130903799, 2130903800, 2130903964,
            2130903965, 2130903966, 2130903988, 2130903990, 2130904016, 2130904018, 2130904019, 2130904020, 2130904044,
            2130904049, 2130904051, 2130904052, 2130904104, 2130904105, 2130904162, 2130904222, 2130904224, 2130904225,
            2130904226, 2130904228, 2130904229, 2130904230, 2130904231, 2130904242, 2130904243, 2130904307, 2130904308,
            2130904310, 2130904311, 2130904349, 2130904364, 2130904365, 2130904366, 2130904367, 2130904368, 2130904369,
            2130904370, 2130904371, 2130904372, 2130904373};
}
