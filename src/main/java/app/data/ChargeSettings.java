/*
 * Stores charge settings as one pipe-separated string, enabled|printed|rate|quantity, with a comma
 * as the rate's decimal separator; the String constructor parses that form and toString produces
 * it.
 */
package app.data;

public class ChargeSettings {

    private boolean enabled, printed;
    private double rate;
    private int quantity;

    public ChargeSettings(String value) {

        String[] parts = value.split("\\|");

        // With fewer than four parts every field keeps its default of false or 0; a non-numeric
        // rate or quantity throws NumberFormatException.
        if (parts.length >= 4) {
            setEnabled(Boolean.parseBoolean(parts[0]));
            setPrinted(Boolean.parseBoolean(parts[1]));
            setRate(Double.parseDouble(parts[2].replace(",", ".")));
            setQuantity(Integer.parseInt(parts[3]));
        }

    }

    public double getRate() {
        return rate;
    }

    public int getQuantity() {
        return quantity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }

    @Override
    public String toString() {
        // Enabled, not printed, rate 2.5 and quantity 3 give true|false|2,5|3, which the String
        // constructor reads back to the same values.
        return isEnabled() + "|" + isPrinted() + "|" + String.valueOf(getRate()).replace(".", ",") + "|" + getQuantity();
    }

    /**
     * Takes rate before printed, unlike the order of the string form.
     */
    public ChargeSettings(boolean enabled, double rate, boolean printed, int quantity) {
        setEnabled(enabled);
        setRate(rate);
        setPrinted(printed);
        setQuantity(quantity);
    }
}
