/*
 * Registers two player attachment types under the mod's namespace through a deferred register.
 * register must hook that register to the mod event bus. The echo pouch inventory uses
 * EchoPouchData's own NBT serialization. The selected module slot is stored through its codec.
 */
package it.callefen.modular_backpacks.capability;

import java.util.function.Supplier;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "modular_backpacks");

    public static final Supplier<AttachmentType<EchoPouchData>> ECHO_POUCH =
            ATTACHMENTS.register("echo_pouch_inventory", () ->
                    AttachmentType.serializable(EchoPouchData::new).build());

    /**
     * copyOnDeath carries the selection over to the respawned player; the echo pouch attachment
     * has no such flag here.
     */
    public static final Supplier<AttachmentType<SelectedModuleSlotData>> SELECTED_MODULE_SLOT =
            ATTACHMENTS.register("selected_module_slot", () ->
                    AttachmentType.builder(() -> new SelectedModuleSlotData())
                            .serialize(SelectedModuleSlotData.CODEC)
                            .copyOnDeath()
                            .build());

    private ModAttachments() {}

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
