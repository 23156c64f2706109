/*
 * Checks which material the anvil accepts for each buckler tier. It damages a buckler and asks its
 * item's isValidRepairItem about iron, diamond and netherite scrap, expecting exactly one match
 * per tier.
 */
package it.callefen.modular_backpacks.modules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BucklerTest {
    /** Which of iron, diamond and netherite scrap the anvil accepts to repair this buckler. */
    private static List<Boolean> repairedBy(Item buckler) {
        ItemStack damaged = new ItemStack(buckler);
        // The stack is given damage so the repair check is made on a damaged buckler.
        damaged.setDamageValue(10);
        return List.of(Items.IRON_INGOT, Items.DIAMOND, Items.NETHERITE_SCRAP).stream()
                .map(material -> damaged.getItem().isValidRepairItem(damaged, new ItemStack(material))).toList();
    }

    @Test
    void eachBucklerTierIsRepairedByItsOwnMaterialOnly() {
        // Called first so the game is set up before registry entries are read.
        TestGame.game();
        assertEquals(List.of(true, false, false), repairedBy(ItemRegistry.BUCKLER.get()));
        assertEquals(List.of(false, true, false), repairedBy(ItemRegistry.REINFORCED_BUCKLER.get()));
        assertEquals(List.of(false, false, true), repairedBy(ItemRegistry.NETHERITE_BUCKLER.get()));
    }
}
