// Stand-in for NeoForge's AttachmentHolder: the attachment map behind an IAttachmentHolder, with saving, loading and copying.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    public static final String ATTACHMENTS_NBT_KEY = "neoforge:attachments";
    private Map<AttachmentType<?>, Object> attachments;

    /** The holder passed to default constructors and serializers (this, unless a subclass exposes another). */
    protected IAttachmentHolder getExposedHolder() { return this; }

    private Map<AttachmentType<?>, Object> map() {
        if (attachments == null) attachments = new IdentityHashMap<>(4);
        return attachments;
    }

    @Override public boolean hasAttachments() { return attachments != null && !attachments.isEmpty(); }

    @SuppressWarnings("unchecked")
    @Override public <T> T getData(AttachmentType<T> type) {
        T value = (T) map().get(type);
        if (value == null) {
            value = type.createDefault(getExposedHolder());
            map().put(type, value);
        }
        return value;
    }

    /** The serializable attachments as {type id: tag}, or null when there are none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        if (!hasAttachments()) return null;
        CompoundTag out = new CompoundTag();
        for (Map.Entry<AttachmentType<?>, Object> e : attachments.entrySet()) {
            IAttachmentSerializer serializer = e.getKey().serializer();
            if (serializer == null) continue;
            Tag tag = serializer.write(e.getValue(), provider);
            ResourceLocation id = NeoForgeRegistries.ATTACHMENT_TYPES.getKey(e.getKey());
            if (tag != null && id != null) out.put(id.toString(), tag);
        }
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            // An id with no registered type, or a type without a serializer, is skipped silently
            // in this stub, whereas NeoForge logs an error for it.
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.parse(key));
            if (type == null || type.serializer() == null) continue;
            Object value = ((IAttachmentSerializer) type.serializer()).read(getExposedHolder(), tag.get(key), provider);
            map().put(type, value);
        }
    }

    /** Copies into the target the attachments whose type copies on death (or all copyable ones when not a death). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void copyAttachments(HolderLookup.Provider provider, AttachmentHolder from, AttachmentHolder to, boolean death) {
        if (from.attachments == null) return;
        for (Map.Entry<AttachmentType<?>, Object> e : from.attachments.entrySet()) {
            AttachmentType type = e.getKey();
            if (death && !type.copyOnDeath()) continue;
            IAttachmentCopyHandler handler = type.copyHandler();
            if (handler == null) continue;
            Object copy = handler.copy(e.getValue(), to.getExposedHolder(), provider);
            if (copy != null) to.map().put(type, copy);
        }
    }
}
