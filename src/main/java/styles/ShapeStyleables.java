package styles;

import com.google.android.material.R;

/**
 * The styleables ShapeAppearanceModel reads: Material's ShapeAppearance, and MaterialShape for the
 * view attributes that name a shape appearance and its overlay.
 */
public final class ShapeStyleables {
  public static final int[] ShapeAppearance = R.styleable.ShapeAppearance;
  public static final int ShapeAppearance_cornerFamily = R.styleable.ShapeAppearance_cornerFamily;
  public static final int ShapeAppearance_cornerFamilyTopLeft =
      R.styleable.ShapeAppearance_cornerFamilyTopLeft;
  public static final int ShapeAppearance_cornerFamilyTopRight =
      R.styleable.ShapeAppearance_cornerFamilyTopRight;
  public static final int ShapeAppearance_cornerFamilyBottomRight =
      R.styleable.ShapeAppearance_cornerFamilyBottomRight;
  public static final int ShapeAppearance_cornerFamilyBottomLeft =
      R.styleable.ShapeAppearance_cornerFamilyBottomLeft;
  public static final int ShapeAppearance_cornerSize = R.styleable.ShapeAppearance_cornerSize;
  public static final int ShapeAppearance_cornerSizeTopLeft =
      R.styleable.ShapeAppearance_cornerSizeTopLeft;
  public static final int ShapeAppearance_cornerSizeTopRight =
      R.styleable.ShapeAppearance_cornerSizeTopRight;
  public static final int ShapeAppearance_cornerSizeBottomRight =
      R.styleable.ShapeAppearance_cornerSizeBottomRight;
  public static final int ShapeAppearance_cornerSizeBottomLeft =
      R.styleable.ShapeAppearance_cornerSizeBottomLeft;

  public static final int[] ShapeAttrs = R.styleable.MaterialShape;
  public static final int ShapeAttrs_shapeAppearance = R.styleable.MaterialShape_shapeAppearance;
  public static final int ShapeAttrs_shapeAppearanceOverlay =
      R.styleable.MaterialShape_shapeAppearanceOverlay;

  private ShapeStyleables() {}
}
