/*
 * Gives access to the item handler backing an echo pouch inventory.
 */
package it.callefen.modular_backpacks.capability;

import net.neoforged.neoforge.items.ItemStackHandler;

public interface IEchoPouchData {
    ItemStackHandler getInventory();
}
