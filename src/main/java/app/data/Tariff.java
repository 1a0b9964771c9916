package app.data;

import java.util.ArrayList;

public class Tariff {

    private String code;
    private String name;
    private int sortOrder;
    private Double price;

    public Tariff() {
    }

    private String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public Double getPrice() {
        return price;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Rounds to cents, so 3.456 becomes 3.46. A null argument throws NullPointerException on
     * unboxing.
     */
    public void setPrice(Double price) {
        double factor = 100.0;
        this.price = Math.round(price * factor) / factor;
    }

    /**
     * Compares the argument with each tariff's name, not its code. The first match is returned, or
     * null if none matches.
     */
    public static Tariff findByCode(ArrayList tariffe, String code) {
        for (Tariff tariffa : (ArrayList<Tariff>) tariffe) {
            if (tariffa.getName().equals(code))
                return tariffa;
        }
        return null;
    }
}
