package it.callefen.modular_backpacks.capability;

import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.NotNull;

/**
 * The disc slots of a vanilla jukebox used as a backpack module. The discs live in the jukebox
 * stack's CUSTOM_DATA under "Inventory", next to the playback keys JukeboxModuleHelper keeps
 * there, so they travel with the module when it moves. Each instance is a view built from the
 * stack at construction: a fresh one must be made after the stack changes elsewhere.
 */
public class JukeboxModuleCapability extends ItemStackHandler {
    private final ItemStack jukeboxStack;
    private final RegistryAccess registryAccess;

    public JukeboxModuleCapability(ItemStack jukeboxStack, RegistryAccess registryAccess) {
        super(JukeboxModuleHelper.getDiscSlotCount(jukeboxStack));
        this.jukeboxStack = jukeboxStack;
        this.registryAccess = registryAccess;

        CompoundTag tag = jukeboxStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (tag.contains("Inventory", Tag.TAG_COMPOUND)) {
            // deserializeNBT does not call onContentsChanged, so loading never writes back.
            deserializeNBT(registryAccess, tag.getCompound("Inventory"));
        }
    }

    /**
     * Without a running server the capability provider passes RegistryAccess.EMPTY. Such a
     * handler is read-only towards the stack, since without registries it cannot encode
     * components that refer to data-pack entries (enchantments, for example).
     */
    @Override
    protected void onContentsChanged(int slot) {
        if (registryAccess == RegistryAccess.EMPTY) {
            return;
        }

        // Same write as PouchItem.saveInventory: flipping DirtyFlag makes each save a new
        // component value, so the change is always noticed and synced.
        CompoundTag tag = jukeboxStack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        tag.put("Inventory", serializeNBT(registryAccess));
        tag.putBoolean("DirtyFlag", !tag.getBoolean("DirtyFlag"));
        jukeboxStack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public boolean isItemValid(int slot, @NotNull ItemStack stack) {
        return JukeboxModuleHelper.isMusicDisc(stack);
    }

    /**
     * One disc per slot, as in a real jukebox; the selected slot is what plays.
     */
    @Override
    public int getSlotLimit(int slot) {
        return 1;
    }
}
