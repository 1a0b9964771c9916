/*
 * Pairs one drink delivery with a selected flag. The delivery reference is fixed at construction,
 * while the flag can be read and changed freely.
 */
package app.data;

public class DrinkDeliverySelection
{
    private final DrinkDelivery delivery;
    private boolean selected;

    public DrinkDeliverySelection(DrinkDelivery delivery, boolean selected)
    {
        this.delivery = delivery;
        this.selected = selected;
    }

    //Getters
    public DrinkDelivery getDelivery () { return delivery; }
    public boolean isSelected() { return this.selected; }

    //Setters
    public void setSelected(boolean value) { this.selected = value; }
}
