// Stand-in for NeoForge's IAttachmentHolder: an object (entity, block entity, level...) that carries typed data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasAttachments();

    /** The attachment, created from the type's default (and kept) if the holder has none yet. */
    <T> T getData(AttachmentType<T> type);

    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
}
