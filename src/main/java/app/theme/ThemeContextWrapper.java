package app.theme;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public final class ThemeContextWrapper
{
    private ThemeContextWrapper ()
    {
    }

    /**
     * The context with the theme overlay that the view's attributes or default style name
     * (materialThemeOverlay) applied on top; the context itself when there is none.
     */
    public static Context wrap (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        return MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defStyleRes);
    }
}
