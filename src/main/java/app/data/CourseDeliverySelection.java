package app.data;

/**
 * Pairs a course delivery with a mutable selected flag; the delivery reference never changes.
 */
public class CourseDeliverySelection
{
    private final CourseDelivery delivery;
    private boolean selected;

    public CourseDeliverySelection(CourseDelivery D, boolean l)
    {
        delivery = D;
        selected = l;
    }

    //Getters
    public CourseDelivery getDelivery () { return delivery; }
    public boolean isSelected() { return this.selected; }

    //Setters
    public void setSelected(boolean value) { this.selected = value; }
}
