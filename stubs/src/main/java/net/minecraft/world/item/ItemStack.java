// Stand-in for Minecraft's ItemStack: an item, a count and its data components (the item's defaults plus a patch).
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack();
    private static final Object REMOVED = new Object();

    /** A non-empty stack as NBT: {id, count, components}. */
    public static final Codec<ItemStack> CODEC = CompoundTag.CODEC.comapFlatMap(ItemStack::read,
            stack -> (CompoundTag) stack.save(null));
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(ItemStack::writeTo, ItemStack::readFrom);
    /**
     * STREAM_CODEC is the optional codec here, so an empty stack is sent as a zero count and read
     * back as EMPTY, whereas Minecraft's STREAM_CODEC throws on an empty stack, both when encoding
     * and when decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = OPTIONAL_STREAM_CODEC;

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> patch = new LinkedHashMap<>();

    private ItemStack() {
        this.item = null;
    }

    public ItemStack(ItemLike item) { this(item, 1); }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public boolean isEmpty() { return this == EMPTY || item == null || item == Items.AIR || count <= 0; }

    public Item getItem() { return isEmpty() ? Items.AIR : item; }

    public Holder<Item> getItemHolder() { return BuiltInRegistries.ITEM.wrapAsHolder(getItem()); }

    public boolean isItemEnabled(net.minecraft.world.flag.FeatureFlagSet enabledFeatures) { return isEmpty() || getItem().isEnabled(enabledFeatures); }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { if (this != EMPTY) this.count = count; }

    public void grow(int amount) { setCount(getCount() + amount); }

    public void shrink(int amount) { grow(-amount); }

    public void limitSize(int max) { if (!isEmpty() && count > max) setCount(max); }

    public boolean is(Item other) { return getItem() == other; }

    public boolean is(TagKey<Item> tag) { return getItemHolder().is(tag); }

    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    // --- components ---

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Object own = patch.get(type);
        if (own == REMOVED) return null;
        return (T) (own != null ? own : item.components().get(type));
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) { return get(type) != null; }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<? super T> type, T value) {
        if (this == EMPTY) return null;
        T old = (T) get(type);
        if (value == null) return (T) remove((DataComponentType<?>) type);
        if (Objects.equals(value, item.components().get(type))) patch.remove(type);
        else patch.put(type, value);
        return old;
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        if (this == EMPTY) return null;
        T old = (T) get(type);
        if (item.components().containsKey(type)) patch.put(type, REMOVED);
        else patch.remove(type);
        return old;
    }

    /** The components that differ from the item's defaults; a removed default maps to null. */
    public Map<DataComponentType<?>, Optional<?>> getComponentsPatch() {
        Map<DataComponentType<?>, Optional<?>> out = new LinkedHashMap<>();
        patch.forEach((k, v) -> out.put(k, v == REMOVED ? Optional.empty() : Optional.of(v)));
        return out;
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }

    public boolean isStackable() { return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged()); }

    // Durability goes through the item, as NeoForge patches it (an item may declare itself unbreakable).
    public boolean isDamageableItem() { return getItem().isDamageable(this); }

    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }

    public int getDamageValue() { return getItem().getDamage(this); }

    public void setDamageValue(int damage) { if (!isEmpty()) getItem().setDamage(this, damage); }

    public int getMaxDamage() { return getItem().getMaxDamage(this); }

    public String getDescriptionId() { return getItem().getDescriptionId(this); }

    /**
     * Damages the stack by the amount, unless the holder is a creative player; a stack that reaches
     * its maximum damage breaks (shrinks by one). Unbreaking is not rolled here.
     */
    public void hurtAndBreak(int amount, LivingEntity entity, EquipmentSlot slot) {
        // The slot argument is ignored in this stub and nothing is told of the break, whereas
        // Minecraft damages the stack only on the server and passes the slot to the entity's
        // handling of a broken item.
        if (!isDamageableItem() || amount <= 0) return;
        if (entity instanceof Player player && player.isCreative()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            shrink(1);
            setDamageValue(0);
        }
    }

    // --- names, enchantments, use (vanilla and NeoForge's stack extension) ---

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        if (custom != null) return custom;
        Component itemName = get(DataComponents.ITEM_NAME);
        return itemName != null ? itemName : getItem().getName(this);
    }

    public boolean hasFoil() { return getItem().isFoil(this); }

    public boolean isEnchanted() { return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty(); }

    /** The enchantments applied to the stack (not the ones a book stores); NeoForge's name for vanilla's getEnchantments. */
    public ItemEnchantments getTagEnchantments() { return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY); }

    public int getEnchantmentLevel(Holder<Enchantment> enchantment) { return getItem().getEnchantmentLevel(this, enchantment); }

    public void enchant(Holder<Enchantment> enchantment, int level) {
        EnchantmentHelper.updateEnchantments(this, mutable -> mutable.upgrade(enchantment, level));
    }

    public boolean supportsEnchantment(Holder<Enchantment> enchantment) { return getItem().supportsEnchantment(this, enchantment); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return getItem().use(level, player, hand); }

    /**
     * This stub passes the call straight to the item, whereas Minecraft first refuses the use for
     * an adventure-mode player without a matching can-place-on rule and awards the item-used
     * statistic when the use succeeds.
     */
    public InteractionResult useOn(UseOnContext context) { return getItem().useOn(context); }

    public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
        if (!isEmpty()) getItem().inventoryTick(this, level, entity, slot, selected);
    }

    public EquipmentSlot getEquipmentSlot() { return getItem().getEquipmentSlot(this); }

    public boolean canEquip(EquipmentSlot slot, LivingEntity entity) { return getItem().canEquip(this, slot, entity); }

    public boolean canElytraFly(LivingEntity entity) { return getItem().canElytraFly(this, entity); }

    public boolean elytraFlightTick(LivingEntity entity, int flightTicks) { return getItem().elytraFlightTick(this, entity, flightTicks); }

    /** The component's modifiers, or the item's defaults when the component lists none. */
    public ItemAttributeModifiers getAttributeModifiers() {
        ItemAttributeModifiers own = getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        return own.modifiers().isEmpty() ? getItem().getDefaultAttributeModifiers(this) : own;
    }

    public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
        getAttributeModifiers().forEach(slot, action);
    }

    public <T> T getCapability(ItemCapability<T, Void> capability) { return capability.getCapability(this, null); }

    // --- copies and comparisons ---

    public ItemStack copy() {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.patch.putAll(patch);
        return copy;
    }

    public ItemStack copyWithCount(int newCount) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(newCount);
        return copy;
    }

    public ItemStack copyAndClear() {
        ItemStack copy = copy();
        setCount(0);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) { return a.getItem() == b.getItem(); }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        return a.isEmpty() && b.isEmpty() || a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        if (a == b) return true;
        return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean listMatches(List<ItemStack> a, List<ItemStack> b) {
        if (a.size() != b.size()) return false;
        for (int i = 0; i < a.size(); i++) if (!matches(a.get(i), b.get(i))) return false;
        return true;
    }

    public static int hashStackList(List<ItemStack> stacks) {
        int hash = 0;
        for (ItemStack stack : stacks) hash = hash * 31 + hashItemAndComponents(stack) * 31 + stack.getCount();
        return hash;
    }

    public static int hashItemAndComponents(ItemStack stack) {
        return stack.isEmpty() ? 0 : 31 * stack.getItem().hashCode() + stack.patch.hashCode();
    }

    // --- saving ---

    /** Saves a non-empty stack as {id, count, components}. */
    public Tag save(HolderLookup.Provider registries) {
        if (isEmpty()) throw new IllegalStateException("Cannot encode empty ItemStack");
        // The registries argument goes unused, and components are encoded with plain NBT ops,
        // whereas Minecraft encodes through registry-aware ops built from the provider.
        CompoundTag tag = new CompoundTag();
        tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
        tag.putInt("count", count);
        CompoundTag components = new CompoundTag();
        patch.forEach((type, value) -> {
            String id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString();
            if (value == REMOVED) components.put("!" + id, new CompoundTag());
            else if (type.codec() != null) components.put(id, encode(type, value));
        });
        if (!components.isEmpty()) tag.put("components", components);
        return tag;
    }

    public Tag save(HolderLookup.Provider registries, Tag into) {
        CompoundTag saved = (CompoundTag) save(registries);
        return into instanceof CompoundTag target ? target.merge(saved) : saved;
    }

    public static Optional<ItemStack> parse(HolderLookup.Provider registries, Tag tag) {
        if (!(tag instanceof CompoundTag compound)) return Optional.empty();
        return registries == null ? read(compound).result() : RegistryFixedCodec.withRegistries(registries, () -> read(compound).result());
    }

    public static ItemStack parseOptional(HolderLookup.Provider registries, CompoundTag tag) {
        return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
    }

    @SuppressWarnings("unchecked")
    private static <T> Tag encode(DataComponentType<T> type, Object value) {
        return type.codec().encodeStart(NbtOps.INSTANCE, (T) value).getOrThrow();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static DataResult<ItemStack> read(CompoundTag tag) {
        ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
        Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item: " + tag.getString("id"));
        // Any stored count is accepted here, zero or negative included, whereas Minecraft's codec
        // only allows counts from 1 to 99.
        ItemStack stack = new ItemStack(item, tag.contains("count") ? tag.getInt("count") : 1);
        CompoundTag components = tag.getCompound("components");
        for (String key : components.getAllKeys()) {
            boolean removed = key.startsWith("!");
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(removed ? key.substring(1) : key));
            if (type == null || type.codec() == null) continue;
            if (removed) stack.remove(type);
            else type.codec().parse(NbtOps.INSTANCE, components.get(key)).result().ifPresent(v -> stack.set(type, v));
        }
        return DataResult.success(stack);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void writeTo(RegistryFriendlyByteBuf buf, ItemStack stack) {
        if (stack.isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // This stub writes the item and each component type as resource locations, with one flag
        // per entry. Minecraft sends registry ids and separate counts of added and removed
        // components, so the bytes differ.
        buf.writeVarInt(stack.count);
        buf.writeResourceLocation(BuiltInRegistries.ITEM.getKey(stack.item));
        Map<DataComponentType<?>, Object> sent = new HashMap<>(stack.patch);
        // A component with neither codec is never sent (the game marks such types transient).
        sent.keySet().removeIf(type -> type.streamCodec() == null && type.codec() == null);
        buf.writeVarInt(sent.size());
        sent.forEach((type, value) -> {
            buf.writeResourceLocation(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type));
            buf.writeBoolean(value != REMOVED);
            if (value == REMOVED) return;
            if (type.streamCodec() != null) ((StreamCodec) type.streamCodec()).encode(buf, value);
            else buf.writeNbt((CompoundTag) wrap(encode(type, value)));
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack readFrom(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(buf.readResourceLocation()), count);
        int size = buf.readVarInt();
        for (int i = 0; i < size; i++) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(buf.readResourceLocation());
            if (!buf.readBoolean()) {
                stack.remove(type);
            } else if (type.streamCodec() != null) {
                stack.set(type, ((StreamCodec) type.streamCodec()).decode(buf));
            } else {
                Tag value = buf.readNbt().get("v");
                Object decoded = RegistryFixedCodec.withRegistries(buf.registryAccess(), () -> type.codec().parse(NbtOps.INSTANCE, value).getOrThrow());
                stack.set(type, decoded);
            }
        }
        return stack;
    }

    private static Tag wrap(Tag value) {
        CompoundTag holder = new CompoundTag();
        holder.put("v", value);
        return holder;
    }

    @Override public String toString() { return getCount() + " " + getItem(); }
}
