/*
 * Text view that takes a line height from its text appearance style. On construction, and on each
 * setTextAppearance call, it looks for android:lineHeight and then the Material lineHeight
 * attribute, and applies the first one that resolves to a size. During construction the appearance
 * is consulted only when the view's own attributes and default style set no line height, so an
 * explicit value is left alone. A theme boolean, textAppearanceLineHeightEnabled, which defaults
 * to true, switches the whole behaviour off.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;

public class LineHeightTextView extends AppCompatTextView
{
    public LineHeightTextView (Context context, AttributeSet attrs)
    {
        // Uses the platform textViewStyle as the default style attribute.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    private void applyLineHeightStyle (Resources.Theme theme, int style)
    {
        // The appearance style is read directly, without the view's attributes, so only values
        // inside that style count.
        TypedArray ta = theme.obtainStyledAttributes(style, R.styleable.MaterialTextAppearance);
        int height = resolveLineHeightAttr(getContext(), ta, R.styleable.MaterialTextAppearance_android_lineHeight, R.styleable.MaterialTextAppearance_lineHeight);
        // The value is read before recycling, since a recycled typed array must not be used again.
        ta.recycle();
        // A result of -1 means neither attribute was found, and the current line height is left
        // unchanged.
        if (height >= 0) {
            setLineHeight(height);
        }
    }

    private static boolean isFeatureEnabled (Context c)
    {
        return MaterialAttributes.resolveBoolean(c, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int resolveStyleResId (Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        // -1 marks a view with no textAppearance set.
        int id = ta.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        ta.recycle();
        return id;
    }

    private void applyLineHeightAttrs (AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        Context c = getContext();
        if (isFeatureEnabled(c)) {
            Resources.Theme theme = c.getTheme();
            // Skipping when the view already has a line height keeps the appearance's value from
            // overriding it.
            if (!hasLineHeightAttr(c, theme, attrs, defStyleAttr, defStyleRes)) {
                int styleId = resolveStyleResId(theme, attrs, defStyleAttr, defStyleRes);
                if (styleId != -1) {
                    applyLineHeightStyle(theme, styleId);
                }
            }
        }
    }

    // Returns the first attribute that resolves to a non-negative size, or -1.
    private static int resolveLineHeightAttr (Context c, TypedArray ta, int... attrIds)
    {
        int result = -1;
        // Stops at the first non-negative result: if android_lineHeight is missing and lineHeight
        // is 20px, the first pass gives -1 and the second returns 20.
        for (int i = 0; i < attrIds.length && result < 0; i++) {
            result = MaterialResources.getDimensionPixelSize(c, ta, attrIds[i], -1);
        }
        return result;
    }

    private static boolean hasLineHeightAttr (Context c, Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        TypedArray ta = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int height = resolveLineHeightAttr(c, ta, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        ta.recycle();
        return height != -1;
    }

    @Override
    public void setTextAppearance (Context context, int resId)
    {
        // Applies the appearance's line height after super, so it replaces any line height set
        // earlier, whether or not the view declared its own.
        super.setTextAppearance(context, resId);
        if (isFeatureEnabled(context)) {
            applyLineHeightStyle(context.getTheme(), resId);
        }
    }

    public LineHeightTextView (Context context, AttributeSet attrs, int defStyleAttr)
    {
        // The context is wrapped with any Material theme overlay before super, so getContext in
        // applyLineHeightAttrs sees the wrapped context.
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyLineHeightAttrs(attrs, defStyleAttr, 0);
    }
}
