// Stand-in for JEI's IFocusGroup: the ingredients the user is looking up (the mod never reads it).
package mezz.jei.api.recipe;

public interface IFocusGroup {
    IFocusGroup EMPTY = new IFocusGroup() {};
}
