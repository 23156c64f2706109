// Stand-in for Minecraft's ServerPlayer: the server's player, with its connection, the menus it opens (and their extra data).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundContainerClosePacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetContentPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetDataPacket;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.neoforged.neoforge.attachment.AttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Builds each menu from a provider with an id that cycles 1 to 100, and turns its slot,
 * carried-stack and data changes into packets on this player's connection through one
 * synchronizer, which the inventory menu shares. restoreFrom carries state from the old player
 * onto a respawned one. Unlike Minecraft, acceptsSuccess always answers true instead of following
 * the sendCommandFeedback game rule.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private Component lastMenuTitle;
    private ClientInformation clientInformation;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile, ClientInformation clientInformation) {
        super(level, net.minecraft.core.BlockPos.ZERO, 0.0F, profile);
        this.server = server;
        this.clientInformation = clientInformation;
        // Each player builds its own packet listener here. In Minecraft the connection field stays
        // unset until the game's packet listener for that player's login is created and assigns
        // itself.
        this.connection = new ServerGamePacketListenerImpl();
        inventoryMenu.setSynchronizer(containerSynchronizer);
    }

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        this(server, level, profile, ClientInformation.createDefault());
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    public ClientInformation clientInformation() { return clientInformation; }

    // ---- messages ----

    @Override public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /**
     * The body is empty, so the message goes nowhere. Minecraft instead sends it to the player's
     * client as a system chat packet.
     */
    public void sendSystemMessage(Component message, boolean overlay) { }

    // ---- menus ----

    /** Sends a menu's slots, carried stack and data to this player's client. */
    private final ContainerSynchronizer containerSynchronizer = new ContainerSynchronizer() {
        @Override
        public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
            connection.send(new ClientboundContainerSetContentPacket(menu.containerId, menu.incrementStateId(),
                    items.stream().map(ItemStack::copy).toList(), carried.copy()));
            for (int i = 0; i < data.length; i++) sendDataChange(menu, i, data[i]);
        }
        @Override
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(menu.containerId, menu.incrementStateId(), slot, stack));
        }
        @Override
        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            connection.send(new ClientboundContainerSetSlotPacket(ClientboundContainerSetSlotPacket.CARRIED_ID, menu.incrementStateId(), -1, stack));
        }
        @Override
        public void sendDataChange(AbstractContainerMenu menu, int dataSlot, int value) {
            connection.send(new ClientboundContainerSetDataPacket(menu.containerId, dataSlot, value));
        }
    };

    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /**
     * Closes any open menu, builds the new one from the provider with the next container id and
     * makes it the open menu. The extra data the writer puts in a buffer goes to the client with the
     * opening packet, for building the client-side menu.
     */
    @Override
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraDataWriter) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.createMenu(id, getInventory(), this);
        // A null menu only gives an empty result here. Minecraft also shows a spectator a message
        // that the container can't be opened.
        if (menu == null) return OptionalInt.empty();
        ByteBuf raw = Unpooled.buffer();
        if (extraDataWriter != null) extraDataWriter.accept(new RegistryFriendlyByteBuf(raw, registryAccess()));
        byte[] bytes = new byte[raw.readableBytes()];
        raw.readBytes(bytes);
        lastMenuTitle = provider.getDisplayName();
        connection.send(new ClientboundOpenScreenPacket(id, menu.getType(), lastMenuTitle, bytes));
        menu.setSynchronizer(containerSynchronizer);
        // No container-open event is posted here. NeoForge posts PlayerContainerEvent.Open once
        // the new menu is set.
        containerMenu = menu;
        return OptionalInt.of(id);
    }

    /** The client is told, then the menu closes. */
    @Override
    public void closeContainer() {
        connection.send(new ClientboundContainerClosePacket(containerMenu.containerId));
        doCloseContainer();
    }

    @Override
    public void tick() {
        super.tick();
        if (containerMenu != null) containerMenu.broadcastChanges();
    }

    // ---- respawn ----

    /**
     * Takes over what survives from the old player: everything when keepEverything (leaving the
     * End), else the inventory and experience only with keepInventory (or as a spectator).
     * Attachments marked copyOnDeath and NeoForge's "PlayerPersisted" data always come along.
     */
    public void restoreFrom(ServerPlayer that, boolean keepEverything) {
        if (keepEverything) {
            getInventory().replaceWith(that.getInventory());
            setHealth(that.getHealth());
            foodData = that.foodData;
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        } else if (level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY) || that.isSpectator()) {
            getInventory().replaceWith(that.getInventory());
            experienceLevel = that.experienceLevel;
            totalExperience = that.totalExperience;
            experienceProgress = that.experienceProgress;
        }
        // The ender chest is not carried over. Minecraft hands the old player's ender chest to the
        // new one on every respawn, whichever branch ran.
        setGameMode(that.gameMode());
        AttachmentHolder.copyAttachments(registryAccess(), that, this, !keepEverything);
        if (that.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, that.getPersistentData().get(PERSISTED_NBT_TAG).copy());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    // ---- commands ----

    @Override public boolean acceptsSuccess() { return true; }
    @Override public boolean acceptsFailure() { return true; }

    public PlayerAdvancements getAdvancements() { return server.getPlayerList().getPlayerAdvancements(this); }

    /** The command source for this player's chat commands, with its permission level on the server. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, server.getProfilePermissions(getGameProfile()), server, this);
    }
}
