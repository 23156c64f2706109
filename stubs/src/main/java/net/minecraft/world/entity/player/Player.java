// Stand-in for Minecraft's Player: a living entity with an inventory, open menus, hunger, abilities, experience and a game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected GameType gameMode = GameType.SURVIVAL;
    private int modelCustomisation = 0x7F;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, yRot, 0.0F);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.1D);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        this.inventoryMenu = new InventoryMenu(inventory, this);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override public Component getName() { return Component.literal(gameProfile.getName()); }

    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public void onUpdateAbilities() {}

    // ---- game mode ----

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }
    @Override public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean mayBuild() { return abilities.mayBuild; }
    public GameType gameMode() { return gameMode; }

    /** Switches the game mode and the abilities that come with it. False if it was already that mode. */
    public boolean setGameMode(GameType mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        mode.updatePlayerAbilities(abilities);
        onUpdateAbilities();
        return true;
    }

    // ---- equipment lives in the inventory ----

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
            case BODY -> ItemStack.EMPTY;
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        ItemStack old = getItemBySlot(slot);
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
            case BODY -> { return; }
        }
        onEquipItem(slot, old, stack);
    }

    public boolean addItem(ItemStack stack) { return inventory.add(stack); }

    /** The inventory's contents drop on death unless keepInventory is on. */
    @Override
    protected void dropEquipment() {
        if (!level().getGameRules().getBoolean(GameRules.RULE_KEEPINVENTORY)) inventory.dropAll();
    }

    // ---- dropping items ----

    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) { return drop(stack, false, includeThrowerName); }

    /** Throws the stack from the player's eyes (or scatters it around them); the item entity joins the level, or the death drops while dying. */
    public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.isEmpty()) return null;
        if (level().isClientSide()) {
            swing(net.minecraft.world.InteractionHand.MAIN_HAND);
            return null;
        }
        ItemEntity entity = new ItemEntity(level(), getX(), getEyeY() - 0.3D, getZ(), stack);
        entity.setPickUpDelay(40);
        if (includeThrowerName) entity.setThrower(this);
        if (dropAround) {
            float speed = getRandom().nextFloat() * 0.5F;
            float angle = getRandom().nextFloat() * ((float) Math.PI * 2.0F);
            entity.setDeltaMovement(-Math.sin(angle) * speed, 0.2D, Math.cos(angle) * speed);
        } else {
            entity.setDeltaMovement(getLookAngle().scale(0.3D));
        }
        if (captureDrops() != null) captureDrops().add(entity);
        else level().addFreshEntity(entity);
        return entity;
    }

    // ---- menus and messages ----

    /** NeoForge: opens a menu whose client side is built from extra data the writer puts in a buffer. */
    public OptionalInt openMenu(MenuProvider provider, java.util.function.Consumer<net.minecraft.network.RegistryFriendlyByteBuf> extraDataWriter) { return OptionalInt.empty(); }

    public void closeContainer() { doCloseContainer(); }

    /** Closes the open menu (its removed() hook runs) and goes back to the inventory menu. */
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** A sound only this player hears; ServerPlayer records it. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    @Override public SoundSource getSoundSource() { return SoundSource.PLAYERS; }

    // ---- food ----

    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }

    public void causeFoodExhaustion(float exhaustion) {
        if (!abilities.invulnerable && !level().isClientSide()) foodData.addExhaustion(exhaustion);
    }

    @Override
    public ItemStack eat(Level level, ItemStack stack, FoodProperties food) {
        foodData.eat(food);
        return super.eat(level, stack, food);
    }

    public double blockInteractionRange() { return getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE); }

    // ---- experience ----

    /** Points needed to go from the current level to the next. */
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        if (experienceLevel >= 15) return 37 + (experienceLevel - 15) * 5;
        return 7 + experienceLevel * 2;
    }

    public void giveExperiencePoints(int points) {
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0F) {
            float lost = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0F + lost / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0F;
            }
        }
        while (experienceProgress >= 1.0F) {
            experienceProgress = (experienceProgress - 1.0F) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }

    public void giveExperienceLevels(int levels) {
        experienceLevel += levels;
        if (experienceLevel < 0) {
            experienceLevel = 0;
            experienceProgress = 0.0F;
            totalExperience = 0;
        }
    }

    // ---- misc state ----

    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }

    public boolean isModelPartShown(PlayerModelPart part) { return (modelCustomisation & part.getMask()) == part.getMask(); }

    public void startFallFlying() { fallFlying = true; }
    public void stopFallFlying() { fallFlying = false; }

    /** Starts gliding when airborne, not already gliding, and wearing a chest item that can fly. */
    public boolean tryToStartFallFlying() {
        if (!onGround() && !isFallFlying() && !isInWater() && getItemBySlot(EquipmentSlot.CHEST).canElytraFly(this)) {
            startFallFlying();
            return true;
        }
        return false;
    }

    /** The player pose from its state, as vanilla picks it each tick. */
    protected void updatePlayerPose() {
        Pose pose;
        if (isFallFlying()) pose = Pose.FALL_FLYING;
        else if (isSwimming() && isInWater()) pose = Pose.SWIMMING;
        else if (isShiftKeyDown() && !abilities.flying) pose = Pose.CROUCHING;
        else pose = Pose.STANDING;
        setPose(isSpectator() ? Pose.STANDING : pose);
    }

    @Override
    public void take(Entity entity, int amount) {}

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.world.damagesource.DamageTypes.FELL_OUT_OF_WORLD)) return false;
        return super.hurt(source, amount);
    }

    /** One tick: PlayerTickEvent.Pre, the living tick, hunger and inventory ticks on the server, then PlayerTickEvent.Post. */
    @Override
    public void tick() {
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
        super.tick();
        if (!level().isClientSide()) travel();
        if (getHealth() > 0.0F && !isSpectator()) touchNearbyEntities();
        if (!level().isClientSide()) {
            if (containerMenu != null && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
            foodData.tick(this);
        }
        inventory.tick();
        updatePlayerPose();
        NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
    }

    /**
     * Vanilla's travel in air or on the ground, which the game runs on the player's own client and
     * reports to the server: here the server's player moves, and the client takes its position.
     * The move, then gravity (none in creative flight) and drag: 0.98 down, 0.91 sideways in the
     * air, 0.6 × 0.91 on the ground.
     */
    private void travel() {
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        move(MoverType.SELF, getDeltaMovement());
        Vec3 motion = getDeltaMovement();
        double gravity = isNoGravity() || abilities.flying ? 0.0D : 0.08D;
        setDeltaMovement(motion.x * friction, (motion.y - gravity) * 0.98F, motion.z * friction);
    }

    /** Vanilla's aiStep: touches every entity within reach, but only one experience orb (at random) a tick. */
    private void touchNearbyEntities() {
        List<Entity> orbs = new ArrayList<>();
        for (Entity entity : level().getEntitiesOfClass(Entity.class, getBoundingBox().inflate(1.0, 0.5, 1.0), e -> e != this)) {
            if (entity.getType() == EntityType.EXPERIENCE_ORB) orbs.add(entity);
            else if (!entity.isRemoved()) entity.playerTouch(this);
        }
        if (!orbs.isEmpty()) orbs.get(random.nextInt(orbs.size())).playerTouch(this);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Inventory", inventory.save(new net.minecraft.nbt.ListTag()));
        tag.putInt("SelectedItemSlot", inventory.selected);
        tag.putInt("XpLevel", experienceLevel);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("Health", getHealth());
        tag.putInt("playerGameType", gameMode.getId());
        foodData.addAdditionalSaveData(tag);
        abilities.addSaveData(tag);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.getList("Inventory", 10));
        inventory.selected = tag.getInt("SelectedItemSlot");
        experienceLevel = tag.getInt("XpLevel");
        experienceProgress = tag.getFloat("XpP");
        totalExperience = tag.getInt("XpTotal");
        if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
        gameMode = GameType.byId(tag.getInt("playerGameType"));
        foodData.readAdditionalSaveData(tag);
        abilities.loadSaveData(tag);
    }
}
