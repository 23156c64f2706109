// Stand-in for NeoForge's IAttachmentCopyHandler: makes a copy of an attachment for a new holder (respawn, copy).
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;

@FunctionalInterface
public interface IAttachmentCopyHandler<T> {
    /** The copy, or null to leave the new holder without the attachment. */
    T copy(T attachment, IAttachmentHolder holder, HolderLookup.Provider provider);
}
