// Stand-in for Minecraft's LivingEntity: an entity with health, equipment, attributes and item use. Posts the NeoForge living events the game posts.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.tags.BlockTags;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;

public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes = new AttributeMap();
    private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
    private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
    private ItemStack bodyArmorItem = ItemStack.EMPTY;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    protected boolean dead;
    public int hurtTime, deathTime, swingTime;
    public float yBodyRot, yBodyRotO, yHeadRot;
    public boolean swinging;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedItemHand = InteractionHand.MAIN_HAND;
    /** Drops collected while dying (NeoForge's captured drops). */
    private Collection<ItemEntity> capturedDrops;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.health = getMaxHealth();
    }

    // ---- equipment ----

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot.getType()) {
            case HAND -> handItems.get(slot.getIndex());
            case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
            case ANIMAL_ARMOR -> bodyArmorItem;
        };
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot.getType()) {
            case HAND -> handItems.set(slot.getIndex(), stack);
            case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
            case ANIMAL_ARMOR -> bodyArmorItem = stack;
        }
        onEquipItem(slot, old, stack);
    }

    /** Called when a slot's stack changes; plays the item's equip sound, as vanilla does for armour. */
    public void onEquipItem(EquipmentSlot slot, ItemStack oldItem, ItemStack newItem) {
        if (level().isClientSide() || ItemStack.isSameItemSameComponents(oldItem, newItem) || newItem.isEmpty()) return;
        if (slot.isArmor() && newItem.getEquipmentSlot() == slot) {
            net.minecraft.world.item.Equipable equipable = net.minecraft.world.item.Equipable.get(newItem);
            if (equipable != null) playSound(equipable.getEquipSound().value(), 1.0F, 1.0F);
        }
    }

    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(slotFor(hand)); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(slotFor(hand), stack); }

    protected static EquipmentSlot slotFor(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND; }

    /**
     * What vanilla does each tick: finds the slots whose stack changed since the last look, swaps
     * the old stack's attribute modifiers for the new one's, and posts LivingEquipmentChangeEvent.
     */
    public void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            if (ItemStack.matches(last, now)) continue;
            if (!last.isEmpty()) last.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) instance.removeModifier(modifier.id());
            });
            if (!now.isEmpty()) now.forEachModifier(slot, (attribute, modifier) -> {
                AttributeInstance instance = getAttribute(attribute);
                if (instance != null) {
                    instance.removeModifier(modifier.id());
                    instance.addTransientModifier(modifier);
                }
            });
            lastEquipment.put(slot, now.copy());
            NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
        }
    }

    // ---- attributes ----

    public AttributeMap getAttributes() { return attributes; }
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public boolean isBaby() { return false; }

    // ---- health, damage and death ----

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public void heal(float amount) {
        if (health > 0.0F) setHealth(health + amount);
    }

    /** Damage with no armour maths: LivingDamageEvent.Pre may change the amount; at zero health the entity dies. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || isRemoved() || isDeadOrDying() || level().isClientSide()) return false;
        LivingDamageEvent.Pre pre = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, amount));
        float damage = Math.max(0.0F, pre.getNewDamage());
        hurtTime = 10;
        setHealth(health - damage);
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this));
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** LivingDeathEvent may cancel the death (the entity then stays at its health); otherwise it drops its loot. */
    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) return;
        dead = true;
        if (!level().isClientSide()) dropAllDeathLoot(source);
    }

    /** Collects the death drops, posts LivingDropsEvent, and spawns them unless the event is cancelled. */
    protected void dropAllDeathLoot(DamageSource source) {
        capturedDrops = new ArrayList<>();
        dropEquipment();
        Collection<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled()) {
            drops.forEach(level()::addFreshEntity);
        }
    }

    protected void dropEquipment() {}

    /** NeoForge: while dying, spawned drops are collected here instead of entering the level. */
    public Collection<ItemEntity> captureDrops() { return capturedDrops; }

    /** Fall damage after LivingFallEvent: (distance - safe fall distance) times the multiplier. */
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (event.isCanceled()) return false;
        int damage = (int) Math.ceil((event.getDistance() - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * event.getDamageMultiplier() * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0) return false;
        hurt(source, damage);
        return true;
    }

    // ---- effects ----

    // ---- item use ----

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }

    /** How long the stack takes to use: a food's eating time, else vanilla's "until released" 72000. */
    protected int useDuration(ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        return food != null ? food.eatDurationTicks() : 72000;
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        LivingEntityUseItemEvent.Start start = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(this, stack, useDuration(stack)));
        if (start.isCanceled()) return;
        useItem = stack;
        useItemRemaining = start.getDuration();
        usedItemHand = hand;
    }

    /** One tick of use: posts LivingEntityUseItemEvent.Tick and finishes the use when the time is up. */
    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        if (useItem != getItemInHand(usedItemHand)) {
            stopUsingItem();
            return;
        }
        LivingEntityUseItemEvent.Tick tick = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Tick(this, useItem, useItemRemaining));
        if (tick.isCanceled()) {
            stopUsingItem();
            return;
        }
        useItemRemaining = tick.getDuration();
        if (--useItemRemaining <= 0) completeUsingItem();
    }

    /** Finishes the use: food is eaten (one item used up), then LivingEntityUseItemEvent.Finish may replace the result. */
    protected void completeUsingItem() {
        if (!isUsingItem()) return;
        ItemStack used = useItem.copy();
        ItemStack result = finishUsing(useItem);
        LivingEntityUseItemEvent.Finish finish = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, useItemRemaining, result));
        ItemStack finalResult = finish.getResultStack();
        if (finalResult != getItemInHand(usedItemHand)) setItemInHand(usedItemHand, finalResult);
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** The item's own end of use. Plain version: food is eaten by this entity. */
    protected ItemStack finishUsing(ItemStack stack) {
        FoodProperties food = stack.get(DataComponents.FOOD);
        if (food != null) return eat(level(), stack, food);
        return stack;
    }

    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        stack.shrink(1);
        return stack;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    // ---- movement state ----

    public boolean isFallFlying() { return fallFlying; }
    private int fallFlyingTicks;

    /** On a climbable block (ladder, vine...) at the feet. */
    public boolean onClimbable() {
        return !isSpectator() && level().getBlockState(blockPosition()).is(BlockTags.CLIMBABLE);
    }

    public void swing(InteractionHand hand) { swing(hand, false); }

    public void swing(InteractionHand hand, boolean updateSelf) {
        swinging = true;
        swingTime = 0;
    }

    /** An item entity (or arrow, orb) was picked up by this entity; vanilla tells nearby clients. */
    public void take(Entity entity, int amount) {}

    // ---- ticking ----

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        if (!level().isClientSide()) detectEquipmentUpdates();
        updateUsingItem();
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) {
            swingTime = 0;
            swinging = false;
        }
        // Vanilla's updateFallFlying: gliding goes on while the chest item can fly, and that item is ticked for its wear.
        if (fallFlying && !level().isClientSide()) {
            ItemStack chest = getItemBySlot(EquipmentSlot.CHEST);
            fallFlying = !onGround() && chest.canElytraFly(this) && chest.elytraFlightTick(this, fallFlyingTicks);
        }
        fallFlyingTicks = fallFlying ? fallFlyingTicks + 1 : 0;
        if (isDeadOrDying()) deathTime++;
    }

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
}
