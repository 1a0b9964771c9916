/*
 * Holds public static integer arrays and an int field, with no methods. The arrays are filled at
 * class load, and since none of the fields is final, any code can reassign them or change their
 * elements for every reader.
 */
package app.styles;

public abstract class StyleableIds {
   public static int defaultStyle;
   public static int[] attrsA = new int[]{16843173, 16843551, 16844359, 2130903094, 2130903689};
   public static int[] attrsB = new int[]{2130903581, 2130903582, 2130903583, 2130903584, 2130903585, 2130903586, 2130903587};
   public static int[] attrsC = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130903579, 2130903588, 2130903589, 2130903590, 2130904339};
   public static int[] attrsD = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static int[] attrsE = new int[]{16843173, 16844052};
   public static int[] attrsF = new int[]{16842948, 16842987, 16842993, 2130903535, 2130903536, 2130903537, 2130903538, 2130903539, 2130903699, 2130904031, 2130904102, 2130904117};
   public static int[] attrsG = new int[]{16842948};
}
