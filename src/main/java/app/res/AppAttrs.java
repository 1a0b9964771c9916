package app.res;

/**
 * Theme attributes read by app views, taken from Material's R.
 */
public final class AppAttrs
{
    // Whether a text appearance may set the line height (defaults to true when the theme omits it)
    public static final int lineHeightFromAppearanceEnabled = com.google.android.material.R.attr.textAppearanceLineHeightEnabled;

    private AppAttrs ()
    {
    }
}
