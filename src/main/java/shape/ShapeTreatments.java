/*
 * Static factories that return a new treatment on every call, so two shapes never share one
 * instance or its size field.
 */
package shape;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.EdgeTreatment;

/** Makes the corner and edge treatments of a ShapeAppearanceModel. */
final class ShapeTreatments {

  /**
   * Private, so no instances are made.
   */
  private ShapeTreatments() {}

  /** A rounded or cut corner for the given CornerFamily; any other value gives the default. */
  static CornerTreatment createCornerTreatment(int cornerFamily) {
    switch (cornerFamily) {
      case CornerFamily.ROUNDED:
        return new RoundedCornerTreatment();
      case CornerFamily.CUT:
        return new CutCornerTreatment();
      default:
        // For example 7, neither ROUNDED nor CUT, gives a rounded corner, just like ROUNDED.
        return createDefaultCornerTreatment();
    }
  }

  static CornerTreatment createDefaultCornerTreatment() {
    return new RoundedCornerTreatment();
  }

  /** A plain straight edge. */
  static EdgeTreatment createDefaultEdgeTreatment() {
    return new EdgeTreatment();
  }
}
