/*
 * Pairs one Ingredient with a flag saying whether it is included.
 */
package app.data;

public class IngredientLine {

    private Ingredient ingredient;
    private boolean included;

    public Ingredient getIngredient() {
        return ingredient;
    }

    public boolean isIncluded() {
        return included;
    }

    public void setIngredient(Ingredient ingredient) {
        this.ingredient = ingredient;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

}
