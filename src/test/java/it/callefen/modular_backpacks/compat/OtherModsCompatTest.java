/*
 * Checks the mod's integration with other mods loaded in the same test game. Each test builds a
 * player through TestGame and wears or fills module items. It then sends serverbound packets or
 * ticks the world, and asserts what the other mod's own API reports: Lootr loot, Etched sound
 * playback, a seasonal farming recipe, Create goggles and backtanks, and LambDynamicLights
 * luminance. The tests share one world and server, so the seasonal test restores the config value,
 * the recipe set, the recipe cache and the day time in a finally block.
 */
package it.callefen.modular_backpacks.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.FarmingPotItem;
import it.callefen.modular_backpacks.network.packets.JukeboxModuleButtonPacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.ToggleBackpackPacket;
import it.callefen.modular_backpacks.network.packets.ToggleModuleTabPacket;
import it.callefen.modular_backpacks.recipe.FarmingPotRecipe;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import com.simibubi.create.content.equipment.armor.BacktankUtil;
import com.simibubi.create.content.equipment.goggles.GogglesItem;

import dev.lambdaurora.lambdynlights.LambDynLights;

import gg.moonflower.etched.api.sound.OnlineRecordSoundInstance;
import gg.moonflower.etched.api.sound.SoundTracker;
import gg.moonflower.etched.core.Etched;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;

import noobanidus.mods.lootr.common.block.entity.LootrBrushableBlockEntity;

import org.junit.jupiter.api.Test;

/** Lootr, Etched, Serene Seasons, Create and LambDynamicLights loaded: the mod calls them (directly, by reflection or through a mixin). */
class OtherModsCompatTest {
    /**
     * Builds a one-item stack of whatever the item registry returns for namespace:path. Whether
     * that id is registered is not checked here.
     */
    private static ItemStack item(String namespace, String path) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(namespace, path)));
    }

    /**
     * Replaces the stack's custom data with a tag holding exactly one key. An Integer value is
     * stored as an int; any other value is cast to String, so a different type throws
     * ClassCastException. Mutates and returns the same stack.
     */
    private static ItemStack withData(ItemStack stack, String key, Object value) {
        CompoundTag tag = new CompoundTag();
        if (value instanceof Integer i) tag.putInt(key, i);
        else tag.putString(key, (String) value);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }

    @Test
    void theSieveBrushesOutALootrBlockForThePlayerAndLeavesItForOthers() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        ServerLevel level = TestGame.game().level;
        // A one-pool table whose only entry is one emerald, registered under a test id, so the
        // brushed block has a single known drop.
        ResourceKey<LootTable> table = ResourceKey.create(Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/lootr_sand"));
        TestGame.game().server.reloadableRegistries().putLootTable(table, new LootTable(List.of(new LootPool(1, List.of(LootPool.Entry.item(Items.EMERALD, 1, 1, 1))))));
        BlockPos pos = player.blockPosition().east().east();
        // Stone under the player's feet and suspicious sand two blocks east set up the brushing
        // target.
        level.setBlock(player.blockPosition().below(), Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(pos, Blocks.SUSPICIOUS_SAND.defaultBlockState(), 3);
        // Lootr's brushable block entity replaces the vanilla one, so brushing is expected to give
        // loot per player while the block itself stays.
        LootrBrushableBlockEntity sand = new LootrBrushableBlockEntity(pos, level.getBlockState(pos));
        sand.setLootTable(table, 0);
        level.setBlockEntity(sand);

        // Ten sieve uses on the top face, each followed by 10 ticks, so 100 ticks pass in total
        // before the drop is checked.
        for (int stroke = 0; stroke < 10; stroke++) {
            PacketDistributor.sendToServer(new ServerboundUseAncientSievePacket(pos, Direction.UP, false));
            TestGame.tick(10);
        }
        // The emerald must exist as an item entity that has not been removed, not just be spawned
        // and picked up.
        assertTrue(level.getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity drop && !drop.isRemoved() && drop.getItem().is(Items.EMERALD)));
        assertTrue(level.getBlockState(pos).is(Blocks.SUSPICIOUS_SAND), "still there for the other players");
    }

    @Test
    void anEtchedRecordInTheJukeboxModulePlaysAndStopsThroughEtched() {
        ServerPlayer player = TestGame.newPlayer();
        ItemStack jukebox = new ItemStack(Items.JUKEBOX);
        // The disc goes into jukebox module slot 0 before the jukebox is worn, carrying its track
        // address under the "Url" custom-data key.
        new JukeboxModuleCapability(jukebox, player.registryAccess()).setStackInSlot(0,
                withData(item("etched", "etched_music_disc"), "Url", "https://example.invalid/track.ogg"));
        TestGame.wear(player, jukebox);
        // Opening the backpack and then selecting module tab 0 must come before the button packet,
        // so PLAY acts on this jukebox.
        PacketDistributor.sendToServer(new ToggleBackpackPacket(true));
        PacketDistributor.sendToServer(new ToggleModuleTabPacket(0));

        PacketDistributor.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.PLAY));
        // Etched's SoundTracker keys the playing sound by the player's entity id; assertInstanceOf
        // both checks the type and casts it.
        OnlineRecordSoundInstance sound = assertInstanceOf(OnlineRecordSoundInstance.class, SoundTracker.getEntitySound(player.getId()));
        assertEquals("https://example.invalid/track.ogg", sound.getUrl());
        // Expected volume is 1.5 × 0.85 = 1.275, compared within 1e-6.
        assertEquals(1.5F * 0.85F, sound.getVolume(), 1e-6F, "the backpack's volume, on a full jukebox slider");
        assertTrue(Minecraft.getInstance().getSoundManager().isActive(sound));
        assertTrue(Etched.SOPHSTICATED_CORE_LOADED, "the mod's one-time workaround set Etched's flag");

        PacketDistributor.sendToServer(new JukeboxModuleButtonPacket(JukeboxModuleButtonPacket.Action.STOP));
        // STOP must clear the tracked entry and also stop the sound in the client sound manager.
        assertNull(SoundTracker.getEntitySound(player.getId()));
        assertFalse(Minecraft.getInstance().getSoundManager().isActive(sound));
        // Closes the backpack menu that was opened above, so the player is not left with it open.
        player.closeContainer();
    }

    @Test
    void theSeasonLetsOrStopsASeasonalFarmingRecipe() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("modular_backpacks", "test/summer_berries");
        // A glow-berry recipe on dirt with the season set {"summer"}, added straight into the
        // shared recipe manager under a test id.
        TestGame.game().server.getRecipeManager().addRecipe(id, new FarmingPotRecipe(id, Items.GLOW_BERRIES, Ingredient.of(Items.DIRT), true,
                List.of(new FarmingPotRecipe.ResultEntry(Items.GLOW_BERRIES, 1, 1, 1.0F)), Set.of("summer"), true));
        // The cache is dropped so the new recipe is seen; the finally block drops it again after
        // the recipe is removed.
        FarmingPotItem.invalidateRecipeCache();
        // A 40-tick growth time lets each 41-tick wait below cover one full growth.
        ModConfig.COMMON.farmingGrowthTime.set(40);
        try {
            ServerPlayer player = TestGame.newPlayer();
            ItemStack pot = new ItemStack(ItemRegistry.FARMING_POT.get());
            // The pot's own inventory gets a water potion in slot 0, glow berries in slot 3 and
            // dirt in slot 4; slot 5 is where the output is checked.
            ItemStackHandler inventory = FarmingPotItem.createInventory(pot, player.registryAccess());
            inventory.setStackInSlot(0, PotionContents.createItemStack(Items.POTION, Potions.WATER));
            inventory.setStackInSlot(3, new ItemStack(Items.GLOW_BERRIES));
            inventory.setStackInSlot(4, new ItemStack(Items.DIRT));
            TestGame.wear(player, pot);

            // Day time 9 × 8 × 24000 + 1000 = 1,729,000, which the assertion treats as winter; the
            // later 4 × 8 × 24000 + 1000 = 769,000 is treated as summer.
            TestGame.game().level.setDayTime(9 * 8 * 24000L + 1000);
            TestGame.tick(41);
            assertTrue(worn(player).getStackInSlot(5).isEmpty(), "nothing grows in winter");
            TestGame.game().level.setDayTime(4 * 8 * 24000L + 1000);
            TestGame.tick(41);
            assertTrue(worn(player).getStackInSlot(5).is(Items.GLOW_BERRIES), "it grows in summer");
        } finally {
            // Restores growth time 6000, removes the recipe, clears the cache and resets day time,
            // because the server and level are shared with the other tests.
            ModConfig.COMMON.farmingGrowthTime.set(6000);
            TestGame.game().server.getRecipeManager().removeRecipe(id);
            FarmingPotItem.invalidateRecipeCache();
            TestGame.game().level.setDayTime(0);
        }
    }

    /**
     * Rebuilds the pot's inventory from slot 0 of the worn backpack each time it is called, so it
     * reflects the current stack rather than the handler created before wearing.
     */
    private static ItemStackHandler worn(ServerPlayer player) {
        ItemStack pot = it.callefen.modular_backpacks.capability.BackpackCapabilityProvider
                .createHandlerFor(player.getItemBySlot(EquipmentSlot.CHEST), player.registryAccess()).getStackInSlot(0);
        return FarmingPotItem.createInventory(pot, player.registryAccess());
    }

    @Test
    void createGogglesAndAFilledBacktankInModuleSlotsCountForCreate() {
        ServerPlayer player = TestGame.newPlayer();
        // Air 0 marks an empty backtank, which BacktankUtil must not list.
        ItemStack emptyTank = withData(item("create", "copper_backtank"), "Air", 0);
        TestGame.wear(player, emptyTank);
        assertFalse(GogglesItem.isWearingGoggles(player));
        assertEquals(List.of(), BacktankUtil.getAllWithAir(player), "an empty backtank is not found");

        ItemStack tank = withData(item("create", "copper_backtank"), "Air", 900);
        // Goggles and a tank with 900 air are worn as module items; both must now count for
        // Create, and the tank's air must read back as exactly 900.
        TestGame.wear(player, item("create", "goggles"), tank);
        assertTrue(GogglesItem.isWearingGoggles(player));
        assertEquals(1, BacktankUtil.getAllWithAir(player).size());
        assertEquals(900, BacktankUtil.getAir(BacktankUtil.getAllWithAir(player).get(0)));
    }

    @Test
    void aLitLanternModuleLightsThePlayerForLambDynamicLights() {
        // Each call wears on a fresh player. The luminance is read from the client player after
        // one tick: 0 with a pouch, 15 with a lantern.
        TestGame.wear(TestGame.newPlayer(), new ItemStack(ItemRegistry.POUCH.get()));
        TestGame.tick(1);
        assertEquals(0, LambDynLights.getLivingEntityLuminanceFromItems(TestGame.client().player));

        TestGame.wear(TestGame.newPlayer(), new ItemStack(Items.LANTERN));
        TestGame.tick(1);
        assertEquals(15, LambDynLights.getLivingEntityLuminanceFromItems(TestGame.client().player));
    }
}
