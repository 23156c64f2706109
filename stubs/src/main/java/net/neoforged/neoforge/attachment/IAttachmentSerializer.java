// Stand-in for NeoForge's IAttachmentSerializer: how a data attachment is written to and read from NBT.
package net.neoforged.neoforge.attachment;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.Tag;

public interface IAttachmentSerializer<S extends Tag, T> {
    T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider);

    /** The tag to save, or null to save nothing. */
    S write(T attachment, HolderLookup.Provider provider);
}
