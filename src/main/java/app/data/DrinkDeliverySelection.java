package app.data;

/**
 * Pairs a drink delivery with a mutable selected flag; the delivery reference never changes.
 */
public class DrinkDeliverySelection
{
    private final DrinkDelivery delivery;
    private boolean selected;

    public DrinkDeliverySelection(DrinkDelivery D, boolean l)
    {
        delivery = D;
        selected = l;
    }

    //Getters
    public DrinkDelivery getDelivery () { return delivery; }
    public boolean isSelected() { return this.selected; }

    //Setters
    public void setSelected(boolean value) { this.selected = value; }
}
