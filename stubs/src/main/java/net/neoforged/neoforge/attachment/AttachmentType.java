// Stand-in for NeoForge's AttachmentType: a kind of data attached to holders, with its default, its saving and its copy-on-death rule.
package net.neoforged.neoforge.attachment;

import com.mojang.serialization.Codec;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.neoforged.neoforge.common.util.INBTSerializable;

public final class AttachmentType<T> {
    final Function<IAttachmentHolder, T> defaultValueSupplier;
    final IAttachmentSerializer<?, T> serializer;
    final boolean copyOnDeath;
    final IAttachmentCopyHandler<T> copyHandler;

    private AttachmentType(Builder<T> builder) {
        this.defaultValueSupplier = builder.defaultValueSupplier;
        this.serializer = builder.serializer;
        this.copyOnDeath = builder.copyOnDeath;
        this.copyHandler = builder.copyHandler != null ? builder.copyHandler : defaultCopyHandler(builder.serializer);
    }

    public T createDefault(IAttachmentHolder holder) { return defaultValueSupplier.apply(holder); }
    public IAttachmentSerializer<?, T> serializer() { return serializer; }
    public boolean copyOnDeath() { return copyOnDeath; }
    public IAttachmentCopyHandler<T> copyHandler() { return copyHandler; }

    /** Copy through the serializer: write, then read into the new holder. Without a serializer, nothing is copied. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> IAttachmentCopyHandler<T> defaultCopyHandler(IAttachmentSerializer<?, T> serializer) {
        if (serializer == null) return null;
        return (attachment, holder, provider) -> {
            Tag tag = ((IAttachmentSerializer) serializer).write(attachment, provider);
            return tag == null ? null : (T) ((IAttachmentSerializer) serializer).read(holder, tag, provider);
        };
    }

    public static <T> Builder<T> builder(Supplier<T> defaultValueSupplier) { return new Builder<>(holder -> defaultValueSupplier.get()); }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Supplier<T> defaultValueSupplier) {
        return serializable(holder -> defaultValueSupplier.get());
    }

    public static <S extends Tag, T extends INBTSerializable<S>> Builder<T> serializable(Function<IAttachmentHolder, T> defaultValueConstructor) {
        return new Builder<>(defaultValueConstructor).serialize(new IAttachmentSerializer<S, T>() {
            @Override public T read(IAttachmentHolder holder, S tag, HolderLookup.Provider provider) {
                T value = defaultValueConstructor.apply(holder);
                value.deserializeNBT(provider, tag);
                return value;
            }

            @Override public S write(T attachment, HolderLookup.Provider provider) { return attachment.serializeNBT(provider); }
        });
    }

    public static class Builder<T> {
        private final Function<IAttachmentHolder, T> defaultValueSupplier;
        private IAttachmentSerializer<?, T> serializer;
        private boolean copyOnDeath;
        private IAttachmentCopyHandler<T> copyHandler;

        private Builder(Function<IAttachmentHolder, T> defaultValueSupplier) {
            this.defaultValueSupplier = defaultValueSupplier;
        }

        public Builder<T> serialize(IAttachmentSerializer<?, T> serializer) {
            if (this.serializer != null) throw new IllegalStateException("Serializer already set");
            this.serializer = serializer;
            return this;
        }

        public Builder<T> serialize(Codec<T> codec) { return serialize(codec, value -> true); }

        /** Saves through the codec as NBT; values the predicate rejects are not saved. */
        public Builder<T> serialize(Codec<T> codec, Predicate<? super T> shouldSerialize) {
            return serialize(new IAttachmentSerializer<Tag, T>() {
                @Override public T read(IAttachmentHolder holder, Tag tag, HolderLookup.Provider provider) {
                    // This stub parses with plain NbtOps and ignores the provider, whereas
                    // NeoForge parses with the provider's registry-aware ops, so codecs that look
                    // up registry entries can fail here.
                    return codec.parse(NbtOps.INSTANCE, tag).getOrThrow();
                }

                // Encoding also uses plain NbtOps without the provider, unlike NeoForge, which
                // encodes through the provider's serialization context.
                @Override public Tag write(T attachment, HolderLookup.Provider provider) {
                    return shouldSerialize.test(attachment) ? codec.encodeStart(NbtOps.INSTANCE, attachment).getOrThrow() : null;
                }
            });
        }

        public Builder<T> copyOnDeath() {
            if (serializer == null && copyHandler == null) throw new IllegalStateException("copyOnDeath requires a serializer");
            this.copyOnDeath = true;
            return this;
        }

        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
