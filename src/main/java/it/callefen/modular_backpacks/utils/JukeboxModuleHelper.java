/*
 * Server-side helpers that run a jukebox item used as a backpack module. They pick which disc slot
 * plays, then start, pause, resume, stop and advance playback, and send each change to players
 * within 64 blocks. Playback state lives in the jukebox stack's custom data under keys such as
 * Playing, Paused, SelectedDisc, StartedAtTick, PausedOffsetTicks, CurrentSound, EtchedPlaying,
 * Loop and Shuffle. Each change reads a copy of that data, edits it, writes it back with
 * setCustomData, and pushes it into the backpack through saveModuleState. Vanilla songs are timed
 * by tickPlayback against game time, while Etched records play through EtchedJukeboxCompat and
 * move on through advanceAfterEtchedEnd.
 */
package it.callefen.modular_backpacks.utils;

import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.compat.EtchedJukeboxCompat;
import it.callefen.modular_backpacks.items.BackpackItem;
import it.callefen.modular_backpacks.network.Networking;
import it.callefen.modular_backpacks.network.packets.SyncJukeboxModulePlaybackPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.JukeboxPlayable;
import net.minecraft.world.item.JukeboxSong;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Holds only static methods and no state of its own. Most methods that change playback take the
 * backpack, its item handler and the module slot, so the edited jukebox stack can be written back
 * into the backpack.
 */
public class JukeboxModuleHelper {


    /**
     * Any vanilla jukebox item counts as a module, whatever its custom data holds.
     */
    public static boolean isJukeboxModule(ItemStack stack) {
        return stack.is(Items.JUKEBOX);
    }

/**
 * Item tag music_discs in the minecraft namespace, one of the ways isMusicDisc accepts a stack.
 */
public static final TagKey<Item> VANILLA_MUSIC_DISCS =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("minecraft", "music_discs"));

/**
 * The same tag name in the shared c namespace, so discs that other mods tag there are accepted
 * too.
 */
public static final TagKey<Item> COMMON_MUSIC_DISCS =
        ItemTags.create(ResourceLocation.fromNamespaceAndPath("c", "music_discs"));

    /**
     * Loose test that resolves no song: a jukebox-playable component, either disc tag or a
     * playable Etched record is enough. isPlayableMusicDisc is the stricter check used when
     * choosing a slot to play.
     */
    public static boolean isMusicDisc(ItemStack stack) {
        return !stack.isEmpty()
                && (stack.has(DataComponents.JUKEBOX_PLAYABLE) || stack.is(VANILLA_MUSIC_DISCS) || stack.is(COMMON_MUSIC_DISCS)
                        || EtchedJukeboxCompat.isPlayableEtchedRecord(stack));
    }

    /**
     * Etched records are accepted before the component check because they are played through
     * EtchedJukeboxCompat rather than through a song holder.
     */
    public static boolean isPlayableMusicDisc(ItemStack stack, RegistryAccess registryAccess) {
        if (stack.isEmpty()) {
            return false;
        }

        if (EtchedJukeboxCompat.isPlayableEtchedRecord(stack)) {
            return true;
        }

        JukeboxPlayable playable = stack.get(DataComponents.JUKEBOX_PLAYABLE);
        if (playable == null) {
            return false;
        }

        // With no usable registry access the song can't be resolved, so having the component alone
        // is taken as playable.
        if (registryAccess == null || registryAccess == RegistryAccess.EMPTY) {
            return true;
        }

        // The song reference is resolved against the player's registries. A song that can't be
        // found makes the disc count as not playable, so slot selection skips it.
        Holder<JukeboxSong> songHolder = playable.song().unwrap(registryAccess).orElse(null);

        if (songHolder == null) {
            return false;
        }

        return songHolder.value().soundEvent().value() != null;
    }

    /**
     * Returns a copy of the stored tag, or a new empty tag. Edits to it have no effect on the
     * stack until setCustomData is called with it.
     */
    private static CompoundTag getOrCreateCustomData(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null ? data.copyTag() : new CompoundTag();
    }

    /**
     * Replaces the whole custom data component with the given tag.
     */
    private static void setCustomData(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * Builds a new handler over the jukebox stack on every call, so each caller sees the discs as
     * they are stored in the stack at that moment.
     */
    private static IItemHandler getDiscHandler(ServerPlayer player, ItemStack jukeboxStack) {
        return new JukeboxModuleCapability(jukeboxStack, player.registryAccess());
    }

    /**
     * Searches forward from the slot after current and wraps around, returning the first slot
     * holding a playable disc, or -1 if none does. With 9 slots and current 8, the first index is
     * floorMod(9, 9) = 0. Passing -1 starts the search at slot 0. The last offset reaches current
     * itself, so a lone playable disc at current is returned.
     */
    public static int getNextDiscSlot(ServerPlayer player, ItemStack jukeboxStack, int current) {
        IItemHandler handler = getDiscHandler(player, jukeboxStack);
        if (handler.getSlots() <= 0) {
            return -1;
        }

        for (int offset = 1; offset <= handler.getSlots(); offset++) {
            int index = Math.floorMod(current + offset, handler.getSlots());
            ItemStack stack = handler.getStackInSlot(index);
            if (isPlayableMusicDisc(stack, player.registryAccess())) {
                return index;
            }
        }

        return -1;
    }
    
    /**
     * Mirror of getNextDiscSlot that searches backward. floorMod keeps the index in range: with 9
     * slots and current 0, the first index is floorMod(-1, 9) = 8.
     */
    public static int getPreviousDiscSlot(ServerPlayer player, ItemStack jukeboxStack, int current) {
        IItemHandler handler = getDiscHandler(player, jukeboxStack);
        if (handler.getSlots() <= 0) {
            return -1;
        }

        for (int offset = 1; offset <= handler.getSlots(); offset++) {
            int index = Math.floorMod(current - offset, handler.getSlots());
            ItemStack stack = handler.getStackInSlot(index);
            if (isPlayableMusicDisc(stack, player.registryAccess())) {
                return index;
            }
        }

        return -1;
    }

    /**
     * Sends to every player in the source's level within 64 blocks, the source included since its
     * own distance is zero. Squared distances are compared, so 64 * 64 = 4096 matches a 64-block
     * radius without a square root.
     */
    public static void sendPlaybackToNearbyPlayers(ServerPlayer source, SyncJukeboxModulePlaybackPacket packet) {
        double rangeSqr = 64.0 * 64.0;

        for (ServerPlayer nearby : source.serverLevel().players()) {
            if (nearby.distanceToSqr(source) <= rangeSqr) {
                Networking.sendToPlayer(packet, nearby);
            }
        }
    }


    /**
     * Picks uniformly among playable slots other than current, so shuffle never repeats the same
     * slot while another playable disc exists. It returns current when no other slot qualifies, or
     * when the player is not a ServerPlayer.
     */
    public static int getRandomDiscSlot(Player player, ItemStack jukeboxStack, int current) {
        if (player instanceof ServerPlayer serverPlayer) {
            IItemHandler discHandler = getDiscHandler(serverPlayer, jukeboxStack);
            List<Integer> valid = new ArrayList<>();
            for (int i = 0; i < discHandler.getSlots(); i++) {
                if (i == current) {
                    continue;
                }
                
                ItemStack stack = discHandler.getStackInSlot(i);
                if (isPlayableMusicDisc(stack, serverPlayer.registryAccess())) {
                    valid.add(i);
                }
            }
            if (valid.isEmpty()) {
                return current;
            }

            return valid.get(player.getRandom().nextInt(valid.size()));
        }

        return current;
    }

        /**
         * Length of the selected disc's song in ticks, or 0 when the selection is out of range,
         * the disc has no jukebox-playable component, or the song can't be resolved. A missing
         * SelectedDisc reads as 0, meaning slot 0. tickPlayback treats 0 as a reason to stop.
         */
        public static long getCurrentDiscLengthTicks(ServerPlayer player, ItemStack jukeboxStack) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);
        IItemHandler discHandler = getDiscHandler(player, jukeboxStack);
        int selected = tag.getInt("SelectedDisc");

        if (selected < 0 || selected >= discHandler.getSlots()) {
            return 0L;
        }

        ItemStack disc = discHandler.getStackInSlot(selected);
        JukeboxPlayable playable = disc.get(DataComponents.JUKEBOX_PLAYABLE);

        if (playable == null) {
            return 0L;
        }

        Holder<JukeboxSong> songHolder = playable.song().unwrap(player.registryAccess()).orElse(null);

        if (songHolder == null) {
            return 0L;
        }

        return songHolder.value().lengthInTicks();
    }



    /**
     * The jukebox stack is written into the backpack slot first, so the inventory serialized next
     * already contains the new playback tag.
     */
    public static void saveModuleState(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        if (backpackHandler instanceof IItemHandlerModifiable modifiable) {
            modifiable.setStackInSlot(moduleSlot, jukeboxStack.copy());
        }

        if (backpack.getItem() instanceof BackpackItem && backpackHandler instanceof ItemStackHandler stackHandler) {
            CompoundTag backpackTag = getOrCreateCustomData(backpack);
            backpackTag.put("Inventory", BackpackCapabilityProvider.serializeInventorySafely(backpack, stackHandler, player.registryAccess()));
            // Toggling rather than setting guarantees DirtyFlag differs from its previously stored
            // value on every save.
            backpackTag.putBoolean("DirtyFlag", !backpackTag.getBoolean("DirtyFlag"));
            backpackTag.putBoolean("SyncFlag", true);
            setCustomData(backpack, backpackTag);
        }

        // Runs even when the handler types don't match the branches above.
        BackpackItem.refreshEquippedBackpack(player);
    }

    /**
     * Handles three states. If not playing, it starts the selected disc. If playing and not
     * paused, it pauses. If paused, it resumes. elapsedTicks from the caller is the paused
     * position only for Etched records, or when no StartedAtTick is stored.
     */
    public static void togglePlayPause(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack, long elapsedTicks) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);

        boolean playing = tag.getBoolean("Playing");
        boolean paused = tag.getBoolean("Paused");
        boolean etchedPlaying = tag.getBoolean("EtchedPlaying");

        if (!playing) {
            playSelectedDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        if (!paused) {
            long pausedOffset = Math.max(0L, elapsedTicks);

            // For vanilla songs the position comes from game time. Started at tick 1000 and paused
            // at tick 1300 gives an offset of 300.
            if (!etchedPlaying && tag.contains("StartedAtTick", Tag.TAG_LONG)) {
                pausedOffset = Math.max(0L, player.level().getGameTime() - tag.getLong("StartedAtTick"));
            }

            tag.putBoolean("Paused", true);
            tag.putLong("PausedOffsetTicks", pausedOffset);

            setCustomData(jukeboxStack, tag);
            saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);

            // Etched playback is identified by a fixed etched:etched_record id. Vanilla playback
            // uses the stored sound, with minecraft:empty as a fallback when the stored id can't
            // be parsed.
            ResourceLocation pauseSound = etchedPlaying ? ResourceLocation
                    .fromNamespaceAndPath("etched", "etched_record") : ResourceLocation.tryParse(tag.getString("CurrentSound"));

            if (pauseSound == null) {
                pauseSound = ResourceLocation.fromNamespaceAndPath("minecraft", "empty");
            }

            sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.PAUSE, pauseSound, pausedOffset, tag.getInt("SelectedDisc"), player.getId()));
            return;
        }

        tag.putBoolean("Paused", false);

        // StartedAtTick is moved forward so elapsed time continues from the pause point. With
        // offset 300 and resuming at tick 2000, StartedAtTick becomes 1700 and tickPlayback sees
        // 300 ticks already played. Etched records keep no start tick here.
        if (!etchedPlaying) {
            long pausedOffset = Math.max(0L, tag.getLong("PausedOffsetTicks"));
            tag.putLong("StartedAtTick", player.level().getGameTime() - pausedOffset);
        }

        setCustomData(jukeboxStack, tag);
        saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);

        ResourceLocation playSound = etchedPlaying ? ResourceLocation
                .fromNamespaceAndPath("etched", "etched_record") : ResourceLocation.tryParse(tag.getString("CurrentSound"));

        if (playSound == null) {
            playSound = ResourceLocation.fromNamespaceAndPath("minecraft", "empty");
        }

        // Clients receive the paused offset so they can resume from the same position.
        sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY, playSound, tag.getLong("PausedOffsetTicks"), tag.getInt("SelectedDisc"), player.getId()));
    }
    
    /**
     * Starts the disc in SelectedDisc. If that index is out of range or the disc is not playable,
     * it falls back to the first playable slot from slot 0. When nothing is playable it clears
     * Playing, saves and returns without sending a packet.
     */
    public static void playSelectedDisc(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);
        IItemHandler discHandler = getDiscHandler(player, jukeboxStack);
        int selected = tag.getInt("SelectedDisc");

        if (selected < 0 || selected >= discHandler.getSlots()) {
            // Passing -1 makes getNextDiscSlot scan from slot 0.
            selected = getNextDiscSlot(player, jukeboxStack, -1);
            tag.putInt("SelectedDisc", selected);
        }

        if (selected < 0 || selected >= discHandler.getSlots()) {
            tag.putBoolean("Playing", false);
            setCustomData(jukeboxStack, tag);
            saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        ItemStack disc = discHandler.getStackInSlot(selected);

        if (!isPlayableMusicDisc(disc, player.registryAccess())) {
            selected = getNextDiscSlot(player, jukeboxStack, -1);
            tag.putInt("SelectedDisc", selected);

            if (selected < 0 || selected >= discHandler.getSlots()) {
                tag.putBoolean("Playing", false);
                setCustomData(jukeboxStack, tag);
                saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
                return;
            }

            disc = discHandler.getStackInSlot(selected);

            if (!isPlayableMusicDisc(disc, player.registryAccess())) {
                tag.putBoolean("Playing", false);
                setCustomData(jukeboxStack, tag);
                saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
                return;
            }
        }

        // Etched branch. A paused Etched record is resumed: other modules are not stopped, the
        // start tick and offset are kept, and playEntityRecord receives false.
        if (EtchedJukeboxCompat.isPlayableEtchedRecord(disc)) {
            boolean wasPaused = tag.getBoolean("Paused") && tag.getBoolean("EtchedPlaying");
            ResourceLocation previousVanillaSound = null;

            // A vanilla sound still marked as playing in this module is remembered so a STOP for
            // it can be broadcast before the Etched record takes over.
            if (tag.getBoolean("Playing") && !tag.getBoolean("EtchedPlaying") && tag.contains("CurrentSound", Tag.TAG_STRING)) {
                previousVanillaSound = ResourceLocation.tryParse(tag.getString("CurrentSound"));
            }

            if (!wasPaused) {
                stopOtherJukeboxes(player, backpack, backpackHandler, moduleSlot);
                EtchedJukeboxCompat.stopEntityRecord(player);
            }

            if (previousVanillaSound != null) {
                sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP, previousVanillaSound, 0L, -1, player.getId()));
            }

            tag.putString("CurrentDiscItem", disc.getItem().builtInRegistryHolder().key().location().toString());
            tag.putBoolean("Playing", true);
            tag.putBoolean("Paused", false);
            tag.putBoolean("EtchedPlaying", true);
            tag.putInt("SelectedDisc", selected);
            // Etched playback is tracked by EtchedPlaying and the fixed etched id, not by
            // CurrentSound.
            tag.remove("CurrentSound");
            
            if (!wasPaused) {
                tag.putLong("PausedOffsetTicks", 0L);
                tag.putLong("StartedAtTick", player.level().getGameTime());
            }

            setCustomData(jukeboxStack, tag);
            saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);

            // The PLAY packet is sent before the record starts on the player. The offset is 0 for
            // a fresh start, or the stored pause point on resume.
            sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY, ResourceLocation.fromNamespaceAndPath("etched", "etched_record"), tag.getLong("PausedOffsetTicks"), selected, player.getId()));
            EtchedJukeboxCompat.playEntityRecord(player, disc, !wasPaused);
            return;
        }

        // Vanilla branch. Every failure to resolve the song ends in stopInvalidPlayback, which
        // clears the state without sending a packet.
        JukeboxPlayable playable = disc.get(DataComponents.JUKEBOX_PLAYABLE);

        if (playable == null) {
            stopInvalidPlayback(player, backpack, backpackHandler, moduleSlot, jukeboxStack, tag);
            return;
        }

        Holder<JukeboxSong> songHolder = playable.song().unwrap(player.registryAccess()).orElse(null);

        if (songHolder == null) {
            stopInvalidPlayback(player, backpack, backpackHandler, moduleSlot, jukeboxStack, tag);
            return;
        }

        // The sound event's registry id is what clients receive and what CurrentSound stores to
        // detect the same song on a later call.
        ResourceLocation soundId = BuiltInRegistries.SOUND_EVENT.getKey(songHolder.value().soundEvent().value());

        if (soundId == null) {
            stopInvalidPlayback(player, backpack, backpackHandler, moduleSlot, jukeboxStack, tag);
            return;
        }

        tag.remove("EtchedPlaying");
        tag.putString("CurrentDiscItem", disc.getItem().builtInRegistryHolder().key().location().toString());

        String previousSound = tag.getString("CurrentSound");
        boolean sameSound = previousSound.equals(soundId.toString());
        // A pause only counts when a positive offset was stored. An offset of 0 is the same as
        // starting fresh.
        boolean wasPaused = tag.getBoolean("Paused") && tag.contains("PausedOffsetTicks", Tag.TAG_LONG) && tag.getLong("PausedOffsetTicks") > 0L;

        // The saved offset is kept only for the same song or a real pause; a different song starts
        // from 0.
        if (!sameSound && !wasPaused) {
            tag.putLong("PausedOffsetTicks", 0L);
        }

        long pausedOffset = Math.max(0L, tag.getLong("PausedOffsetTicks"));

        // Other modules in the backpack and any Etched record on the player are stopped before
        // this song starts, so only one source plays.
        stopOtherJukeboxes(player, backpack, backpackHandler, moduleSlot);
        EtchedJukeboxCompat.stopEntityRecord(player);

        // Backdating the start by the offset lets tickPlayback measure elapsed time directly. With
        // offset 300 at tick 5000, StartedAtTick is 4700.
        tag.putLong("StartedAtTick", player.level().getGameTime() - pausedOffset);
        tag.putBoolean("Playing", true);
        tag.putBoolean("Paused", false);
        tag.putString("CurrentSound", soundId.toString());
        tag.putInt("SelectedDisc", selected);

        setCustomData(jukeboxStack, tag);
        saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);

        sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.PLAY, soundId, tag.getLong("PausedOffsetTicks"), selected, player.getId()));
    }

    /**
     * Clears playback state and the current disc item but keeps SelectedDisc. No packet is sent,
     * so clients get no STOP from this path.
     */
    private static void stopInvalidPlayback(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack, CompoundTag tag) {
        tag.putBoolean("Playing", false);
        tag.putBoolean("Paused", false);
        tag.putLong("PausedOffsetTicks", 0L);
        tag.remove("StartedAtTick");
        tag.remove("CurrentSound");
        tag.remove("CurrentDiscItem");
        tag.remove("EtchedPlaying");

        setCustomData(jukeboxStack, tag);
        saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
    }

    /**
     * Stops playback while keeping SelectedDisc and CurrentDiscItem. The current sound id is read
     * before the tag is cleared because the STOP packet needs it.
     */
    public static void stopDisc(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);
        boolean etchedPlaying = tag.getBoolean("EtchedPlaying");
        if (etchedPlaying) {
            EtchedJukeboxCompat.stopEntityRecord(player);
        }

        ResourceLocation currentSound = null;
        if (tag.contains("CurrentSound", Tag.TAG_STRING)) {
            currentSound = ResourceLocation.tryParse(tag.getString("CurrentSound"));
        }

        tag.putBoolean("Playing", false);
        tag.putBoolean("Paused", false);
        tag.putLong("PausedOffsetTicks", 0L);
        tag.remove("StartedAtTick");
        tag.remove("CurrentSound");
        tag.remove("EtchedPlaying");

        setCustomData(jukeboxStack, tag);
        saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);

        // Slot -1 and offset 0 mark a stop. The sound is the Etched id, the stored sound, or
        // minecraft:empty when neither is available.
        sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP, etchedPlaying ? ResourceLocation.fromNamespaceAndPath("etched", "etched_record") : (currentSound != null ? currentSound : ResourceLocation.fromNamespaceAndPath("minecraft", "empty")), 0L, -1, player.getId()));
    }
    


    /**
     * Resets a jukebox stack's playback, including the selected disc and current disc item,
     * without saving into a backpack or notifying clients. Non-jukebox stacks are left untouched.
     */
    public static void clearSavedPlaybackState(ItemStack jukeboxStack) {
        if (!isJukeboxModule(jukeboxStack)) {
            return;
        }

        CompoundTag tag = getOrCreateCustomData(jukeboxStack);

        tag.putBoolean("Playing", false);
        tag.putBoolean("Paused", false);
        tag.putLong("PausedOffsetTicks", 0L);
        tag.remove("StartedAtTick");
        tag.remove("CurrentSound");
        tag.remove("CurrentDiscItem");
        tag.remove("SelectedDisc");
        tag.remove("EtchedPlaying");

        setCustomData(jukeboxStack, tag);
    }




    /**
     * Checks backpack handler slots 0 to 3, skipping exceptModuleSlot. Any jukebox there that is
     * playing or paused is cleared, saved into its own slot, and announced with a STOP packet.
     */
    public static void stopOtherJukeboxes(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int exceptModuleSlot) {
        for (int i = 0; i < 4; i++) {
            if (i == exceptModuleSlot) {
                continue;
            }

            ItemStack moduleStack = backpackHandler.getStackInSlot(i);

            if (!isJukeboxModule(moduleStack)) {
                continue;
            }

            CompoundTag tag = getOrCreateCustomData(moduleStack);

            // Modules already stopped are skipped, so they cause no save or packet.
            if (!tag.getBoolean("Playing") && !tag.getBoolean("Paused")) {
                continue;
            }

            boolean etchedPlaying = tag.getBoolean("EtchedPlaying");
            ResourceLocation currentSound = null;

            if (tag.contains("CurrentSound", Tag.TAG_STRING)) {
                currentSound = ResourceLocation.tryParse(tag.getString("CurrentSound"));
            }

            // stopEntityRecord acts on the player, so any Etched module being stopped ends the
            // player's current Etched record.
            if (etchedPlaying) {
                EtchedJukeboxCompat.stopEntityRecord(player);
            }

            tag.putBoolean("Playing", false);
            tag.putBoolean("Paused", false);
            tag.putLong("PausedOffsetTicks", 0L);
            tag.remove("StartedAtTick");
            tag.remove("CurrentSound");
            tag.remove("EtchedPlaying");

            setCustomData(moduleStack, tag);
            saveModuleState(player, backpack, backpackHandler, i, moduleStack);

            sendPlaybackToNearbyPlayers(player, new SyncJukeboxModulePlaybackPacket(SyncJukeboxModulePlaybackPacket.PlaybackAction.STOP, etchedPlaying ? ResourceLocation.fromNamespaceAndPath("etched", "etched_record") : (currentSound != null ? currentSound : ResourceLocation.fromNamespaceAndPath("minecraft", "empty")), 0L, -1, player.getId()));
        }
    }

    /**
     * Called when an Etched record finishes, and does nothing unless EtchedPlaying is set. Loop
     * replays the same slot, otherwise shuffle or forward order picks the next slot. Playback
     * stops when no different slot is found.
     */
    public static void advanceAfterEtchedEnd(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);

        if (!tag.getBoolean("EtchedPlaying")) {
            return;
        }

        int current = tag.getInt("SelectedDisc");
        boolean loop = tag.getBoolean("Loop");
        boolean shuffle = tag.getBoolean("Shuffle");

        // Removing EtchedPlaying and clearing Paused makes playSelectedDisc treat this as a fresh
        // start, not a resume, so the record restarts from the beginning.
        if (loop) {
            tag.putLong("PausedOffsetTicks", 0L);
            tag.putBoolean("Paused", false);
            tag.remove("CurrentSound");
            tag.remove("EtchedPlaying");
            setCustomData(jukeboxStack, tag);
            saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            playSelectedDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        int next = shuffle ? getRandomDiscSlot(player, jukeboxStack, current) : getNextDiscSlot(player, jukeboxStack, current);

        // A result equal to current is rejected. getRandomDiscSlot returns current when nothing
        // else qualifies, and getNextDiscSlot can wrap back to current, so a single disc ends in
        // stopDisc here.
        if (next >= 0 && next != current) {
            tag.putInt("SelectedDisc", next);
            tag.putLong("PausedOffsetTicks", 0L);
            tag.putBoolean("Paused", false);
            tag.remove("CurrentSound");
            tag.remove("EtchedPlaying");
            setCustomData(jukeboxStack, tag);
            saveModuleState(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            playSelectedDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        stopDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
    }

    /**
     * Fixed count of 9 for any jukebox item, 0 for anything else; it does not query the disc
     * handler.
     */
    public static int getDiscSlotCount(ItemStack jukeboxStack){
        if (!isJukeboxModule(jukeboxStack)) return 0;
        return 9;
    }


    /**
     * Advances vanilla playback once the song has run its length. It returns early unless the
     * module is playing and not paused. Elapsed ticks are game time minus StartedAtTick. With
     * StartedAtTick 1000 and length 3700, the song ends from tick 4700 on.
     */
    public static void tickPlayback(ServerPlayer player, ItemStack backpack, IItemHandler backpackHandler, int moduleSlot, ItemStack jukeboxStack) {
        CompoundTag tag = getOrCreateCustomData(jukeboxStack);

        if (!tag.getBoolean("Playing") || tag.getBoolean("Paused")) {
            return;
        }

        // Etched records report their own end through advanceAfterEtchedEnd
        if (tag.getBoolean("EtchedPlaying")) {
            return;
        }

        long length = getCurrentDiscLengthTicks(player, jukeboxStack);

        // A length of 0 means the selected disc can't be timed, so playback stops.
        if (length <= 0L) {
            stopDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        long startedAt = tag.getLong("StartedAtTick");
        long elapsed = player.level().getGameTime() - startedAt;

        if (elapsed < length) {
            return;
        }

        int current = tag.getInt("SelectedDisc");
        boolean loop = tag.getBoolean("Loop");
        boolean shuffle = tag.getBoolean("Shuffle");

        // Loop stops and restarts the same slot. stopDisc broadcasts a STOP first, and
        // playSelectedDisc then starts from offset 0 because CurrentSound is gone and Paused is
        // false.
        if (loop) {
            tag.putLong("PausedOffsetTicks", 0L);
            tag.putBoolean("Paused", false);
            tag.remove("CurrentSound");
            setCustomData(jukeboxStack, tag);

            stopDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            playSelectedDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        int next;

        if (shuffle) {
            next = getRandomDiscSlot(player, jukeboxStack, current);
        } else {
            next = getNextDiscSlot(player, jukeboxStack, current);
        }

        // Unlike advanceAfterEtchedEnd, a result equal to current is accepted here, so a lone
        // playable disc plays again.
        if (next < 0) {
            stopDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
            return;
        }

        // The reset offset and removed CurrentSound make playSelectedDisc start the new slot from
        // 0. It also sets StartedAtTick again from the current game time.
        tag.putInt("SelectedDisc", next);
        tag.putLong("PausedOffsetTicks", 0L);
        tag.putBoolean("Paused", false);
        tag.remove("CurrentSound");
        tag.putLong("StartedAtTick", player.level().getGameTime());
        setCustomData(jukeboxStack, tag);

        playSelectedDisc(player, backpack, backpackHandler, moduleSlot, jukeboxStack);
    }

}
