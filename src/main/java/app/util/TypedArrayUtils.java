package app.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.google.android.material.resources.MaterialResources;

public final class TypedArrayUtils
{
    private TypedArrayUtils ()
    {
    }

    /**
     * The attribute at index as a size in pixels, following a theme attribute reference through
     * the context's theme; defaultValue when the attribute is absent.
     */
    public static int getDimensionPixelSize (Context context, TypedArray attributes, int index, int defaultValue)
    {
        return MaterialResources.getDimensionPixelSize(context, attributes, index, defaultValue);
    }
}
