/*
 * Adds a package-access size field, so only code in the shape package can set it.
 */
package shape;

/**
 * Material's cut corner, plus the size that ShapeAppearanceModel.Builder reads from a treatment.
 * It is -1 unless set, so the builder keeps the corner size it already has.
 */
public class CutCornerTreatment extends com.google.android.material.shape.CutCornerTreatment {
  float size = -1f;
}
