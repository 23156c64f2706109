// Stand-in helper (host-facing, no NeoForge counterpart): the single-player client's side of the connection to the integrated server.
package net.neoforged.fml.launch;

import io.netty.buffer.Unpooled;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.inventory.AbstractContainerMenu;

/**
 * The local client joined to the server's player, as the game's connection joins them in one
 * process. The vanilla packets the server sends (a menu opening or closing, its slots, carried
 * stack and data) are handled as the client's packet listener handles them; the client's slot
 * clicks, closes and sneak key reach the server's player. Each tick the client level and player
 * take what the game keeps them in sync with: the clock; position, rotation, motion, wall contact; the
 * shared flags (but sneaking, which the client's key decides) and pose; health, air, fire, food,
 * experience, game mode and abilities; the selected hotbar slot.
 */
final class LocalClient {
    private final Minecraft minecraft;
    private final LocalPlayer player;
    private ServerPlayer server;

    LocalClient(Minecraft minecraft, ServerPlayer server) {
        this.minecraft = minecraft;
        this.player = new LocalPlayer(minecraft, minecraft.level, server.getGameProfile());
        player.setId(server.getId());
        minecraft.player = player;
        minecraft.level.addEntity(player);
        player.shiftKeySender = down -> this.server.setShiftKeyDown(down);
        player.containerCloseSender = id -> {
            if (this.server.containerMenu.containerId == id) this.server.doCloseContainer();
        };
        minecraft.gameMode.setClickForwarder((id, slot, button, type) -> {
            if (this.server.containerMenu.containerId == id) this.server.containerMenu.clicked(slot, button, type, this.server);
        });
        connect(server);
    }

    private void connect(ServerPlayer server) {
        this.server = server;
        server.connection.client = this::handle;
    }

    /** The player left: its connection carries nothing more, and the client closes its screen and stops its sounds. */
    void disconnect() {
        server.connection.client = null;
        minecraft.setScreen(null);
        minecraft.level.removeEntity(player);
        minecraft.getSoundManager().stop();
    }

    /** What the server's tick changed reaches the client (after a respawn, the new server player takes over the connection). */
    void sync() {
        ServerPlayer now = server.server.getPlayerList().getPlayer(server.getUUID());
        if (now != null && now != server) {
            server.connection.client = null;
            connect(now);
            now.inventoryMenu.sendAllDataToRemote();
        }
        minecraft.level.setGameTime(server.level().getGameTime());
        minecraft.level.setDayTime(server.level().getDayTime());
        player.setPos(server.getX(), server.getY(), server.getZ());
        player.setYRot(server.getYRot());
        player.setXRot(server.getXRot());
        player.setYHeadRot(server.getYHeadRot());
        player.yBodyRot = server.yBodyRot;
        player.setDeltaMovement(server.getDeltaMovement());
        player.setOnGround(server.onGround());
        player.horizontalCollision = server.horizontalCollision;
        player.fallDistance = server.fallDistance;
        player.setSprinting(server.isSprinting());
        player.setSwimming(server.isSwimming());
        player.setInvisible(server.isInvisible());
        if (server.isFallFlying()) player.startFallFlying();
        else player.stopFallFlying();
        player.setPose(server.getPose());
        player.setAirSupply(server.getAirSupply());
        player.setRemainingFireTicks(server.getRemainingFireTicks());
        player.setHealth(server.getHealth());
        player.getFoodData().setFoodLevel(server.getFoodData().getFoodLevel());
        player.getFoodData().setSaturation(server.getFoodData().getSaturationLevel());
        player.experienceLevel = server.experienceLevel;
        player.experienceProgress = server.experienceProgress;
        player.totalExperience = server.totalExperience;
        player.setGameMode(server.gameMode());
        player.getAbilities().flying = server.getAbilities().flying;
        player.getAbilities().mayfly = server.getAbilities().mayfly;
        player.getAbilities().invulnerable = server.getAbilities().invulnerable;
        player.getAbilities().instabuild = server.getAbilities().instabuild;
        player.getInventory().selected = server.getInventory().selected;
    }

    /** A vanilla packet from the server, handled as the client's packet listener does. */
    private void handle(Packet<?> packet) {
        if (packet instanceof ClientboundOpenScreenPacket open) {
            // The inventory changes made before the menu opened travel ahead of it.
            server.inventoryMenu.broadcastChanges();
            RegistryFriendlyByteBuf extraData = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(open.extraData()), player.registryAccess());
            MenuScreens.open(open.type().create(open.containerId(), player.getInventory(), extraData), minecraft, open.title());
        } else if (packet instanceof ClientboundContainerClosePacket close) {
            if (player.containerMenu.containerId == close.containerId()) player.clientSideCloseContainer();
        } else if (packet instanceof ClientboundContainerSetContentPacket content) {
            AbstractContainerMenu menu = menu(content.containerId());
            if (menu != null) menu.initializeContents(content.stateId(), content.items(), content.carried());
        } else if (packet instanceof ClientboundContainerSetSlotPacket slot) {
            if (slot.containerId() == ClientboundContainerSetSlotPacket.CARRIED_ID) player.containerMenu.setCarried(slot.item());
            AbstractContainerMenu menu = menu(slot.containerId());
            if (menu != null) menu.setItem(slot.slot(), slot.stateId(), slot.item());
        } else if (packet instanceof ClientboundContainerSetDataPacket data) {
            AbstractContainerMenu menu = menu(data.containerId());
            if (menu != null) menu.setData(data.id(), data.value());
        }
    }

    private AbstractContainerMenu menu(int containerId) {
        if (containerId == 0) return player.inventoryMenu;
        return containerId > 0 && containerId == player.containerMenu.containerId ? player.containerMenu : null;
    }

    /** The client's resources: the game's own assets and the mod's, both read from the class path as the game reads its jars. */
    static ResourceManager resources(ClassLoader loader, String modId) {
        PackResources classPath = new PackResources() {
            private final PackLocationInfo location = new PackLocationInfo("classpath", Component.literal("Game and mod resources"), PackSource.BUILT_IN, java.util.Optional.empty());
            @Override public IoSupplier<InputStream> getRootResource(String... path) { return supplier(String.join("/", path)); }
            @Override public IoSupplier<InputStream> getResource(PackType type, ResourceLocation id) {
                return supplier(type.getDirectory() + "/" + id.getNamespace() + "/" + id.getPath());
            }
            private IoSupplier<InputStream> supplier(String name) {
                URL url = loader.getResource(name);
                return url == null ? null : url::openStream;
            }
            @Override public Set<String> getNamespaces(PackType type) { return Set.of("minecraft", modId); }
            @Override public PackLocationInfo location() { return location; }
            @Override public void close() {}
        };
        return new MultiPackResourceManager(PackType.CLIENT_RESOURCES, List.of(classPath));
    }
}
