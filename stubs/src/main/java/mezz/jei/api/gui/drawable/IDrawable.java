// Stand-in for JEI's IDrawable: something JEI can draw (nothing here draws it).
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
