package app.res;

import com.google.android.material.R;

/**
 * The styleables LineHeightTextView reads, taken from Material's R: MaterialTextAppearance for a
 * text appearance and MaterialTextView for the view. Each line height is android:lineHeight, with
 * Material's lineHeight as the fallback.
 */
public final class ShapeStyleables
{
    public static final int[] LineHeightAppearance = R.styleable.MaterialTextAppearance;
    public static final int LineHeightAppearance_lineHeight = R.styleable.MaterialTextAppearance_android_lineHeight;
    public static final int LineHeightAppearance_lineHeightFallback = R.styleable.MaterialTextAppearance_lineHeight;

    public static final int[] LineHeightText = R.styleable.MaterialTextView;
    public static final int LineHeightText_textAppearance = R.styleable.MaterialTextView_android_textAppearance;
    public static final int LineHeightText_lineHeight = R.styleable.MaterialTextView_android_lineHeight;
    public static final int LineHeightText_lineHeightFallback = R.styleable.MaterialTextView_lineHeight;

    private ShapeStyleables ()
    {
    }
}
