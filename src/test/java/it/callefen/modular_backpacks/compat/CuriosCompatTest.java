/*
 * Exercises a backpack worn in the Curios back slot. It covers equipping and unequipping through
 * the Curios host, module ticking while worn there, and which stack EquippedBackpackHelper picks
 * when both back slot and chest hold one. It also covers keeping a Linking backpack through death,
 * the back slot count set from config at login, and the curio renderer. backpack fills a new
 * backpack through its item handler, and backSlot reads slot 0 of a player's back handler. Tests
 * that change a config value or the recipe manager restore them in finally blocks.
 */
package it.callefen.modular_backpacks.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.CookingPotItem;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.common.CuriosHost;

/** Curios loaded: the backpack worn in the "back" slot that the mod's slot data gives players. */
class CuriosCompatTest {
    /** A backpack whose handler slots 0.. hold the given stacks (0-3 modules, 4.. storage). */
    private static ItemStack backpack(ItemStack... slots) {
        ItemStack backpack = new ItemStack(ItemRegistry.BACKPACK.get());
        // Stacks are written in order through the backpack's item handler, so argument i lands in
        // handler slot i; slots past the argument list are left untouched.
        ItemStackHandler handler = BackpackCapabilityProvider.createHandlerFor(backpack, TestGame.game().server.registryAccess());
        for (int i = 0; i < slots.length; i++) handler.setStackInSlot(i, slots[i]);
        return backpack;
    }

    private static ItemStack backSlot(Player player) {
        // orElseThrow fails the test if the player has no Curios inventory or no back handler;
        // slot 0 is the back slot read and written throughout.
        return CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("back").orElseThrow().getStacks().getStackInSlot(0);
    }

    @Test
    void wornInTheBackSlotItTicksItsModulesAndAsksToGoInOrOut() {
        ResourceLocation beef = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/curios_beef");
        // The recipe's own time is 200 ticks, but the test ticks only 41, relying on the cook time
        // set from config next.
        TestGame.game().server.getRecipeManager().addRecipe(beef,
                new SmeltingRecipe("", CookingBookCategory.FOOD, Ingredient.of(Items.BEEF), new ItemStack(Items.COOKED_BEEF), 0.35F, 200));
        ModConfig.COMMON.cookingCookTime.set(40);
        try {
            ServerPlayer player = TestGame.newPlayer();
            ItemStack pot = new ItemStack(ItemRegistry.COOKING_POT.get());
            // Beef goes into the pot's slot 0; the test later expects cooked beef in its slot 1.
            CookingPotItem.createInventory(pot, player.registryAccess()).setStackInSlot(0, new ItemStack(Items.BEEF));
            // The pot sits in module slot 0 and dirt in storage slot 4, so the backpack is not
            // empty.
            ItemStack backpack = backpack(pot, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));

            player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ItemRegistry.BACKPACK.get()));
            // With a backpack already in the chest slot, equipping a second in the back slot is
            // refused; emptying the chest then lets it in.
            assertFalse(CuriosHost.tryEquip(player, "back", 0, backpack), "one backpack at a time");
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            assertTrue(CuriosHost.tryEquip(player, "back", 0, backpack));

            // 41 ticks are one more than the 40-tick cook time, enough for the pot to finish while
            // worn in the back slot.
            TestGame.tick(41);
            // The pot is read back from the stack now in the back slot, not from the local pot
            // stack.
            ItemStack worn = BackpackCapabilityProvider.createHandlerFor(backSlot(player), player.registryAccess()).getStackInSlot(0);
            assertTrue(CookingPotItem.createInventory(worn, player.registryAccess()).getStackInSlot(1).is(Items.COOKED_BEEF));
            // tryUnequip returns an empty stack when it refuses; the dirt in storage keeps the
            // backpack on.
            assertTrue(CuriosHost.tryUnequip(player, "back", 0).isEmpty(), "a backpack holding items stays on");
        } finally {
            ModConfig.COMMON.cookingCookTime.set(600);
            TestGame.game().server.getRecipeManager().removeRecipe(beef);
        }
    }

    @Test
    void equippedBackpackHelperFindsTheCurioBeforeTheChest() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack chest = backpack(new ItemStack(ItemRegistry.POUCH.get()));
        ItemStack curio = backpack();
        player.setItemSlot(EquipmentSlot.CHEST, chest);
        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("back", 0, curio);
        // assertSame checks identity: the helper must return the very curio stack, and find must
        // report the CURIOS location.
        assertSame(curio, EquippedBackpackHelper.getStack(player));
        assertEquals(EquippedBackpackHelper.BackpackLocation.CURIOS, EquippedBackpackHelper.find(player).location());

        CuriosApi.getCuriosInventory(player).orElseThrow().setEquippedCurio("back", 0, ItemStack.EMPTY);
        // With the back slot emptied, the helper falls back to the chest stack.
        assertSame(chest, EquippedBackpackHelper.getStack(player));
    }

    @Test
    void aLinkingBackpackGoesBackToTheBackSlotAfterDeath() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack worn = backpack(ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, new ItemStack(Items.DIRT));
        // Linking at level 1 is what the death below relies on to keep the backpack.
        worn.enchant(player.registryAccess().registryOrThrow(Registries.ENCHANTMENT).getHolderOrThrow(EnchantmentRegistry.LINKING), 1);
        assertTrue(CuriosHost.tryEquip(player, "back", 0, worn));

        // A genericKill with Float.MAX_VALUE damage kills the player outright; respawn then
        // returns a new ServerPlayer to read from.
        player.hurt(player.damageSources().genericKill(), Float.MAX_VALUE);
        ServerPlayer fresh = TestGame.game().server.getPlayerList().respawn(player, false);
        // ItemStack.matches compares item, count and components, so the dirt inside must survive
        // the death too.
        assertTrue(ItemStack.matches(worn, backSlot(fresh)), "worn again in the back slot, with its dirt");
        // No live item entity holding a backpack may be left in the level.
        assertFalse(TestGame.game().level.getAllEntities().stream()
                .anyMatch(e -> e instanceof ItemEntity item && !item.isRemoved() && item.getItem().is(ItemRegistry.BACKPACK.get())), "not dropped");
        TestGame.game().server.getPlayerList().remove(fresh);
    }

    @Test
    void theBackSlotFollowsTheConfigAtEachLogin() {
        ModConfig.Common.enableCuriosBackSlot.set(false);
        try {
            // With the slot disabled at join, the player's back handler has zero slots.
            ServerPlayer player = TestGame.game().joinPlayer("BackSlot");
            assertEquals(0, CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("back").orElseThrow().getSlots());
            ModConfig.Common.enableCuriosBackSlot.set(true);
            // The record of the last state goes with the player through a death.
            TestGame.game().server.getPlayerList().respawn(player, false);
            // Two logins after enabling the config must each give exactly one back slot, so a
            // later login does not undo the change.
            for (int login = 0; login < 2; login++) {
                player = TestGame.game().joinPlayer("BackSlot");
                assertEquals(1, CuriosApi.getCuriosInventory(player).orElseThrow().getStacksHandler("back").orElseThrow().getSlots());
            }
        } finally {
            ModConfig.Common.enableCuriosBackSlot.set(true);
        }
    }

    @Test
    void theCurioRendererDrawsTheBackpackOnThePlayer() {
        TestGame.newPlayer();
        Player client = TestGame.game().minecraft.player;
        // A one-element array lets the anonymous consumer raise a count the test then reads, since
        // a captured local must stay effectively final.
        int[] vertices = {0};
        // Every render type gets a consumer that counts vertices instead of drawing them.
        MultiBufferSource counting = type -> new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                vertices[0]++;
                return this;
            }
        };
        TestGame.game().minecraft.getEntityRenderDispatcher().render(client, 0, 0, 0, 0, 0, new PoseStack(), counting, 0xF000F0);
        // Zero with nothing worn, so any vertex counted by the second render comes from the
        // back-slot backpack.
        assertEquals(0, vertices[0], "nothing worn, nothing drawn");

        // The curio is set on the client player's inventory, the same player the dispatcher
        // renders.
        CuriosApi.getCuriosInventory(client).orElseThrow().setEquippedCurio("back", 0, backpack());
        TestGame.game().minecraft.getEntityRenderDispatcher().render(client, 0, 0, 0, 0, 0, new PoseStack(), counting, 0xF000F0);
        assertTrue(vertices[0] > 0);
    }
}
