/*
 * Pairs one course delivery with a selected flag. The delivery reference is fixed at construction,
 * while the flag can be read and changed freely.
 */
package app.data;

public class CourseDeliverySelection
{
    private final CourseDelivery delivery;
    private boolean selected;

    public CourseDeliverySelection(CourseDelivery delivery, boolean selected)
    {
        this.delivery = delivery;
        this.selected = selected;
    }

    //Getters
    public CourseDelivery getDelivery () { return delivery; }
    public boolean isSelected() { return this.selected; }

    //Setters
    public void setSelected(boolean value) { this.selected = value; }
}
