package app.print;

import android.util.Patterns;

public abstract class Validator {

    /**
     * A null or empty value is rejected before the pattern is applied.
     */
    public static boolean isValidEmail(String value){
        if(value == null || value.isEmpty())
            return false;

        return Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static boolean hasSpace(String value){
        // value must not be null.
        return value.contains(" ");
    }

    public static boolean isNull(Object value){
        return (value == null);
    }

    public static boolean isSameText(String a, String b){
        // a must not be null. A null b gives false.
        return a.equals(b);
    }

    public static boolean isNotEmpty(String text){
        return text != null && !text.isEmpty();
    }

    /**
     * Whether the text parses as a decimal number; empty text or a lone separator does not.
     */
    public static boolean isNumber(String text){
        try {
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Whether the text parses as an int; empty text or a number too large for an int does not.
     */
    public static boolean isInteger(String text){
        try {
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
