/*
 * Drives the module key and the movement keys on the simulated client and checks each module's
 * effect on the server. Players are placed apart along X (1000, 1010, 1020 …), so blocks set for
 * one test stay clear of the others in the shared level. Most tests build a grounded, synced
 * player with standing and then tap or hold Left Alt. A press held past 200 ms uses the selected
 * module, while a tap opens the selector or acts on the selection. After ticking, tests check
 * blocks, tank fluid, position, drawn frames, played sounds or the loopback packet log. Camera
 * options, config values and key bindings that a test changes are restored in finally blocks.
 */
package it.callefen.modular_backpacks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import it.callefen.modular_backpacks.TestGame;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.CopperTankItem;
import it.callefen.modular_backpacks.items.ToolboxItem;
import it.callefen.modular_backpacks.network.packets.ClientboundSyncLanternModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSyncLanternModuleStatePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundSetGliderActivePacket;
import it.callefen.modular_backpacks.network.packets.ServerboundUseAncientSievePacket;
import it.callefen.modular_backpacks.network.packets.TryClimbingHopPacket;
import it.callefen.modular_backpacks.network.packets.UpdateBagOWindInputPacket;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.SoundRegistry;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.LoopbackNetwork;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The module key in play: holding it uses the selected module, and what each module does then:
 * the glider, the obsidian tank, the toolbox, the spyglass, the ancient sieve and the lantern; and
 * the modules driven by movement keys: the bag o' wind and the climbing gear.
 */
class ModuleUseTest {
    private static ServerLevel level() {
        // The one server level all tests share, which is why each test works in its own X range.
        return TestGame.game().level;
    }

    /** A new player wearing these modules, standing on a stone block at (x, 64, 0) and facing south, synced to the client. */
    private static ServerPlayer standing(int x, ItemStack... modules) {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, modules);
        // Stone under the feet grounds the player at y 64. Yaw 0 faces south, toward +Z.
        level().setBlockAndUpdate(new BlockPos(x, 63, 0), Blocks.STONE.defaultBlockState());
        player.moveTo(x + 0.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        // Two ticks let the server settle the move and the client receive the player's gear before
        // any key input.
        TestGame.tick(2);
        return player;
    }

    /** Left Alt, held past the 200 ms that make a press a hold. */
    private static void holdModuleKey() throws InterruptedException {
        TestGame.press(GLFW.GLFW_KEY_LEFT_ALT);
        TestGame.tick(1);
        // Wall-clock time passes after only one tick, because the hold threshold is measured in
        // milliseconds, not ticks.
        Thread.sleep(210);
        TestGame.tick(2);
    }

    private static void releaseModuleKey() {
        TestGame.release(GLFW.GLFW_KEY_LEFT_ALT);
        TestGame.tick(2);
    }

    private static FluidStack tankFluid(ServerPlayer player) {
        ItemStack backpack = player.getItemBySlot(EquipmentSlot.CHEST);
        // Opens a handler over the worn backpack's contents. The tank is the only module each
        // caller wears, so it sits in slot 0.
        ItemStack tank = BackpackCapabilityProvider.createHandlerFor(backpack, player.registryAccess(), false).getStackInSlot(0);
        // Reads the first tank of the tank item through its item fluid capability.
        return tank.getCapability(Capabilities.FluidHandler.ITEM).getFluidInTank(0);
    }

    @Test
    void holdingTheModuleKeyUsesTheSelectedModuleWithoutOpeningTheSelector() throws InterruptedException {
        ItemStack tank = new ItemStack(ItemRegistry.OBSIDIAN_TANK.get());
        // Puts a lava bucket in the tank's input slot. Using the module is expected to empty it
        // into the tank.
        CopperTankItem.createInventory(tank, level().registryAccess()).setStackInSlot(CopperTankItem.INPUT_SLOT, new ItemStack(Items.LAVA_BUCKET));
        ServerPlayer player = standing(1000, tank);

        holdModuleKey();
        releaseModuleKey();

        assertTrue(tankFluid(player).is(Fluids.LAVA), "the tank emptied its lava bucket");
        // 1000 mB, one bucket's worth.
        assertEquals(1000, tankFluid(player).getAmount());
        // The selector draws module items, as HudTest shows, so a frame with no items means it
        // stayed closed.
        assertTrue(TestGame.frame().drawnItems().isEmpty(), "a hold opens no selector");
    }

    @Test
    void theGliderDeploysAfterAFallSlowsItAndFoldsOnLanding() throws InterruptedException {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.GLIDER.get()));
        level().setBlockAndUpdate(new BlockPos(1060, 99, 0), Blocks.STONE.defaultBlockState());
        // The ledge block's top is at y 100 over x 1060. The landing block at x 1061 has its top
        // at y 95.
        level().setBlockAndUpdate(new BlockPos(1061, 94, 0), Blocks.STONE.defaultBlockState());
        player.moveTo(1060.5D, 100.0D, 0.5D, 0.0F, 0.0F);
        TestGame.tick(2);
        // Off the ledge, six ticks of falling: 1.6 blocks down, the ground 5 blocks below the ledge.
        player.moveTo(1061.5D, 100.0D, 0.5D);
        TestGame.tick(6);
        // Clears the packet log so only packets sent by the hold are searched.
        LoopbackNetwork.clearLog();

        holdModuleKey();
        releaseModuleKey();
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.payload().equals(new ServerboundSetGliderActivePacket(0, true))),
                "fallen 1.2 below the peak: the glider opens");
        TestGame.tick(20);
        // 20 ticks after opening, the player is still above the landing top at y 95 and falling
        // slower than 0.5 blocks a tick.
        assertTrue(player.getY() > 95.0D && player.getDeltaMovement().y > -0.5D, "a free fall would have landed long ago");

        // 40 more ticks bring the player onto the landing block, after which the client is
        // expected to send the glider packet with false.
        TestGame.tick(40);
        assertTrue(player.onGround());
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.payload().equals(new ServerboundSetGliderActivePacket(0, false))), "folded on landing");
    }

    @Test
    void sneakingChargesTheBagOWindBarAndAStrafeKeySteersTheDash() {
        ServerPlayer player = standing(1100, new ItemStack(ItemRegistry.BAG_O_WIND.get()));
        LoopbackNetwork.clearLog();
        // Sneaking for 20 ticks charges the bag. D goes down before Shift is released, so the dash
        // that follows already carries a steering input.
        TestGame.press(GLFW.GLFW_KEY_LEFT_SHIFT);
        TestGame.tick(20);
        TestGame.press(GLFW.GLFW_KEY_D);
        TestGame.tick(1);

        // The bar is off until the player turns it on in the client config.
        ModConfig.CLIENT.showBagOWindChargeBar.set(true);
        GuiGraphics frame;
        try {
            frame = TestGame.frame();
        } finally {
            ModConfig.CLIENT.showBagOWindChargeBar.set(false);
        }
        // The bar row lies 12 px above the GUI's vertical centre. Only fills on exactly that row
        // are collected, in draw order.
        int barY = frame.guiHeight() / 2 - 12;
        List<Integer> bar = frame.draws().stream().filter(d -> d.kind().equals("fill") && d.y() == barY).map(GuiGraphics.Draw::color).toList();
        int empty = 0x88333333, charged = 0xFFE3E5FF;
        // Seven fills on the row in draw order. The charged colour appears twice for 20 of 40
        // ticks of charge.
        assertEquals(List.of(empty, charged, empty, charged, empty, empty, empty), bar, "20 of 40: two of five segments filled");

        TestGame.release(GLFW.GLFW_KEY_LEFT_SHIFT);
        TestGame.tick(3);
        TestGame.release(GLFW.GLFW_KEY_D);
        TestGame.tick(1);
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.payload().equals(new UpdateBagOWindInputPacket(0.0F, 1.0F))));
        // Facing south, the player's right is -X. The player starts at x 1100.5, so ending below
        // 1100 means a dash of more than half a block west.
        assertTrue(player.getX() < 1100.0D, "dashed to the right, west when facing south");
    }

    @Test
    void aJumpTapAtAWallHopsOffIt() {
        ServerPlayer player = TestGame.newPlayer();
        TestGame.wear(player, new ItemStack(ItemRegistry.CLIMBING_GEAR.get()));
        // A three-block-high stone column at x 1201, just east of the player at 1200.5.
        for (int y = 64; y <= 66; y++) level().setBlockAndUpdate(new BlockPos(1201, y, 0), Blocks.STONE.defaultBlockState());
        // Falling beside the wall and moving into it, as walking into it would.
        player.moveTo(1200.5D, 65.0D, 0.5D, -90.0F, 0.0F);
        // Yaw -90 faces east, so this 0.3 velocity along +X presses the player into the wall.
        player.setDeltaMovement(0.3D, 0.0D, 0.0D);
        TestGame.tick(1);
        // Height before the jump tap, to compare with the height after it.
        double y = player.getY();
        LoopbackNetwork.clearLog();

        TestGame.tap(GLFW.GLFW_KEY_SPACE);

        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.payload() instanceof TryClimbingHopPacket));
        assertTrue(player.getY() > y, "hopped up the wall");
    }

    @Test
    void aTapOnTheObsidianTankTakesTheLavaSourceItIsAimedAt() {
        ServerPlayer player = standing(1010, new ItemStack(ItemRegistry.OBSIDIAN_TANK.get()));
        BlockPos lava = new BlockPos(1010, 64, 1);
        level().setBlockAndUpdate(lava, Blocks.LAVA.defaultBlockState());
        // Pitching 45° down aims at the lava one block south, at foot level.
        player.setXRot(45.0F);
        TestGame.tick(1);

        // The use key is unbound until the player binds it in the controls.
        ModKeybindings.MODULE_USE.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_V));
        try {
            // Both taps happen while V is bound. The finally block restores the default binding
            // even if an assert fails.
            player.setGameMode(GameType.ADVENTURE);
            TestGame.tap(GLFW.GLFW_KEY_V);
            assertTrue(level().getBlockState(lava).is(Blocks.LAVA), "an adventure-mode player may not take it");
            player.setGameMode(GameType.SURVIVAL);
            TestGame.tap(GLFW.GLFW_KEY_V);
        } finally {
            ModKeybindings.MODULE_USE.setKey(ModKeybindings.MODULE_USE.getDefaultKey());
        }

        assertTrue(level().getBlockState(lava).isAir(), "the source is taken");
        assertTrue(tankFluid(player).is(Fluids.LAVA));
        // Taking one lava source fills 1000 mB.
        assertEquals(1000, tankFluid(player).getAmount());
    }

    @Test
    void scrollingWhileHoldingTheKeyOnTheToolboxPutsThatToolInHand() throws InterruptedException {
        ItemStack toolbox = new ItemStack(ItemRegistry.TOOLBOX.get());
        // The highlight starts where the last commit left it.
        int twoDown = Math.floorMod(ToolboxScrollHandler.getSelectedSlot() + 2, 9);
        // floorMod keeps the slot within the nine toolbox slots, so a highlight at 8 puts the
        // pickaxe in slot floorMod(10, 9) = 1. The two scrolls of -1 below move the highlight
        // forward onto that slot.
        ToolboxItem.createInventory(toolbox, level().registryAccess()).setStackInSlot(twoDown, new ItemStack(Items.IRON_PICKAXE));
        ServerPlayer player = standing(1020, toolbox);

        holdModuleKey();
        TestGame.scroll(-1);
        TestGame.scroll(-1);
        releaseModuleKey();

        assertTrue(player.getMainHandItem().is(Items.IRON_PICKAXE));
        assertTrue(TestGame.played().stream().anyMatch(s -> s.getLocation().equals(SoundRegistry.TOOLBOX_SWAP.getId())));
    }

    @Test
    void theSpyglassModuleZoomsTheViewAndHidesTheHands() throws InterruptedException {
        ServerPlayer player = standing(1030, new ItemStack(Items.SPYGLASS));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STICK));
        TestGame.tick(1);
        ItemRenderer items = TestGame.client().getItemRenderer();
        // renderedItems is a running total, so one frame's cost is a difference. perFrame includes
        // the stick held in the hand.
        int before = items.renderedItems();
        TestGame.frame();
        int perFrame = items.renderedItems() - before;

        holdModuleKey();
        try {
            before = items.renderedItems();
            for (int i = 0; i < 20; i++) TestGame.frame();
            // Twenty frames, each drawing one item fewer than perFrame, means the stick in hand
            // was left out every time.
            assertEquals(20 * (perFrame - 1), items.renderedItems() - before, "the stick in hand is not drawn");
            // Recovers the vertical field of view from the projection matrix, whose m11 entry is 1
            // / tan(fov / 2) for a perspective projection.
            double fov = Math.toDegrees(2.0D * Math.atan(1.0D / RenderSystem.getProjectionMatrix().m11()));
            // Each getFov call (two a frame: the world's and the hands') closes 8 % of the way to 10 %.
            assertEquals(70.0D * (0.1D + 0.9D * Math.pow(0.92D, 40)), fov, 0.01D);
        } finally {
            // Releasing and drawing 60 more frames in finally gives the zoom frames to ease back
            // before the next test.
            releaseModuleKey();
            for (int i = 0; i < 60; i++) TestGame.frame();
        }
    }

    @Test
    void holdingTheSieveAtSuspiciousSandBrushesItOut() throws InterruptedException {
        ServerPlayer player = standing(1040, new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        BlockPos sand = new BlockPos(1040, 64, 1);
        level().setBlockAndUpdate(sand, Blocks.SUSPICIOUS_SAND.defaultBlockState());
        player.setXRot(45.0F);
        TestGame.tick(1);
        LoopbackNetwork.clearLog();

        holdModuleKey();
        try {
            // 9 × 18 = 162 ticks. With one stroke at the start and one every 18 ticks after, that
            // gives strokes at ticks 0, 18, …, 162: ten in all.
            TestGame.tick(9 * 18);
        } finally {
            releaseModuleKey();
        }

        assertEquals(10L, LoopbackNetwork.sent().stream()
                .filter(s -> s.payload() instanceof ServerboundUseAncientSievePacket use && use.pos().equals(sand)).count(), "one stroke every 18 ticks");
        assertTrue(level().getBlockState(sand).is(Blocks.SAND), "ten strokes brush it out");
    }

    @Test
    void releasingTheSieveResetsItsSweetSpotOnTheServerOnceTheGraceRunsOut() throws InterruptedException {
        ServerPlayer player = standing(1045, new ItemStack(ItemRegistry.ANCIENT_SIEVE.get()));
        level().setBlockAndUpdate(new BlockPos(1045, 64, 1), Blocks.SUSPICIOUS_SAND.defaultBlockState());
        player.setXRot(45.0F);
        TestGame.tick(1);

        holdModuleKey();
        // 18 ticks into the hold covers two strokes, which is enough to record the sweet spot in
        // the player's persistent data.
        TestGame.tick(18);
        assertTrue(player.getPersistentData().contains("ModularBackpacksSieveSweetPos"), "two strokes at the sand");
        releaseModuleKey();
        // Four ticks after release, the grace period the message names has passed, so the key must
        // be gone from the server's data.
        TestGame.tick(4);
        assertFalse(player.getPersistentData().contains("ModularBackpacksSieveSweetPos"), "the reset follows four ticks of grace");
    }

    @Test
    void aTapOnTheSelectedLanternPutsItOutForEveryone() {
        ServerPlayer player = standing(1050, new ItemStack(Items.LANTERN));
        ResourceLocation glow = BackpackArmorModel.LANTERN_GLOW_TEXTURE;
        // Third person brings the pack and its lantern glow into the frame. The camera goes back
        // to first person in finally.
        TestGame.client().options.setCameraType(CameraType.THIRD_PERSON_BACK);
        try {
            TestGame.frame();
            assertTrue(TestGame.worldBatches().stream().anyMatch(b -> glow.equals(b.renderType().texture())), "lit on the pack");
            LoopbackNetwork.clearLog();

            // Two taps of the module key, then one tick for the server to answer and a frame to
            // redraw.
            TestGame.tap(GLFW.GLFW_KEY_LEFT_ALT);
            TestGame.tap(GLFW.GLFW_KEY_LEFT_ALT);
            TestGame.tick(1);
            TestGame.frame();
        } finally {
            TestGame.client().options.setCameraType(CameraType.FIRST_PERSON);
        }

        assertTrue(TestGame.worldBatches().stream().noneMatch(b -> glow.equals(b.renderType().texture())), "put out");
        // The state value 1 goes from client to server, and the server relays it to clients with
        // the wearer's UUID attached.
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.flow() == PacketFlow.SERVERBOUND
                && s.payload().equals(new ServerboundSyncLanternModuleStatePacket(1))));
        assertTrue(LoopbackNetwork.sent().stream().anyMatch(s -> s.flow() == PacketFlow.CLIENTBOUND && s.player() == player
                && s.payload().equals(new ClientboundSyncLanternModuleStatePacket(player.getUUID(), 1))), "relayed to the players who see it");
    }
}
