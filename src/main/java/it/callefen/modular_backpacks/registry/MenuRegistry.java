/*
 * Registers the backpack menu type in the mod namespace through a deferred register. BACKPACK_MENU
 * can be read only after MENUS has done its registration on the mod event bus.
 */
package it.callefen.modular_backpacks.registry;

import it.callefen.modular_backpacks.client.menu.BackpackMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public class MenuRegistry {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "modular_backpacks");

    /**
     * The client factory reads one var-int from the opening packet and passes it to BackpackMenu,
     * so the server must write a matching var-int when it opens this menu.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<BackpackMenu>> BACKPACK_MENU = MENUS.register("backpack_menu",
            () -> IMenuTypeExtension.create((windowId, inv, data) -> new BackpackMenu(windowId, inv, data.readVarInt())));
}
