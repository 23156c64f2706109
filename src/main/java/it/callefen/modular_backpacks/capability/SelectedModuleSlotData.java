/*
 * Holds a selected module slot index kept within 0 to 3 and serialized as a bare int through
 * CODEC.
 */
package it.callefen.modular_backpacks.capability;

import com.mojang.serialization.Codec;

public class SelectedModuleSlotData {
    public static final Codec<SelectedModuleSlotData> CODEC = Codec.INT.xmap(
            SelectedModuleSlotData::new,
            SelectedModuleSlotData::getSelectedSlot
    );

    private int selectedSlot;

    public SelectedModuleSlotData() {
        this(0);
    }

    public SelectedModuleSlotData(int selectedSlot) {
        // Example: 5 becomes 3 and -2 becomes 0; since CODEC decodes through this constructor,
        // stored values out of range are clamped on load too.
        this.selectedSlot = Math.max(0, Math.min(3, selectedSlot));
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int selectedSlot) {
        // The same clamp as the constructor, so the range holds after every change.
        this.selectedSlot = Math.max(0, Math.min(3, selectedSlot));
    }
}
