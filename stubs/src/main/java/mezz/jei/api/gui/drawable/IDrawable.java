// Stand-in for JEI's IDrawable: something of a fixed size that can be drawn at an offset.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
