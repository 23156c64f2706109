/*
 * Exposes one EchoPouchData instance as ECHO_POUCH_CAPABILITY and saves its inventory in a
 * CompoundTag. getCapability returns the same lazily wrapped backend for every request of that
 * capability, so all holders share one inventory. Any other capability gets an empty optional.
 * serializeNBT and deserializeNBT move that inventory in and out of the tag under the "Inventory"
 * key.
 */
package it.callefen.modular_backpacks.capability;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EchoPouchProvider implements ICapabilitySerializable<CompoundTag> {

    public static final Capability<IEchoPouchData> ECHO_POUCH_CAPABILITY =
            CapabilityManager.get(new CapabilityToken<>() {});

    private final EchoPouchData backend = new EchoPouchData();
    private final LazyOptional<IEchoPouchData> optional = LazyOptional.of(() -> backend);

    @NotNull
    @Override
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side argument is ignored, so every direction, including null, gets the same backend.
        return cap == ECHO_POUCH_CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(INVENTORY_TAG, backend.getInventory().serializeNBT());
        return tag;
    }

    private static final String INVENTORY_TAG = "Inventory";

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        // A tag that fails the m_128441_ check for this key makes no call on the backend, so its
        // current inventory stays as it was instead of being cleared.
        if (nbt.m_128441_(INVENTORY_TAG)) {
            backend.getInventory().deserializeNBT(nbt.m_128469_(INVENTORY_TAG));
        }
    }
}
