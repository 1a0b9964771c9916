package app.util;

import android.content.Context;

import com.google.android.material.resources.MaterialAttributes;

public final class ThemeUtils
{
    private ThemeUtils ()
    {
    }

    // The boolean the context's theme gives the attribute, or defaultValue when it gives none
    public static boolean resolveBoolean (Context context, int attr, boolean defaultValue)
    {
        return MaterialAttributes.resolveBoolean(context, attr, defaultValue);
    }
}
