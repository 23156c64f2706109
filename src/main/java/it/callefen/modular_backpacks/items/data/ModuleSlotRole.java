/*
 * Slot roles that IModuleItem uses to decide whether items may be placed in or taken from a slot.
 */
package it.callefen.modular_backpacks.items.data;

public enum ModuleSlotRole {

    NORMAL,

    INPUT,

    SOIL,

    SEED,

    RESULT,

    BOTTLE,

    COOKING,

    ARROW,

    STEW,

    ECHO,

    POTION,

    DISABLED
}
