// Stand-in for Minecraft's Item: a kind of item with its default data components, and the hooks NeoForge adds to it.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Item implements ItemLike {
    public static final int DEFAULT_MAX_STACK_SIZE = 64;
    private final Map<DataComponentType<?>, Object> components;
    private final Item craftingRemainingItem;

    public Item(Properties properties) {
        Map<DataComponentType<?>, Object> own = new HashMap<>(properties.components);
        // A damageable item stacks to one whatever else was asked (as vanilla's properties enforce).
        if (own.containsKey(DataComponents.MAX_DAMAGE)) own.put(DataComponents.MAX_STACK_SIZE, 1);
        this.components = Map.copyOf(own);
        this.craftingRemainingItem = properties.craftingRemainingItem;
    }

    /** The components every new stack of this item starts with. */
    public Map<DataComponentType<?>, Object> components() { return components; }

    @Override public Item asItem() { return this; }

    /** The item's own registry entry; only a registered item has one. */
    public Holder.Reference<Item> builtInRegistryHolder() {
        if (BuiltInRegistries.ITEM.wrapAsHolder(this) instanceof Holder.Reference<Item> reference) return reference;
        throw new IllegalStateException("Item " + getClass().getName() + " is not registered");
    }

    public boolean isEnabled(net.minecraft.world.flag.FeatureFlagSet enabledFeatures) { return true; }

    public boolean hasCraftingRemainingItem() { return craftingRemainingItem != null; }

    public Item getCraftingRemainingItem() { return craftingRemainingItem; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public String getDescriptionId(ItemStack stack) { return getDescriptionId(); }

    public Component getName(ItemStack stack) { return Component.translatable(getDescriptionId(stack)); }

    // --- use ---

    /** Right-click in the air. Food starts being eaten; equipable items go on; the rest pass. */
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        FoodProperties food = held.get(DataComponents.FOOD);
        if (food != null) {
            if (player.canEat(food.canAlwaysEat())) {
                player.startUsingItem(hand);
                return InteractionResultHolder.consume(held);
            }
            return InteractionResultHolder.fail(held);
        }
        if (this instanceof Equipable equipable) return equipable.swapWithEquipmentSlot(this, level, player, hand);
        return InteractionResultHolder.pass(held);
    }

    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }

    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slotId, boolean isSelected) {}

    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {}

    public boolean isFoil(ItemStack stack) { return stack.isEnchanted(); }

    public boolean overrideStackedOnOther(ItemStack stack, net.minecraft.world.inventory.Slot slot, net.minecraft.world.inventory.ClickAction action, Player player) {
        return false;
    }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, net.minecraft.world.inventory.Slot slot,
                                            net.minecraft.world.inventory.ClickAction action, Player player, net.minecraft.world.entity.SlotAccess access) {
        return false;
    }

    /**
     * The block the player looks at within reach, as the game traces it for item use. Protected in
     * the game; public here because the mod's META-INF/accesstransformer.cfg makes it so.
     */
    public static BlockHitResult getPlayerPOVHitResult(Level level, Player player, ClipContext.Fluid fluidMode) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getViewVector(1.0F).scale(player.blockInteractionRange()));
        return level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, fluidMode, player));
    }

    // --- enchanting and repair ---

    public boolean isEnchantable(ItemStack stack) { return stack.getMaxStackSize() == 1 && stack.has(DataComponents.MAX_DAMAGE); }

    public int getEnchantmentValue() { return 0; }

    /** NeoForge: whether the enchantment may go on the stack (anvil, commands); by default, the enchantment's supported items. */
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.is(Items.ENCHANTED_BOOK) || enchantment.value().isSupportedItem(stack);
    }

    /** NeoForge: whether a book may be combined onto the stack at all. */
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) { return true; }

    /** NeoForge: the level of one enchantment on a stack. */
    public int getEnchantmentLevel(ItemStack stack, Holder<Enchantment> enchantment) {
        return stack.getTagEnchantments().getLevel(enchantment);
    }

    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) { return false; }

    // --- durability (NeoForge reads these through the item) ---

    public boolean isDamageable(ItemStack stack) { return stack.has(DataComponents.MAX_DAMAGE) && stack.has(DataComponents.DAMAGE); }

    public int getMaxDamage(ItemStack stack) { return stack.getOrDefault(DataComponents.MAX_DAMAGE, 0); }

    public int getDamage(ItemStack stack) {
        return Math.max(0, Math.min(stack.getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage(stack)));
    }

    public void setDamage(ItemStack stack, int damage) {
        stack.set(DataComponents.DAMAGE, Math.max(0, Math.min(damage, getMaxDamage(stack))));
    }

    // --- equipment (NeoForge) ---

    /** The slot the stack goes in when equipped, or null to let the entity decide. */
    public EquipmentSlot getEquipmentSlot(ItemStack stack) { return null; }

    /** Whether the stack may be worn in the slot: its equipment slot, else the main hand. */
    public boolean canEquip(ItemStack stack, EquipmentSlot armorType, LivingEntity entity) {
        EquipmentSlot own = stack.getEquipmentSlot();
        if (own == null) {
            Equipable equipable = Equipable.get(stack);
            own = equipable != null ? equipable.getEquipmentSlot() : EquipmentSlot.MAINHAND;
        }
        return own == armorType;
    }

    public boolean canElytraFly(ItemStack stack, LivingEntity entity) { return false; }

    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) { return false; }

    /** NeoForge: the modifiers a stack gives when it has no attribute modifiers component. */
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) { return getDefaultAttributeModifiers(); }

    @Deprecated
    public ItemAttributeModifiers getDefaultAttributeModifiers() { return ItemAttributeModifiers.EMPTY; }

    @Override public String toString() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        return id == null ? getClass().getSimpleName() : id.toString();
    }

    /** What a tooltip may read besides the stack: the registries, the tick rate and map data. */
    public interface TooltipContext {
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>(Map.of(
                DataComponents.MAX_STACK_SIZE, DEFAULT_MAX_STACK_SIZE,
                DataComponents.RARITY, Rarity.COMMON,
                DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY,
                DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY));
        private Item craftingRemainingItem;

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }

        public Properties stacksTo(int maxStackSize) { return component(DataComponents.MAX_STACK_SIZE, maxStackSize); }

        public Properties durability(int maxDamage) {
            component(DataComponents.MAX_DAMAGE, maxDamage);
            component(DataComponents.MAX_STACK_SIZE, 1);
            return component(DataComponents.DAMAGE, 0);
        }

        public Properties rarity(Rarity rarity) { return component(DataComponents.RARITY, rarity); }

        public Properties food(FoodProperties food) { return component(DataComponents.FOOD, food); }

        public Properties jukeboxPlayable(ResourceKey<JukeboxSong> song) {
            return component(DataComponents.JUKEBOX_PLAYABLE, new JukeboxPlayable(new EitherHolder<>(song), true));
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainingItem = item;
            return this;
        }

        public Properties fireResistant() { return this; }
    }
}
