// Stand-in for JEI's UidContext: whether a subtype key is asked for an ingredient list entry or a recipe lookup.
package mezz.jei.api.ingredients.subtypes;

public enum UidContext {
    Ingredient,
    Recipe
}
