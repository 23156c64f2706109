package it.callefen.modular_backpacks.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;

import org.junit.jupiter.api.Test;

/** U1: a pouch's storage refuses backpacks and items in the backpack_blacklist tag. */
class BackpackStorageBlacklistTest {
    @Test
    void pouchRefusesBackpacksAndBlacklistedItems() {
        TestGame.game();
        IItemHandler pouch = new ItemStack(ItemRegistry.POUCH.get()).getCapability(Capabilities.ItemHandler.ITEM);
        // A data pack adds bundles to the tag (the mod ships it empty).
        BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of(Items.BUNDLE));
        try {
            assertEquals(1, pouch.insertItem(0, new ItemStack(ItemRegistry.BACKPACK.get()), true).getCount(), "a backpack is refused");
            assertEquals(1, pouch.insertItem(0, new ItemStack(Items.BUNDLE), true).getCount(), "a tagged item is refused");
            assertEquals(0, pouch.insertItem(0, new ItemStack(Items.DIRT), true).getCount(), "anything else goes in");
            assertFalse(BackpackStorageBlacklist.isBlacklisted(ItemStack.EMPTY), "an empty slot passes");
        } finally {
            BuiltInRegistries.ITEM.bindTag(ModTags.Items.BACKPACK_BLACKLIST, List.of());
        }
    }
}
