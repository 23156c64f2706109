// Stand-in for JEI's IRecipeSlotView: a read-only view of one laid-out recipe slot.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotView {
}
