// Stand-in for Curios' ICurioStacksHandler: one slot type (e.g. "back") of an entity, with its stacks.
package top.theillusivec4.curios.api.type.inventory;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    void grow(int amount);

    void shrink(int amount);
}
