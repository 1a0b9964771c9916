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
}
