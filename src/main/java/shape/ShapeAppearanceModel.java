/*
 * Holds the shape of a view outline as four corner treatments, four corner sizes and four edge
 * treatments, assembled through the nested Builder. Models come from the no-argument constructor,
 * from builder(), from toBuilder() on an existing model, or from theme data. builderFromAttributes
 * reads the shapeAppearance and overlay resource ids from a view's attributes and hands them to
 * builderFromStyle, which layers the two styles and resolves a family and a size for each corner.
 * withCornerSize and transformCornerSizes go through toBuilder, so they return a new model and
 * leave the receiver's fields as they were.
 */
package shape;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.google.android.material.shape.AbsoluteCornerSize;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.RelativeCornerSize;

import com.google.android.material.R;

/** A class describing the shape of a view. */
public class ShapeAppearanceModel {

  /** Interface definition for a callback to be invoked to create a new value for a corner size. */
  public interface CornerSizeUnaryOperator {
    /**
     * transformCornerSizes calls this once per corner and gives the returned size to the builder's
     * setter as is.
     */
    CornerSize apply(CornerSize cornerSize);
  }

  /**
   * A relative size with fraction 0.5, resolved against the bounds passed to getCornerSize rather
   * than fixed in pixels.
   */
  public static final CornerSize HALF_CORNER_SIZE = new RelativeCornerSize(0.5f);

  /** Builder for {@link ShapeAppearanceModel}. */
  public static final class Builder {

    /**
     * These defaults match the public no-argument constructor: default treatments from
     * ShapeTreatments and a zero absolute size on each corner, so an untouched builder builds the
     * same configuration.
     */
    private CornerTreatment topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    private CornerTreatment bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();

    private CornerSize topLeftCornerSize = new AbsoluteCornerSize(0);
    private CornerSize topRightCornerSize = new AbsoluteCornerSize(0);
    private CornerSize bottomRightCornerSize = new AbsoluteCornerSize(0);
    private CornerSize bottomLeftCornerSize = new AbsoluteCornerSize(0);

    private EdgeTreatment topEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();
    private EdgeTreatment leftEdge = ShapeTreatments.createDefaultEdgeTreatment();

    public Builder() {}

    /**
     * Copies references, not objects: this builder and other share the same treatment and size
     * instances. Later setter calls replace this builder's fields and leave other alone.
     */
    public Builder(ShapeAppearanceModel other) {
      topLeftCorner = other.topLeftCorner;
      topRightCorner = other.topRightCorner;
      bottomRightCorner = other.bottomRightCorner;
      bottomLeftCorner = other.bottomLeftCorner;
      topLeftCornerSize = other.topLeftCornerSize;
      topRightCornerSize = other.topRightCornerSize;
      bottomRightCornerSize = other.bottomRightCornerSize;
      bottomLeftCornerSize = other.bottomLeftCornerSize;

      topEdge = other.topEdge;
      rightEdge = other.rightEdge;
      bottomEdge = other.bottomEdge;
      leftEdge = other.leftEdge;
    }

    /**
     * One CornerSize instance is stored on all four corners, whereas the float overload creates
     * four separate AbsoluteCornerSize objects.
     */
    public Builder setAllCornerSizes(CornerSize cornerSize) {
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize);
    }

    public Builder setAllCornerSizes(float cornerSize) {
      return setTopLeftCornerSize(cornerSize)
          .setTopRightCornerSize(cornerSize)
          .setBottomLeftCornerSize(cornerSize)
          .setBottomRightCornerSize(cornerSize);
    }

    /**
     * Order matters: setting the treatment may copy a size out of it, and the setTopLeftCornerSize
     * that follows overwrites that, so the cornerSize argument wins. The other three corners work
     * the same way.
     */
    public Builder setTopLeftCorner(int cornerFamily, CornerSize cornerSize) {
      return setTopLeftCorner(ShapeTreatments.createCornerTreatment(cornerFamily))
          .setTopLeftCornerSize(cornerSize);
    }

    /**
     * If the treatment is a RoundedCornerTreatment or CutCornerTreatment, its size replaces the
     * current size as an absolute value; for example, a size of 12 becomes AbsoluteCornerSize(12).
     * Any other treatment, or a stored size of exactly -1, leaves the size unchanged.
     */
    public Builder setTopLeftCorner(@NonNull CornerTreatment topLeftCorner) {
      this.topLeftCorner = topLeftCorner;
      float topLeftSize = getTreatmentSize(topLeftCorner);
      if (topLeftSize != -1f) {
        setTopLeftCornerSize(topLeftSize);
      }
      return this;
    }

    /**
     * Wrapping the float in AbsoluteCornerSize keeps the corner at this pixel value whatever
     * bounds it is later resolved against.
     */
    public Builder setTopLeftCornerSize(@Dimension float cornerSize) {
      this.topLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setTopLeftCornerSize(@NonNull CornerSize topLeftCornerSize) {
      this.topLeftCornerSize = topLeftCornerSize;
      return this;
    }

    public Builder setTopRightCorner(int cornerFamily, CornerSize cornerSize) {
      return setTopRightCorner(ShapeTreatments.createCornerTreatment(cornerFamily))
          .setTopRightCornerSize(cornerSize);
    }

    public Builder setTopRightCorner(@NonNull CornerTreatment topRightCorner) {
      this.topRightCorner = topRightCorner;
      float topRightSize = getTreatmentSize(topRightCorner);
      if (topRightSize != -1f) {
        setTopRightCornerSize(topRightSize);
      }
      return this;
    }

    public Builder setTopRightCornerSize(@Dimension float cornerSize) {
      this.topRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setTopRightCornerSize(@NonNull CornerSize topRightCornerSize) {
      this.topRightCornerSize = topRightCornerSize;
      return this;
    }

    public Builder setBottomRightCorner(int cornerFamily, CornerSize cornerSize) {
      return setBottomRightCorner(ShapeTreatments.createCornerTreatment(cornerFamily))
          .setBottomRightCornerSize(cornerSize);
    }

    public Builder setBottomRightCorner(@NonNull CornerTreatment bottomRightCorner) {
      this.bottomRightCorner = bottomRightCorner;
      float bottomRightSize = getTreatmentSize(bottomRightCorner);
      if (bottomRightSize != -1f) {
        setBottomRightCornerSize(bottomRightSize);
      }
      return this;
    }

    public Builder setBottomRightCornerSize(@Dimension float cornerSize) {
      this.bottomRightCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setBottomRightCornerSize(@NonNull CornerSize bottomRightCornerSize) {
      this.bottomRightCornerSize = bottomRightCornerSize;
      return this;
    }

    public Builder setBottomLeftCorner(int cornerFamily, CornerSize cornerSize) {
      return setBottomLeftCorner(ShapeTreatments.createCornerTreatment(cornerFamily))
          .setBottomLeftCornerSize(cornerSize);
    }

    public Builder setBottomLeftCorner(@NonNull CornerTreatment bottomLeftCorner) {
      this.bottomLeftCorner = bottomLeftCorner;
      float bottomLeftSize = getTreatmentSize(bottomLeftCorner);
      if (bottomLeftSize != -1f) {
        setBottomLeftCornerSize(bottomLeftSize);
      }
      return this;
    }

    public Builder setBottomLeftCornerSize(@Dimension float cornerSize) {
      this.bottomLeftCornerSize = new AbsoluteCornerSize(cornerSize);
      return this;
    }

    public Builder setBottomLeftCornerSize(@NonNull CornerSize bottomLeftCornerSize) {
      this.bottomLeftCornerSize = bottomLeftCornerSize;
      return this;
    }


    /**
     * Tries to retrieve the size from the given corner. If the corner has a size unit that we
     * know about, that is returned, -1 otherwise.
     */
    private static float getTreatmentSize(CornerTreatment corner) {
      // instanceof also accepts subclasses of either treatment, so they report their size too.
      if (corner instanceof RoundedCornerTreatment) {
        return ((RoundedCornerTreatment) corner).size;
      } else if (corner instanceof CutCornerTreatment) {
        return ((CutCornerTreatment) corner).size;
      } else {
        return -1f;
      }
    }

    /** Builds a ShapeAppearanceModel with the corners you set. */
    public ShapeAppearanceModel build() {
      // The model takes the builder's current references. Setters replace builder fields instead
      // of changing the objects, so later setter calls affect only later builds, not this model.
      return new ShapeAppearanceModel(this);
    }
  }

  /**
   * Package-private fields that Builder(ShapeAppearanceModel) reads directly; the getters return
   * these same references.
   */
  CornerTreatment topLeftCorner;
  CornerTreatment topRightCorner;
  CornerTreatment bottomRightCorner;

  CornerTreatment bottomLeftCorner;

  CornerSize topLeftCornerSize;

  CornerSize topRightCornerSize;
  CornerSize bottomRightCornerSize;

  CornerSize bottomLeftCornerSize;

  EdgeTreatment topEdge;
  EdgeTreatment rightEdge;
  EdgeTreatment bottomEdge;
  EdgeTreatment leftEdge;

  /**
   * Each call creates fresh default treatments and zero sizes, the same starting values as a new
   * Builder.
   */
  public ShapeAppearanceModel() {
    topLeftCorner = ShapeTreatments.createDefaultCornerTreatment();
    topRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    bottomRightCorner = ShapeTreatments.createDefaultCornerTreatment();
    bottomLeftCorner = ShapeTreatments.createDefaultCornerTreatment();

    topLeftCornerSize = new AbsoluteCornerSize(0);
    topRightCornerSize = new AbsoluteCornerSize(0);
    bottomRightCornerSize = new AbsoluteCornerSize(0);
    bottomLeftCornerSize = new AbsoluteCornerSize(0);

    topEdge = ShapeTreatments.createDefaultEdgeTreatment();
    rightEdge = ShapeTreatments.createDefaultEdgeTreatment();
    bottomEdge = ShapeTreatments.createDefaultEdgeTreatment();
    leftEdge = ShapeTreatments.createDefaultEdgeTreatment();
  }

  private ShapeAppearanceModel(Builder builder) {
    topLeftCorner = builder.topLeftCorner;
    topRightCorner = builder.topRightCorner;
    bottomRightCorner = builder.bottomRightCorner;
    bottomLeftCorner = builder.bottomLeftCorner;
    topLeftCornerSize = builder.topLeftCornerSize;
    topRightCornerSize = builder.topRightCornerSize;
    bottomRightCornerSize = builder.bottomRightCornerSize;
    bottomLeftCornerSize = builder.bottomLeftCornerSize;
    topEdge = builder.topEdge;
    rightEdge = builder.rightEdge;
    bottomEdge = builder.bottomEdge;
    leftEdge = builder.leftEdge;
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Creates a ShapeAppearanceModel.Builder for a style resource defining the
   * ShapeAppearance.
   */
  public static Builder builderFromStyle(
      Context context, @StyleRes int shapeAppearanceResId, int shapeAppearanceOverlayResId) {
    // Uses a default of 0 pixels for any corner whose style sets neither its own size nor
    // cornerSize.
    return builderFromStyle(context, shapeAppearanceResId, shapeAppearanceOverlayResId, 0);
  }

  private static Builder builderFromStyle(
      Context context,
      int shapeAppearanceResId,
      int shapeAppearanceOverlayResId,
      int defaultCornerSize) {
    // Wraps the int pixel value as an AbsoluteCornerSize so that every path ends in the CornerSize
    // overload.
    return builderFromStyle(
        context,
        shapeAppearanceResId,
        shapeAppearanceOverlayResId,
        new AbsoluteCornerSize(defaultCornerSize));
  }


  /**
   * Creates a ShapeAppearanceModel.Builder for a style resource defining the
   * ShapeAppearance with a default corner size.
   */
  private static Builder builderFromStyle(
      Context context,
      int shapeAppearanceResId,
      int shapeAppearanceOverlayResId,
      CornerSize defaultCornerSize) {
    // The overlay theme is built on top of the base one, so attributes the overlay defines take
    // precedence. An overlay id of 0 means the base style is read alone.
    ContextThemeWrapper contextWrapper = new ContextThemeWrapper(context, shapeAppearanceResId);
    if (shapeAppearanceOverlayResId != 0) {
      contextWrapper = new ContextThemeWrapper(contextWrapper, shapeAppearanceOverlayResId);
    }

    // The finally block recycles this array even if reading or building throws.
    TypedArray a = contextWrapper.obtainStyledAttributes(R.styleable.ShapeAppearance);
    try {
      // Family fallback: each corner's family falls back to cornerFamily, which falls back to 0
      // when absent.
      int defaultCornerFamily = a.getInt(R.styleable.ShapeAppearance_cornerFamily, 0);
      int cornerFamilyTopLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopLeft, defaultCornerFamily);
      int cornerFamilyTopRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyTopRight, defaultCornerFamily);
      int cornerFamilyBottomRight =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomRight, defaultCornerFamily);
      int cornerFamilyBottomLeft =
          a.getInt(R.styleable.ShapeAppearance_cornerFamilyBottomLeft, defaultCornerFamily);

      // Sizes fall back the same way: corner size, then cornerSize, then defaultCornerSize.
      // Example: with cornerSize 8dp at density 2 and cornerSizeTopLeft 50%, top-left becomes
      // RelativeCornerSize(0.5) and the other three AbsoluteCornerSize(16).
      CornerSize cornerSize =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSize, defaultCornerSize);
      CornerSize cornerSizeTopLeft =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopLeft, cornerSize);
      CornerSize cornerSizeTopRight =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeTopRight, cornerSize);
      CornerSize cornerSizeBottomRight =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomRight, cornerSize);
      CornerSize cornerSizeBottomLeft =
          getCornerSize(a, R.styleable.ShapeAppearance_cornerSizeBottomLeft, cornerSize);

      // Each (family, size) setter replaces both the treatment and the size of its corner, so no
      // default corner state survives; only the edges keep their defaults.
      return new Builder()
          .setTopLeftCorner(cornerFamilyTopLeft, cornerSizeTopLeft)
          .setTopRightCorner(cornerFamilyTopRight, cornerSizeTopRight)
          .setBottomRightCorner(cornerFamilyBottomRight, cornerSizeBottomRight)
          .setBottomLeftCorner(cornerFamilyBottomLeft, cornerSizeBottomLeft);
    } finally {
      a.recycle();
    }
  }

  public static Builder builderFromAttributes(
      Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    return builderFromAttributes(context, attrs, defStyleAttr, defStyleRes, 0);
  }

  public static Builder builderFromAttributes(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      int defaultCornerSize) {
    return builderFromAttributes(
        context, attrs, defStyleAttr, defStyleRes, new AbsoluteCornerSize(defaultCornerSize));
  }

  public static Builder builderFromAttributes(
      Context context,
      AttributeSet attrs,
      int defStyleAttr,
      int defStyleRes,
      CornerSize defaultCornerSize) {
    // Looks up the two ids from the view attributes, then defStyleAttr, then defStyleRes, and gets
    // 0 when none of them supplies one.
    TypedArray a =
        context.obtainStyledAttributes(
            attrs, R.styleable.MaterialShape, defStyleAttr, defStyleRes);
    int shapeAppearanceResId = a.getResourceId(R.styleable.MaterialShape_shapeAppearance, 0);
    int shapeAppearanceOverlayResId =
        a.getResourceId(R.styleable.MaterialShape_shapeAppearanceOverlay, 0);
    // Recycled before building, because only the two ids are needed from this array.
    a.recycle();
    return builderFromStyle(
        context, shapeAppearanceResId, shapeAppearanceOverlayResId, defaultCornerSize);
  }

  private static CornerSize getCornerSize(
      TypedArray a, int index, CornerSize defaultCornerSize) {
    // peekValue returns null when the attribute is absent, which selects the default.
    TypedValue value = a.peekValue(index);
    if (value == null) {
      return defaultCornerSize;
    } else if (value.type == TypedValue.TYPE_DIMENSION) {
      // Dimensions are converted to whole pixels with the current display metrics; for example,
      // 8dp at density 2.0 gives 16.
      return new AbsoluteCornerSize(
          TypedValue.complexToDimensionPixelSize(value.data, a.getResources().getDisplayMetrics()));
    } else if (value.type == TypedValue.TYPE_FRACTION) {
      // Fractions are read with a base and parent base of 1, so "50%" yields 0.5, stored as a
      // relative size.
      return new RelativeCornerSize(value.getFraction(1.0f, 1.0f));
    }
    // Any other value type, such as a plain float or integer, falls back to the default instead of
    // failing.
    return defaultCornerSize;
  }

  public EdgeTreatment getBottomEdge() {
    return bottomEdge;
  }

  public CornerTreatment getBottomLeftCorner() {
    return bottomLeftCorner;
  }

  public CornerSize getBottomLeftCornerSize() {
    return bottomLeftCornerSize;
  }

  public CornerTreatment getBottomRightCorner() {
    return bottomRightCorner;
  }

  public CornerSize getBottomRightCornerSize() {
    return bottomRightCornerSize;
  }

  public EdgeTreatment getLeftEdge() {
    return leftEdge;
  }

  public EdgeTreatment getRightEdge() {
    return rightEdge;
  }

  public EdgeTreatment getTopEdge() {
    return topEdge;
  }

  public CornerTreatment getTopLeftCorner() {
    return topLeftCorner;
  }

  public CornerSize getTopLeftCornerSize() {
    return topLeftCornerSize;
  }

  public CornerTreatment getTopRightCorner() {
    return topRightCorner;
  }

  public CornerSize getTopRightCornerSize() {
    return topRightCornerSize;
  }

  /**
   * Determines whether the shape is a round rect: - All corners are RoundedCornerTreatments. - All
   * corners have the same size. - All edges are plain EdgeTreatments.
   */
  public boolean isRoundRect(@NonNull RectF bounds) {
    // Edge classes must match exactly, so a subclass of EdgeTreatment on any side makes this
    // false.
    boolean hasRoundEdgeTreatments =
        leftEdge.getClass().equals(EdgeTreatment.class)
            && rightEdge.getClass().equals(EdgeTreatment.class)
            && topEdge.getClass().equals(EdgeTreatment.class)
            && bottomEdge.getClass().equals(EdgeTreatment.class);

    // Sizes are resolved against bounds first and compared with exact float equality. A relative
    // and an absolute size can therefore count as equal for one rectangle and unequal for another.
    float topLeftCornerSizeSize = topLeftCornerSize.getCornerSize(bounds);
    boolean hasEqualSizeCorners =
        topRightCornerSize.getCornerSize(bounds) == topLeftCornerSizeSize
            && bottomLeftCornerSize.getCornerSize(bounds) == topLeftCornerSizeSize
            && bottomRightCornerSize.getCornerSize(bounds) == topLeftCornerSizeSize;

    // Unlike the edges, corners are tested with instanceof, so subclasses of
    // RoundedCornerTreatment pass.
    boolean hasNotCutCorners =
        topLeftCorner instanceof RoundedCornerTreatment
            && topRightCorner instanceof RoundedCornerTreatment
            && bottomRightCorner instanceof RoundedCornerTreatment
            && bottomLeftCorner instanceof RoundedCornerTreatment;

    return hasRoundEdgeTreatments && hasEqualSizeCorners && hasNotCutCorners;
  }

  public Builder toBuilder() {
    // The builder shares this model's current references, and building from it yields a separate
    // model.
    return new Builder(this);
  }

  /**
   * Creates a ShapeAppearanceModel that is a copy of this ShapeAppearanceModel, but with all the
   * corners set to the specified absolute size.
   */
  public ShapeAppearanceModel withCornerSize(@Dimension float cornerSize) {
    // Example: a model with cut corners keeps its cut treatments and edges, and withCornerSize(12)
    // gives each corner an AbsoluteCornerSize(12).
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Creates a ShapeAppearanceModel that is a copy of this ShapeAppearanceModel, but with all the
   * corners set to the specified size.
   */
  public ShapeAppearanceModel withCornerSize(@NonNull CornerSize cornerSize) {
    return toBuilder().setAllCornerSizes(cornerSize).build();
  }

  /**
   * Creates a ShapeAppearanceModel that is a copy of this ShapeAppearanceModel, but with all the
   * corners' size set to the result of the provided unary operator.
   */
  public ShapeAppearanceModel transformCornerSizes(
      @NonNull CornerSizeUnaryOperator operator) {
    // operator is called exactly four times, in the order top-left, top-right, bottom-left,
    // bottom-right. Treatments and edges are carried over unchanged.
    return toBuilder()
        .setTopLeftCornerSize(operator.apply(getTopLeftCornerSize()))
        .setTopRightCornerSize(operator.apply(getTopRightCornerSize()))
        .setBottomLeftCornerSize(operator.apply(getBottomLeftCornerSize()))
        .setBottomRightCornerSize(operator.apply(getBottomRightCornerSize()))
        .build();
  }
}
