/*
 * Its only addition is a size field with package access, which only classes in the shape package
 * can reach.
 */
package shape;

/**
 * Material's rounded corner, plus the size that ShapeAppearanceModel.Builder reads from a
 * treatment. It is -1 unless set, so the builder keeps the corner size it already has.
 */
public class RoundedCornerTreatment extends com.google.android.material.shape.RoundedCornerTreatment {
  float size = -1f;
}
