// Stand-in for JEI's IIngredientSubtypeInterpreter: gives the key that tells apart stacks of one item.
package mezz.jei.api.ingredients.subtypes;

@FunctionalInterface
public interface IIngredientSubtypeInterpreter<T> {
    String NONE = "";
    String apply(T ingredient, UidContext context);
}
