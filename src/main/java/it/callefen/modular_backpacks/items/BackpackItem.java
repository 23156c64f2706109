package it.callefen.modular_backpacks.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.mojang.datafixers.util.Pair;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.EchoPouchCapability;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.client.models.BackpackArmorModel;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModItemTags;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterials;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.event.AnvilUpdateEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEquipmentChangeEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.IItemHandlerModifiable;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chest-slot armor item that is also the event subscriber for backpack behaviour. In every stack's
 * item handler, slots 0 to 3 hold modules and slots 4 to 4 + baseBackpackSlots - 1 are base
 * storage. Packed items live outside the handler, in the "PackedItems" list tag.
 */
@Mod.EventBusSubscriber(modid = "modular_backpacks")
public class BackpackItem extends ArmorItem {
    /**
     * Texture for each backpack colour, one file per colour under textures/item/backpacks.
     */
    public static final ResourceLocation BASE_TEXTURE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_brown.png");
    public static final ResourceLocation BASE_TEXTURE_BLACK = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_black.png");
    public static final ResourceLocation BASE_TEXTURE_BLUE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_blue.png");
    public static final ResourceLocation BASE_TEXTURE_GRAY = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_gray.png");
    public static final ResourceLocation BASE_TEXTURE_GREEN = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_green.png");
    public static final ResourceLocation BASE_TEXTURE_LIGHTBLUE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_lightblue.png");
    public static final ResourceLocation BASE_TEXTURE_LIGHTGRAY = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_lightgray.png");
    public static final ResourceLocation BASE_TEXTURE_LIME = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_lime.png");
    public static final ResourceLocation BASE_TEXTURE_MAGENTA = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_magenta.png");
    public static final ResourceLocation BASE_TEXTURE_ORANGE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_orange.png");
    public static final ResourceLocation BASE_TEXTURE_PINK = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_pink.png");
    public static final ResourceLocation BASE_TEXTURE_PURPLE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_purple.png");
    public static final ResourceLocation BASE_TEXTURE_RED = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_red.png");
    public static final ResourceLocation BASE_TEXTURE_TEAL = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_teal.png");
    public static final ResourceLocation BASE_TEXTURE_WHITE = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_white.png");
    public static final ResourceLocation BASE_TEXTURE_YELLOW = ResourceLocation.fromNamespaceAndPath("modular_backpacks",
            "textures/item/backpacks/backpack_yellow.png");

    /**
     * Fixed UUIDs let refreshPlayerAttributes and onLivingEquipmentChange remove exactly the
     * modifiers that an earlier getAttributeModifiers call added, before adding them again.
     */
    private static final UUID BASE_ARMOR_UUID = UUID.fromString("607af372-e065-4f4e-9d8c-8f9f635c0c9d");
    private static final UUID BUCKLER_ARMOR_UUID = UUID.fromString("03254974-9549-4f7d-a6f3-138072120e2e");
    private static final UUID TOUGHNESS_MODIFIER_UUID = UUID.fromString("95886616-5636-47b1-948f-8f8303f90119");
    private static final UUID KNOCKBACK_RESISTANCE_MODIFIER_UUID = UUID
            .fromString("b48cf56f-cdec-4b0d-a675-a55ef27977ae");
    /**
     * Keys in the player's persistent data that carry a Linking backpack from death to respawn.
     * onPlayerClone moves them to the new player and clearLinkingRestoreData removes them.
     */
    private static final String LINKING_BACKPACK_TAG = "modular_backpacks_linking_backpack";
    private static final String LINKING_BACKPACK_LOCATION_TAG = "modular_backpacks_linking_backpack_location";
    private static final String LINKING_BACKPACK_CURIOS_SLOT_TAG = "modular_backpacks_linking_backpack_curios_slot";
    /**
     * Set on the backpack once its base slots have been moved into PackedItems. It is removed
     * again whenever the backpack loses Packing.
     */
    private static final String PACKING_MIGRATED_TAG = "PackingMigrated";

    /**
     * Takes the leather material and chestplate type from ArmorItem. Armor values come from
     * getAttributeModifiers below, not from the material.
     */
    public BackpackItem(Item.Properties properties) {
        super(ArmorMaterials.LEATHER, ArmorItem.Type.CHESTPLATE, properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.modular_backpacks.backpack.1").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.modular_backpacks.backpack.2").m_130940_(ChatFormatting.DARK_GRAY));
        super.m_7373_(stack, level, tooltip, flag);
    }

    /**
     * The four fixed enchantments are always allowed. Each mod enchantment is allowed only while
     * its config flag is on. Because && binds tighter than ||, each flag gates only its own
     * enchantment.
     */
    private static boolean isAllowedBackpackEnchant(Enchantment enchantment) {
        return enchantment == Enchantments.f_44965_
                || enchantment == Enchantments.f_44966_
                || enchantment == Enchantments.f_44968_
                || enchantment == Enchantments.f_44969_
                || (Boolean) ModConfig.COMMON.enableLinkingEnchant.get()
                        && enchantment == EnchantmentRegistry.LINKING.get()
                || (Boolean) ModConfig.COMMON.enableBackProtectionEnchant.get()
                        && enchantment == EnchantmentRegistry.BACK_PROTECTION.get()
                || (Boolean) ModConfig.COMMON.enablePackingEnchant.get()
                        && enchantment == EnchantmentRegistry.PACKING.get()
                || (Boolean) ModConfig.COMMON.enableRationingEnchant.get()
                        && enchantment == EnchantmentRegistry.RATIONING.get();
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return isAllowedBackpackEnchant(enchantment);
    }

    /**
     * A book passes if any one of its enchantments is allowed, even if others on it are not. The
     * anvil handler later copies only the allowed ones.
     */
    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        if (!book.m_150930_(Items.f_42690_)) {
            return false;
        }

        for (var entry : EnchantmentHelper.m_44831_(book).entrySet()) {
            if (isAllowedBackpackEnchant(entry.getKey())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean m_8120_(ItemStack stack) {
        return true;
    }

    /**
     * Anvil merge of a book into a backpack. It takes only allowed, mutually compatible
     * enchantments and keeps the higher level; two equal levels never combine into a higher one.
     */
    @SubscribeEvent
    public static void onBackpackAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        if (!(left.m_41720_() instanceof BackpackItem)) {
            return;
        }
        // Any other right-hand item leaves the anvil to its default handling.
        if (!right.m_150930_(Items.f_42690_)) {
            return;
        }

        Map<Enchantment, Integer> resultEnchants = new HashMap<>(EnchantmentHelper.m_44831_(left));
        boolean changed = false;
        int cost = 0;

        for (var entry : EnchantmentHelper.m_44831_(right).entrySet()) {
            Enchantment enchantment = entry.getKey();
            int bookLevel = entry.getValue();

            if (!isAllowedBackpackEnchant(enchantment)) {
                continue;
            }

            // Compatibility is checked against resultEnchants as it grows. When a book holds two
            // enchantments that exclude each other, whichever comes first in the book's map is
            // kept and the other is skipped. The enchantment itself is skipped in the check so
            // that upgrading an existing one is not refused.
            boolean compatible = true;
            for (Enchantment existing : resultEnchants.keySet()) {
                if (existing == enchantment) {
                    continue;
                }
                // Both directions are checked, so either side can refuse the pairing.
                if (!(existing.m_44695_(enchantment) && enchantment.m_44695_(existing))) {
                    compatible = false;
                    break;
                }
            }

            if (!compatible) {
                continue;
            }

            int currentLevel = resultEnchants.getOrDefault(enchantment, 0);
            int newLevel = Math.max(currentLevel, bookLevel);
            // A book level that is not higher than the current one adds nothing and costs nothing.
            if (newLevel <= currentLevel) {
                continue;
            }

            resultEnchants.put(enchantment, newLevel);
            changed = true;
            // Cost is twice each new level, summed. For example, a book adding level 2 of one
            // enchantment and level 1 of another costs 4 + 2 = 6.
            cost += Math.max(1, newLevel * 2);
        }

        // Without an output, the event falls back to the anvil's default result.
        if (!changed) {
            return;
        }

        ItemStack output = left.m_41777_();
        EnchantmentHelper.m_44865_(resultEnchants, output);
        event.setOutput(output);
        event.setCost(Math.max(1, cost));
        // Exactly one book is consumed per merge.
        event.setMaterialCost(1);
    }

    /**
     * Refuses the chest slot while a backpack is already worn in a Curios slot, so a player never
     * wears two at once.
     */
    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, Entity entity) {
        if (slot == EquipmentSlot.CHEST && entity instanceof Player player) {
            EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
            if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
                return false;
            }
        }
        return super.canEquip(stack, slot, entity);
    }

    @Override
    public int m_6473_() {
        return 15;
    }

    /**
     * With the config flag off, an existing Linking enchantment on a stack has no effect.
     */
    private static boolean hasLinking(ItemStack stack) {
        if (!(Boolean) ModConfig.COMMON.enableLinkingEnchant.get()) {
            return false;
        }
        return !stack.m_41619_()
                && EnchantmentHelper.m_44843_(EnchantmentRegistry.LINKING.get(), stack) > 0;
    }

    /**
     * Same config gating as hasLinking, for Packing.
     */
    public static boolean hasPacking(ItemStack stack) {
        if (!(Boolean) ModConfig.COMMON.enablePackingEnchant.get()) {
            return false;
        }
        return !stack.m_41619_()
                && EnchantmentHelper.m_44843_(EnchantmentRegistry.PACKING.get(), stack) > 0;
    }

    /**
     * Opens the worn backpack's menu without losing the stack on the cursor. A copy is taken
     * before the current menu's carried stack is replaced, and each menu built by the provider
     * gets its own fresh copy.
     */
    public static void openEquippedBackpack(ServerPlayer player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.m_41720_() instanceof BackpackItem)) {
            return;
        }

        ItemStack carried = player.f_36096_.m_142621_().m_41777_();
        player.f_36096_.m_142503_(ItemStack.f_41583_);

        player.m_5893_(new SimpleMenuProvider((windowId, inv, p) -> {
            BackpackMenu menu = new BackpackMenu(windowId, inv);
            if (!carried.m_41619_()) {
                menu.m_142503_(carried.m_41777_());
            }
            return menu;
        }, backpack.m_41786_()));
    }

    /**
     * Only module slots 0 to 3 are scanned. The returned stacks are the ones the handler gives
     * back, not copies.
     */
    public static List<ItemStack> getDamagedMendingModules(Player player) {
        List<ItemStack> result = new ArrayList<>();
        ItemStack backpack = EquippedBackpackHelper.getStack(player);

        if (!(backpack.m_41720_() instanceof BackpackItem)) {
            return result;
        }

        backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                if (!module.m_41619_()
                        && module.m_41768_()
                        && EnchantmentHelper.m_44843_(Enchantments.f_44962_, module) > 0) {
                    result.add(module);
                }
            }
        });

        return result;
    }

    /**
     * Replaces the first module slot whose stack matches oldStack under ItemStack.m_150942_, then
     * resyncs the worn backpack. It returns false if the handler cannot be written to or nothing
     * matches.
     */
    public static boolean replaceMatchingMendingModule(Player player, ItemStack oldStack, ItemStack newStack) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.m_41720_() instanceof BackpackItem)) {
            return false;
        }

        return backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).map(handler -> {
            if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                return false;
            }

            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                if (!ItemStack.m_150942_(module, oldStack)) {
                    continue;
                }

                modifiable.setStackInSlot(i, newStack);
                refreshEquippedBackpack(player);
                return true;
            }

            return false;
        }).orElse(false);
    }

    /**
     * Backstop for the Linking death flow. If the saved backpack still shows up among the drops,
     * one matching drop is removed. The break means a second identical backpack in the drops is
     * still dropped.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        // When this game rule is on, nothing is saved or removed. The restore handlers then find
        // no saved tag and do nothing.
        if (player.m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) {
            return;
        }

        if (!player.getPersistentData().m_128441_(LINKING_BACKPACK_TAG)) {
            return;
        }

        ItemStack saved = ItemStack.m_41712_(player.getPersistentData().m_128469_(LINKING_BACKPACK_TAG));
        if (saved.m_41619_()) {
            return;
        }

        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            ItemStack dropped = drop.m_32055_();
            if (ItemStack.m_150942_(dropped, saved)) {
                it.remove();
                break;
            }
        }
    }

    /**
     * Runs before the drops are built. It saves a Linking backpack, with its slot kind and, for
     * Curios, its slot index, into persistent data, then takes it off the player so it is not
     * dropped.
     */
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (player.m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) {
            return;
        }

        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedBackpack = equipped.stack();
        if (!(equippedBackpack.m_41720_() instanceof BackpackItem)) {
            return;
        }

        if (!hasLinking(equippedBackpack)) {
            return;
        }

        CompoundTag savedTag = new CompoundTag();
        equippedBackpack.m_41739_(savedTag);
        player.getPersistentData().m_128365_(LINKING_BACKPACK_TAG, savedTag);
        player.getPersistentData().m_128359_(
                LINKING_BACKPACK_LOCATION_TAG,
                equipped.location().name());

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            player.getPersistentData().m_128473_(LINKING_BACKPACK_CURIOS_SLOT_TAG);
            player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        } else if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            // A negative index means the Curios slot could not be found. The slot tag is dropped
            // so that respawn does not aim at a stale slot.
            int slotIndex = CuriosCommonCompat.findEquippedBackpackSlot(player, equippedBackpack);
            if (slotIndex >= 0) {
                player.getPersistentData().m_128405_(
                        LINKING_BACKPACK_CURIOS_SLOT_TAG,
                        slotIndex);
            } else {
                player.getPersistentData().m_128473_(LINKING_BACKPACK_CURIOS_SLOT_TAG);
            }
            tryClearCuriosBack(player);
        }
    }

    /**
     * Copies the Linking data onto the player object created after death. Clones that are not
     * caused by death are ignored.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player newPlayer = event.getEntity();
        Player oldPlayer = event.getOriginal();

        if (newPlayer.m_9236_().f_46443_) {
            return;
        }

        if (!event.isWasDeath()) {
            return;
        }

        if (!oldPlayer.getPersistentData().m_128441_(LINKING_BACKPACK_TAG)) {
            return;
        }

        CompoundTag savedTag = oldPlayer.getPersistentData().m_128469_(LINKING_BACKPACK_TAG).m_6426_();
        String location = oldPlayer.getPersistentData().m_128461_(LINKING_BACKPACK_LOCATION_TAG);

        newPlayer.getPersistentData().m_128365_(LINKING_BACKPACK_TAG, savedTag);
        newPlayer.getPersistentData().m_128359_(LINKING_BACKPACK_LOCATION_TAG, location);
        if (oldPlayer.getPersistentData().m_128441_(LINKING_BACKPACK_CURIOS_SLOT_TAG)) {
            newPlayer.getPersistentData().m_128405_(
                    LINKING_BACKPACK_CURIOS_SLOT_TAG,
                    oldPlayer.getPersistentData().m_128451_(LINKING_BACKPACK_CURIOS_SLOT_TAG));
        }

        // Removed from the old player so the same backpack cannot be restored twice.
        oldPlayer.getPersistentData().m_128473_(LINKING_BACKPACK_TAG);
        oldPlayer.getPersistentData().m_128473_(LINKING_BACKPACK_LOCATION_TAG);
        oldPlayer.getPersistentData().m_128473_(LINKING_BACKPACK_CURIOS_SLOT_TAG);
    }

    /**
     * Puts the saved backpack back where it was worn. If that fails, it goes into the inventory,
     * and if the inventory is full it is dropped at the player. The saved data is cleared on every
     * path once a saved tag exists, so the restore happens once.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().f_46443_) {
            return;
        }

        if (!player.getPersistentData().m_128441_(LINKING_BACKPACK_TAG)) {
            return;
        }

        ItemStack saved = ItemStack.m_41712_(player.getPersistentData().m_128469_(LINKING_BACKPACK_TAG));
        // A saved tag that reads back as an empty stack is discarded rather than restored.
        if (saved.m_41619_()) {
            clearLinkingRestoreData(player);
            return;
        }

        String locationName = player.getPersistentData().m_128461_(LINKING_BACKPACK_LOCATION_TAG);
        EquippedBackpackHelper.BackpackLocation location;
        // A missing or unrecognised location name falls back to CHEST.
        try {
            location = EquippedBackpackHelper.BackpackLocation.valueOf(locationName);
        } catch (Exception ignored) {
            location = EquippedBackpackHelper.BackpackLocation.CHEST;
        }

        boolean restored = false;
        if (location == EquippedBackpackHelper.BackpackLocation.CHEST) {
            ItemStack currentChest = player.m_6844_(EquipmentSlot.CHEST);
            // The chest is only filled if it is free on respawn. Otherwise the fallback below
            // applies, so an item already in the chest slot is never overwritten.
            if (currentChest.m_41619_()) {
                player.m_8061_(EquipmentSlot.CHEST, saved.m_41777_());
                restored = true;
            }
        } else if (location == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            int slotIndex = player.getPersistentData().m_128441_(LINKING_BACKPACK_CURIOS_SLOT_TAG)
                    ? player.getPersistentData().m_128451_(LINKING_BACKPACK_CURIOS_SLOT_TAG)
                    : -1;
            restored = tryRestoreToCuriosBack(player, saved.m_41777_(), slotIndex);
        }

        if (!restored) {
            ItemStack fallback = saved.m_41777_();
            if (!player.m_150109_().m_36054_(fallback)) {
                player.m_36176_(fallback, false);
            }
        }

        clearLinkingRestoreData(player);
    }

    /**
     * Any failure, including Curios not being loaded or a negative slot index, reports false so
     * that the caller uses the inventory fallback instead.
     */
    private static boolean tryRestoreToCuriosBack(Player player, ItemStack stack, int slotIndex) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("curios")) {
            return false;
        }
        if (stack.m_41619_() || slotIndex < 0) {
            return false;
        }

        // Throwable is caught so that linkage errors from the Curios compat class are logged
        // instead of crashing the respawn.
        try {
            return CuriosCommonCompat.tryRestoreToCuriosBack(player, stack, slotIndex);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }

    private static void clearLinkingRestoreData(Player player) {
        player.getPersistentData().m_128473_(LINKING_BACKPACK_TAG);
        player.getPersistentData().m_128473_(LINKING_BACKPACK_LOCATION_TAG);
        player.getPersistentData().m_128473_(LINKING_BACKPACK_CURIOS_SLOT_TAG);
    }

    /**
     * Used during death handling. A failure here only logs; onLivingDrops still removes a matching
     * drop afterwards.
     */
    private static void tryClearCuriosBack(Player player) {
        if (!net.minecraftforge.fml.ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
            if (equipped.location() != EquippedBackpackHelper.BackpackLocation.CURIOS) {
                return;
            }
            CuriosCommonCompat.clearEquippedBackpack(player, equipped.stack());
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Failed to clear linked Curios backpack before death drops: {}", t.toString());
        }
    }

    /**
     * Server side only. It removes the outgoing chest stack's modifiers before adding the incoming
     * stack's, so modifiers sharing the fixed UUIDs are never added over old ones.
     */
    @SubscribeEvent
    public static void onLivingEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().f_46443_) {
            return;
        }
        if (event.getSlot() != EquipmentSlot.CHEST) {
            return;
        }

        ItemStack oldStack = event.getFrom();
        ItemStack newStack = event.getTo();

        if (!oldStack.m_41619_()) {
            player.m_21204_().m_22161_(oldStack.m_41638_(EquipmentSlot.CHEST));
        }
        if (!newStack.m_41619_()) {
            player.m_21204_().m_22178_(newStack.m_41638_(EquipmentSlot.CHEST));
        }
    }

    /**
     * Matches the module by registry id "create:goggles", so the check needs no Create classes at
     * compile time.
     */
    public static boolean hasCreateGoggles(Player player) {
        ItemStack chest = EquippedBackpackHelper.getStack(player);
        if (!(chest.m_41720_() instanceof BackpackItem)) {
            return false;
        }

        return chest.getCapability(ForgeCapabilities.ITEM_HANDLER).map(handler -> {
            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(module.m_41720_());
                if (id != null && id.m_135827_().equals("create") && id.m_135815_().equals("goggles")) {
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Reflection keeps Create optional. Any failure, such as the class being absent, is logged and
     * the mod carries on without the hook.
     */
    public static void registerCreateGogglesCompat() {
        try {
            Class<?> gogglesItemClass = Class.forName("com.simibubi.create.content.equipment.goggles.GogglesItem");
            java.lang.reflect.Method addPredicate = gogglesItemClass.getMethod("addIsWearingPredicate",
                    java.util.function.Predicate.class);
            addPredicate.invoke(null, (java.util.function.Predicate<Player>) BackpackItem::hasCreateGoggles);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.error("Failed to register Create goggles compat", t);
        }
    }

    /**
     * Returns at most one stack: the first Create backtank module, matched by registry id, that
     * still has air. It returns an empty list for non-players and for backpacks that have no
     * handler.
     */
    public static List<ItemStack> getCreateBacktanks(net.minecraft.world.entity.LivingEntity entity) {
        if (entity instanceof Player player) {
            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (!(backpack.m_41720_() instanceof BackpackItem)) {
                return List.<ItemStack>of();
            }

            return backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).map(handler -> {
                for (int i = 0; i < 4; i++) {
                    ItemStack module = handler.getStackInSlot(i);
                    if (module.m_41619_()) {
                        continue;
                    }

                    ResourceLocation id = ForgeRegistries.ITEMS.getKey(module.m_41720_());
                    if (id != null
                            && id.m_135827_().equals("create")
                            && id.m_135815_().contains("backtank")
                            && createBacktankHasAir(module)) {
                        return List.<ItemStack>of(module);
                    }
                }
                return List.<ItemStack>of();
            }).orElse(List.<ItemStack>of());
        }
        return List.<ItemStack>of();
    }

    /**
     * Any reflection failure counts as no air, so the module is skipped rather than used.
     */
    private static boolean createBacktankHasAir(ItemStack stack) {
        try {
            Class<?> backtankUtil = Class.forName("com.simibubi.create.content.equipment.armor.BacktankUtil");
            java.lang.reflect.Method hasAirRemaining = backtankUtil.getMethod("hasAirRemaining", ItemStack.class);
            Object result = hasAirRemaining.invoke(null, stack);
            return result instanceof Boolean value && value;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void registerCreateBacktankCompat() {
        try {
            Class<?> backtankUtil = Class.forName("com.simibubi.create.content.equipment.armor.BacktankUtil");
            java.lang.reflect.Method addSupplier = backtankUtil.getMethod("addBacktankSupplier",
                    java.util.function.Function.class);
            addSupplier.invoke(
                    null,
                    (java.util.function.Function<net.minecraft.world.entity.LivingEntity, List<ItemStack>>) BackpackItem::getCreateBacktanks);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.error("Failed to register Create backtank compat", t);
        }
    }

    /**
     * Moves every base-slot item into PackedItems and empties the slot. Each entry stores a
     * one-count template and a StoredCount. For example, slots holding 40 and 30 of the same item
     * end up as one entry with StoredCount 70. Capacity is not checked here.
     */
    private static void migrateBaseSlotsIntoPacking(Player player, ItemStack backpack) {
        var cap = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (cap.isEmpty())
            return;

        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable)) {
            return;
        }

        CompoundTag tag = backpack.m_41784_();
        ListTag packed = tag.m_128437_("PackedItems", 10); // 10 is TAG_Compound

        boolean changed = false;
        int baseStart = 4;
        // baseEnd is inclusive. With baseBackpackSlots at 0 the loop does not run.
        int baseEnd = baseStart + (Integer) ModConfig.COMMON.baseBackpackSlots.get() - 1;

        for (int slot = baseStart; slot <= baseEnd; slot++) {
            ItemStack stackInSlot = handler.getStackInSlot(slot);
            if (stackInSlot.m_41619_()) {
                continue;
            }

            ItemStack template = stackInSlot.m_41777_();
            int count = template.m_41613_();
            template.m_41764_(1);

            boolean merged = false;
            for (int i = 0; i < packed.size(); i++) {
                CompoundTag entryTag = packed.m_128728_(i);
                if (!entryTag.m_128425_("Stack", 10)) {
                    continue;
                }
                ItemStack existingTemplate = ItemStack.m_41712_(entryTag.m_128469_("Stack"));
                // Merges into the first entry whose template matches. Otherwise a new entry is
                // appended below.
                if (ItemStack.m_150942_(existingTemplate, template)) {
                    entryTag.m_128405_("StoredCount", entryTag.m_128451_("StoredCount") + count);
                    merged = true;
                    break;
                }
            }

            if (!merged) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.m_128365_("Stack", template.m_41739_(new CompoundTag()));
                entryTag.m_128405_("StoredCount", count);
                packed.add(entryTag);
            }

            modifiable.setStackInSlot(slot, ItemStack.f_41583_);
            changed = true;
        }

        // Flags are set and the backpack resynced only when at least one slot was moved.
        if (changed) {
            tag.m_128365_("PackedItems", packed);
            tag.m_128379_("DirtyFlag", true);
            tag.m_128379_("SyncFlag", true);
            tag.m_128379_(PACKING_MIGRATED_TAG, true);
            refreshEquippedBackpack(player);
        }
    }

    /**
     * Tries to place a picked-up stack into the worn backpack and returns whatever does not fit.
     * Order matters: discs go to jukebox modules; then quivers; then storage modules already
     * holding a matching item; then base slots; then any storage module; then Packing; and echo
     * pouches come last. With Packing, items that land in base slots are moved into PackedItems on
     * a later tick by tickPassiveModules.
     */
    public static ItemStack routePickup(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return stack;
        }

        ItemStack backpack = getWritableEquippedBackpack(player);
        if (!(backpack.m_41720_() instanceof BackpackItem)) {
            return stack;
        }

        var cap = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (cap.isEmpty()) {
            return stack;
        }

        IItemHandler handler = cap.get();
        // Works on a copy so the caller's stack is left as it was. The caller uses the returned
        // remainder.
        ItemStack remaining = stack.m_41777_();

        for (int i = 0; i < 4 && !remaining.m_41619_(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.m_41619_()
                    && JukeboxModuleHelper.isJukeboxModule(module)
                    && JukeboxModuleHelper.isMusicDisc(remaining)) {
                remaining = insertIntoJukeboxModule(player, backpack, i, remaining);
            }
        }

        for (int i = 0; i < 4 && !remaining.m_41619_(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.m_41619_() && module.m_41720_() instanceof QuiverItem) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        for (int i = 0; i < 4 && !remaining.m_41619_(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.m_41619_()
                    && !(module.m_41720_() instanceof EchoPouchItem)
                    && isGenericPickupStorageModule(module)
                    && moduleContainsMatchingItem(backpack, i, remaining)) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        for (int i = 4; i < 4 + (Integer) ModConfig.COMMON.baseBackpackSlots.get() && !remaining.m_41619_(); i++) {
            remaining = handler.insertItem(i, remaining, false);
        }

        for (int i = 0; i < 4 && !remaining.m_41619_(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.m_41619_()
                    && !(module.m_41720_() instanceof EchoPouchItem)
                    && isGenericPickupStorageModule(module)) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        if (hasPacking(backpack) && !remaining.m_41619_()) {
            remaining = insertIntoPackingDirect(backpack, remaining);
        }

        for (int i = 0; i < 4 && !remaining.m_41619_(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.m_41619_() && module.m_41720_() instanceof EchoPouchItem) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        // Commit, resync and the pickup sound happen only when something actually went in. The
        // pitch falls between 0.9 and 1.1.
        int inserted = stack.m_41613_() - remaining.m_41613_();
        if (inserted > 0) {
            commitEquippedBackpack(player, backpack);
            refreshEquippedBackpack(player);
            if (player.f_36096_ instanceof BackpackMenu menu) {
                menu.refreshPackingFromExternalChange();
            }
            player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_184215_,
                    player.m_5720_(),
                    0.8F,
                    0.9F + player.m_217043_().m_188501_() * 0.2F);
        }

        return remaining;
    }

    /**
     * Stores as much of stack as capacity allows in PackedItems and returns the rest. Backpacks,
     * modules and blacklisted items are refused whole.
     */
    public static ItemStack insertIntoPackingDirect(ItemStack backpack, ItemStack stack) {
        if (stack.m_41619_() || !hasPacking(backpack)) {
            return stack;
        }

        if (stack.m_41720_() instanceof BackpackItem
                || stack.m_41720_() instanceof IModuleItem
                || stack.m_204117_(ModItemTags.BACKPACK_BLACKLIST)) {
            return stack;
        }

        CompoundTag tag = backpack.m_41784_();
        ListTag packed = tag.m_128437_("PackedItems", 10);
        ItemStack remaining = stack.m_41777_();

        // Each stored item costs 64 / maxStackSize units of capacity
        int capacity = ModConfig.COMMON.packedBackpackCapacity.get();
        int used = 0;
        // Entries without a Stack compound, with an empty template or with a count of zero or less
        // take up no capacity.
        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.m_128728_(i);
            if (!entryTag.m_128425_("Stack", 10)) {
                continue;
            }
            ItemStack template = ItemStack.m_41712_(entryTag.m_128469_("Stack"));
            int count = entryTag.m_128451_("StoredCount");
            if (template.m_41619_() || count <= 0) {
                continue;
            }
            int maxStack = template.m_41741_();
            // Costs run from 1 unit for 64-stacks, through 4 for 16-stacks, to 64 for unstackable
            // items. Stacks larger than 64 cost 1, because the division rounds to 0.
            int costPerItem = maxStack <= 0 ? 64 : Math.max(1, 64 / maxStack);
            used += count * costPerItem;
        }

        int maxStack = remaining.m_41741_();
        int costPerItem = maxStack <= 0 ? 64 : Math.max(1, 64 / maxStack);
        int free = Math.max(0, capacity - used);
        if (free <= 0 || costPerItem <= 0) {
            return remaining;
        }

        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.m_128728_(i);
            if (!entryTag.m_128425_("Stack", 10)) {
                continue;
            }
            ItemStack template = ItemStack.m_41712_(entryTag.m_128469_("Stack"));
            // Only the first matching entry is filled, and the method returns right after it even
            // when only part of the stack fit.
            if (!ItemStack.m_150942_(template, remaining)) {
                continue;
            }

            // For example, with 100 units free and a cost of 4, up to 25 items move.
            int canMove = Math.min(remaining.m_41613_(), free / costPerItem);
            if (canMove <= 0) {
                return remaining;
            }

            entryTag.m_128405_("StoredCount", entryTag.m_128451_("StoredCount") + canMove);
            packed.set(i, entryTag);
            tag.m_128365_("PackedItems", packed);
            tag.m_128379_("DirtyFlag", true);
            tag.m_128379_("SyncFlag", true);
            remaining.m_41774_(canMove);
            return remaining;
        }

        int canMove = Math.min(remaining.m_41613_(), free / costPerItem);
        if (canMove <= 0) {
            return remaining;
        }

        // When no entry matches, a new one is made with a one-count template.
        CompoundTag entryTag = new CompoundTag();
        ItemStack template = remaining.m_41777_();
        template.m_41764_(1);
        entryTag.m_128365_("Stack", template.m_41739_(new CompoundTag()));
        entryTag.m_128405_("StoredCount", canMove);
        packed.add(entryTag);
        tag.m_128365_("PackedItems", packed);
        tag.m_128379_("DirtyFlag", true);
        tag.m_128379_("SyncFlag", true);

        remaining.m_41774_(canMove);
        return remaining;
    }

    /**
     * Tells whether the module at moduleIndex already holds an item matching stack under
     * ItemStack.m_150942_. routePickup uses this to prefer modules that already store that item.
     */
    private static boolean moduleContainsMatchingItem(ItemStack backpack, int moduleIndex, ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }

        var backpackHandlerOpt = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (backpackHandlerOpt.isEmpty()) {
            return false;
        }

        var backpackHandler = backpackHandlerOpt.get();
        ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex);
        if (moduleStack.m_41619_() || !(moduleStack.m_41720_() instanceof IModuleItem)) {
            return false;
        }
        if (moduleStack.m_41720_() instanceof EchoPouchItem) {
            var echoHandler = EchoPouchCapability.getStackHandler(null);
            if (echoHandler == null) {
                return false;
            }
            for (int s = 0; s < echoHandler.getSlots(); s++) {
                ItemStack existing = echoHandler.getStackInSlot(s);
                if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                    return true;
                }
            }
            return false;
        }

        var moduleHandlerOpt = moduleStack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (moduleHandlerOpt.isEmpty()) {
            return false;
        }

        var moduleHandler = moduleHandlerOpt.get();
        for (int s = 0; s < moduleHandler.getSlots(); s++) {
            ItemStack existing = moduleHandler.getStackInSlot(s);
            if (!existing.m_41619_() && ItemStack.m_150942_(existing, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stack actually sitting in the chest slot where possible, so that writes through
     * its handler land on the worn stack. The Curios stack is used otherwise, and an empty stack
     * when nothing is worn.
     */
    private static ItemStack getWritableEquippedBackpack(Player player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (chest.m_41720_() instanceof BackpackItem) {
            return chest;
        }

        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            return equipped.stack();
        }

        return ItemStack.f_41583_;
    }

    /**
     * Spreads stack across the module's own slots in order and returns the remainder.
     */
    private static ItemStack insertIntoModule(Player player, ItemStack backpack, int moduleIndex, ItemStack stack) {
        if (stack.m_41619_()) {
            return stack;
        }

        var backpackHandlerOpt = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (backpackHandlerOpt.isEmpty()) {
            return stack;
        }

        var backpackHandler = backpackHandlerOpt.get();
        if (!(backpackHandler instanceof IItemHandlerModifiable modifiableBackpack)) {
            return stack;
        }

        ItemStack moduleStack = modifiableBackpack.getStackInSlot(moduleIndex);
        if (moduleStack.m_41619_() || !(moduleStack.m_41720_() instanceof IModuleItem)) {
            return stack;
        }

        IItemHandlerModifiable moduleHandler = null;
        // Echo pouch contents come from EchoPouchCapability for the player, not from the module
        // stack.
        if (moduleStack.m_41720_() instanceof EchoPouchItem) {
            moduleHandler = EchoPouchCapability.getStackHandler(player);
        } else {
            var moduleHandlerOpt = moduleStack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
            if (moduleHandlerOpt.isEmpty()) {
                return stack;
            }
            if (moduleHandlerOpt.get() instanceof IItemHandlerModifiable modifiable) {
                moduleHandler = modifiable;
            }
        }

        if (moduleHandler == null) {
            return stack;
        }

        ItemStack remaining = stack.m_41777_();
        for (int i = 0; i < moduleHandler.getSlots() && !remaining.m_41619_(); i++) {
            remaining = moduleHandler.insertItem(i, remaining, false);
        }

        // A non-echo module only keeps the change once its handler is written into the module's
        // "Inventory" tag and a copy is set back into the backpack slot. Echo pouch contents are
        // left to their own capability.
        if (remaining.m_41613_() != stack.m_41613_()) {
            if (!( moduleStack.m_41720_() instanceof EchoPouchItem) && moduleHandler instanceof ItemStackHandler stackHandler) {
                moduleStack.m_41784_().m_128365_("Inventory", stackHandler.serializeNBT());
                modifiableBackpack.setStackInSlot(moduleIndex, moduleStack.m_41777_());
            }
            CompoundTag backpackTag = backpack.m_41784_();
            backpackTag.m_128379_("DirtyFlag", true);
            backpackTag.m_128379_("SyncFlag", true); // Ensure client update
        }

        return remaining;
    }

    private static boolean isGenericPickupStorageModule(ItemStack module) {
        Item item = module.m_41720_();
        return item == ItemRegistry.POUCH.get()
                || item == ItemRegistry.LATCHED_POUCH.get()
                || item == ItemRegistry.STUDDED_POUCH.get()
                || item == ItemRegistry.SACK.get()
                || item == ItemRegistry.PHANTOM_STITCH_SACK.get();
    }

    /**
     * Writes the changed backpack back to where it is worn. The chest receives a copy; Curios is
     * synced only when Curios is loaded.
     */
    private static void commitEquippedBackpack(Player player, ItemStack backpack) {
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            player.m_8061_(
                    EquipmentSlot.CHEST,
                    backpack.m_41777_());
            return;
        }

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS
                && ModList.get().isLoaded("curios")) {
            CuriosCommonCompat.syncEquippedBackpack(player, backpack);
        }
    }

    /**
     * In the chest slot this replaces the material's modifiers entirely. The base is always 2
     * armor. Plain bucklers add 2 armor. Reinforced ones add 3 armor and 1 toughness. Netherite
     * ones add 3 armor, 1.5 toughness and 0.05 knockback resistance.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        if (slot != EquipmentSlot.CHEST) {
            return super.getAttributeModifiers(slot, stack);
        }

        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22284_, new AttributeModifier(
                BASE_ARMOR_UUID,
                "Backpack base armor",
                2.0D,
                AttributeModifier.Operation.ADDITION));

        stack.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
            double armor = 0.0D;
            double toughness = 0.0D;
            double knockbackResistance = 0.0D;
            boolean reinforced = false;

            for (int i = 0; i < 4; i++) {
                ItemStack slotStack = handler.getStackInSlot(i);
                Item moduleItem = slotStack.m_41720_();

                if (moduleItem instanceof BucklerItem buckler) {
                    if (buckler.isNetherite()) {
                        armor += 3.0D;
                        toughness += 1.5D;
                        knockbackResistance += 0.05D;
                        reinforced = true;
                    } else if (buckler.isReinforced()) {
                        armor += 3.0D;
                        toughness += 1.0D;
                        reinforced = true;
                    } else {
                        armor += 2.0D;
                    }
                }
            }

            // Caps apply to the buckler sum only. For example, two netherite bucklers and one
            // plain one give armor 8, capped at 6, with toughness 3.0 and knockback resistance
            // 0.10. Added to the base, that makes 8 armor in total.
            double armorCap = reinforced ? 6.0D : 4.0D;
            armor = Math.min(armor, armorCap);
            toughness = Math.min(toughness, 3.0D);
            knockbackResistance = Math.min(knockbackResistance, 0.10D);

            if (armor > 0.0D) {
                builder.put(Attributes.f_22284_, new AttributeModifier(
                        BUCKLER_ARMOR_UUID,
                        "Buckler armor",
                        armor,
                        AttributeModifier.Operation.ADDITION));
            }
            if (toughness > 0.0D) {
                builder.put(Attributes.f_22285_, new AttributeModifier(
                        TOUGHNESS_MODIFIER_UUID,
                        "Buckler toughness",
                        toughness,
                        AttributeModifier.Operation.ADDITION));
            }
            if (knockbackResistance > 0.0D) {
                builder.put(Attributes.f_22278_, new AttributeModifier(
                        KNOCKBACK_RESISTANCE_MODIFIER_UUID,
                        "Netherite buckler knockback resistance",
                        knockbackResistance,
                        AttributeModifier.Operation.ADDITION));
            }
        });

        return builder.build();
    }

    /**
     * Using a backpack while wearing one swaps colour and trim between the two; contents stay
     * where they are. Otherwise, equipping chest armor or an elytra by use is blocked while the
     * worn chest backpack holds anything.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack heldStack = event.getItemStack();
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedBackpack = equipped.stack();

        if (heldStack.m_41720_() instanceof BackpackItem) {
            if (!(equippedBackpack.m_41720_() instanceof BackpackItem)) {
                return;
            }

            // Cancelled on both sides so the default equip-on-use never runs. The cosmetic change
            // itself happens only on the server.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.m_19078_(player.m_9236_().f_46443_));

            if (!player.m_9236_().f_46443_) {
                swapBackpackCosmetics(equippedBackpack, heldStack);
                commitEquippedBackpack(player, equippedBackpack);
                player.m_150109_().m_6596_();
                var equipable = Equipable.m_269088_(equippedBackpack);
                if (equipable != null) {
                    player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                            equipable.m_150681_(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }

                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.f_36095_.m_38946_();
                }
            }
            return;
        }

        // Only a chest-slot backpack can be displaced by equip-on-use. A Curios backpack is
        // unaffected.
        if (equipped.location() != EquippedBackpackHelper.BackpackLocation.CHEST) {
            return;
        }

        if (!(equippedBackpack.m_41720_() instanceof BackpackItem)) {
            return;
        }

        if (!backpackHasItems(equippedBackpack)) {
            return;
        }

        if (heldStack.m_41619_()) {
            return;
        }

        if (wouldEquipIntoChest(heldStack, player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void swapBackpackCosmetics(ItemStack first, ItemStack second) {
        swapTag(first, second, "backpack_color");
        swapTag(first, second, "Trim");
    }

    /**
     * Both values are copied before either tag is written, so the swap does not read a
     * half-updated tag. A key missing on one side is removed from the other.
     */
    private static void swapTag(ItemStack first, ItemStack second, String key) {
        CompoundTag firstTag = first.m_41784_();
        CompoundTag secondTag = second.m_41784_();
        net.minecraft.nbt.Tag firstValue = firstTag.m_128441_(key) ? firstTag.m_128423_(key).m_6426_() : null;
        net.minecraft.nbt.Tag secondValue = secondTag.m_128441_(key) ? secondTag.m_128423_(key).m_6426_() : null;

        if (secondValue != null) {
            firstTag.m_128365_(key, secondValue);
        } else {
            firstTag.m_128473_(key);
        }

        if (firstValue != null) {
            secondTag.m_128365_(key, firstValue);
        } else {
            secondTag.m_128473_(key);
        }
    }

    /**
     * Counts chest armor, elytras and anything that can fly as an elytra.
     */
    private static boolean wouldEquipIntoChest(ItemStack stack, Player player) {
        Item item = stack.m_41720_();
        if (item instanceof ArmorItem armorItem) {
            return armorItem.m_40402_() == EquipmentSlot.CHEST;
        }

        return item instanceof ElytraItem || stack.canElytraFly(player);
    }

    /**
     * Checks every handler slot, modules included, and then PackedItems. Packed entries count only
     * with a real template and a positive StoredCount.
     */
    public static boolean backpackHasItems(ItemStack backpackStack) {
        boolean handlerHasItems = backpackStack.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .map(handler -> {
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (!handler.getStackInSlot(i).m_41619_()) {
                            return true;
                        }
                    }
                    return false;
                })
                .orElse(false);

        if (handlerHasItems) {
            return true;
        }

        CompoundTag tag = backpackStack.m_41783_();
        if (tag == null || !tag.m_128425_("PackedItems", 9)) {
            return false;
        }

        ListTag packed = tag.m_128437_("PackedItems", 10);
        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.m_128728_(i);
            if (!entryTag.m_128425_("Stack", 10)) {
                continue;
            }
            ItemStack template = ItemStack.m_41712_(entryTag.m_128469_("Stack"));
            int count = entryTag.m_128451_("StoredCount");
            if (!template.m_41619_() && count > 0) {
                return true;
            }
        }

        return false;
    }

    public static boolean hasSpyglassModule(Player player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.m_41720_() instanceof BackpackItem)) {
            return false;
        }

        return backpack.getCapability(ForgeCapabilities.ITEM_HANDLER)
                .map(handler -> {
                    for (int i = 0; i < 4; i++) {
                        ItemStack module = handler.getStackInSlot(i);
                        if (module.m_150930_(Items.f_151059_)) {
                            return true;
                        }
                    }
                    return false;
                })
                .orElse(false);
    }

    /**
     * Ticks only the stack that compares equal to the worn backpack, so backpacks merely carried
     * in the inventory do nothing. Attributes are refreshed each tick only for a chest-slot
     * backpack.
     */
    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (!(entity instanceof Player player)) {
            return;
        }

        ItemStack equippedBackpack = EquippedBackpackHelper.getStack(player);
        if (!ItemStack.m_41728_(equippedBackpack, stack)) {
            return;
        }

        tickPassiveModules(player, stack, level);

        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (ItemStack.m_41728_(chest, stack)) {
            refreshPlayerAttributes(player);
        }
    }

    /**
     * Fills slotIndex from the first valid packed entry, taking up to one full stack, and
     * overwrites whatever the slot held. For example, with StoredCount 100 and a max stack of 64,
     * the slot gets 64 and 36 stay packed. A depleted entry is removed.
     */
    public static void pullNextPackedItemIntoSlot(Player player, ItemStack backpack, int slotIndex) {
        CompoundTag tag = backpack.m_41783_();
        if (tag == null || !tag.m_128425_("PackedItems", 9)) {
            return;
        }

        ListTag packed = tag.m_128437_("PackedItems", 10);
        if (packed.isEmpty()) {
            return;
        }

        var cap = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (cap.isEmpty()) {
            return;
        }

        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable)) {
            return;
        }

        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entry = packed.m_128728_(i);
            if (!entry.m_128425_("Stack", 10)) {
                continue;
            }

            ItemStack template = ItemStack.m_41712_(entry.m_128469_("Stack"));
            int stored = entry.m_128451_("StoredCount");
            if (template.m_41619_() || stored <= 0) {
                continue;
            }

            int move = Math.min(template.m_41741_(), stored);

            ItemStack extracted = template.m_41777_();
            extracted.m_41764_(move);

            modifiable.setStackInSlot(slotIndex, extracted);
            stored -= move;

            if (stored <= 0) {
                packed.remove(i);
            } else {
                entry.m_128405_("StoredCount", stored);
            }

            tag.m_128365_("PackedItems", packed);
            tag.m_128379_("DirtyFlag", true);
            tag.m_128379_("SyncFlag", true);

            refreshEquippedBackpack(player);
            return;
        }
    }

    /**
     * Each empty base slot pulls from the first remaining packed entry, so several slots may
     * receive the same item.
     */
    public static void fillAllEmptySlotsFromCache(Player player, ItemStack backpack) {
        var cap = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (cap.isEmpty())
            return;
        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable))
            return;

        int baseStart = 4;
        int baseEnd = baseStart + (Integer) ModConfig.COMMON.baseBackpackSlots.get() - 1;

        for (int slot = baseStart; slot <= baseEnd; slot++) {
            ItemStack current = modifiable.getStackInSlot(slot);
            if (!current.m_41619_())
                continue;

            pullNextPackedItemIntoSlot(player, backpack, slot);
        }
    }

    /**
     * Remove then add, so the current chest stack's modifiers replace those with the same UUIDs.
     */
    public static void refreshPlayerAttributes(Player player) {
        ItemStack chest = player.m_6844_(EquipmentSlot.CHEST);
        if (!(chest.m_41720_() instanceof BackpackItem)) {
            return;
        }
        player.m_21204_().m_22161_(chest.m_41638_(EquipmentSlot.CHEST));
        player.m_21204_().m_22178_(chest.m_41638_(EquipmentSlot.CHEST));
    }

    /**
     * Server side only. Marks the inventory and open menus changed so clients receive the new
     * backpack state. For a chest backpack it also sends the chest stack to this player's own
     * client.
     */
    public static void refreshEquippedBackpack(Player player) {
        if (player.m_9236_().f_46443_) {
            return;
        }

        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedStack = equipped.stack();
        if (!(equippedStack.m_41720_() instanceof BackpackItem)) {
            return;
        }

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            refreshPlayerAttributes(player);
        } else if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS
                && ModList.get().isLoaded("curios")) {
            CuriosCommonCompat.syncEquippedBackpack(player, equippedStack);
        }

        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
            if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
                serverPlayer.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket(
                        serverPlayer.m_19879_(),
                        List.of(Pair.of(EquipmentSlot.CHEST, equippedStack.m_41777_()))));
            }
        }
    }

    /**
     * A backpack holding anything cannot be taken out of the chest slot with an empty cursor. It
     * also cannot be swapped for chest armor, an elytra or another backpack.
     */
    public static boolean shouldBlockChestSlotSwap(Player player, ItemStack slotStack, ItemStack carriedStack) {
        if (!(slotStack.m_41720_() instanceof BackpackItem)) {
            return false;
        }

        if (!backpackHasItems(slotStack)) {
            return false;
        }

        if (carriedStack.m_41619_()) {
            return true;
        }

        Item item = carriedStack.m_41720_();
        if (item instanceof ArmorItem armorItem) {
            return armorItem.m_40402_() == EquipmentSlot.CHEST;
        }

        return item instanceof ElytraItem
                || carriedStack.canElytraFly(player)
                || (carriedStack.m_41720_() instanceof BackpackItem);
    }

    /**
     * Marks the inventory and menus changed only, with no attribute refresh, Curios sync or
     * equipment packet.
     */
    public static void refreshEquippedBackpackLite(Player player) {
        if (player.m_9236_().f_46443_) {
            return;
        }
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.f_36095_.m_38946_();
        }
    }

    @Override
    public void initializeClient(java.util.function.Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BackpackArmorModel armorModel;

            @NotNull
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entityLiving, ItemStack itemStack,
                    EquipmentSlot armorSlot, HumanoidModel<?> defaultModel) {
                if (armorSlot != EquipmentSlot.CHEST)
                    return defaultModel;
                // Built once per extension and reused. setItem runs on every call because the same
                // model instance renders every backpack stack.
                if (armorModel == null) {
                    ModelPart root = Minecraft.m_91087_().m_167973_().m_171103_(ModelLayers.f_171164_);
                    armorModel = new BackpackArmorModel(root);
                }
                armorModel.setItem(itemStack);
                return armorModel;
            }
        });
    }

    @Override
    @Nullable
    public ICapabilityProvider initCapabilities(ItemStack stack, @Nullable CompoundTag nbt) {
        return new BackpackCapabilityProvider(stack);
    }

    /**
     * The backpack can fly whenever any module slot holds an elytra-like item.
     */
    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        var cap = stack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (cap.isPresent()) {
            IItemHandler handler = cap.get();
            for (int i = 0; i < 4; i++) {
                ItemStack slotStack = handler.getStackInSlot(i);
                if (isBackpackElytra(slotStack, entity)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean elytraFlightTick(ItemStack stack, LivingEntity entity, int flightTicks) {
        // Runs on the server every 20 ticks, at flightTicks 19, 39 and so on. Only the first
        // elytra module is ticked. A copy is written back so its change is kept in the handler.
        if (!entity.m_9236_().f_46443_ && (flightTicks + 1) % 20 == 0) {
            stack.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
                if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    ItemStack slotStack = handler.getStackInSlot(i);
                    if (isBackpackElytra(slotStack, entity)) {
                        slotStack.elytraFlightTick(entity, flightTicks);
                        modifiable.setStackInSlot(i, slotStack.m_41777_());
                        return;
                    }
                }
            });
        }
        // Returning true keeps flight going regardless of the elytra module's state.
        return true;
    }

    private static boolean isBackpackElytra(ItemStack stack, @Nullable LivingEntity entity) {
        if (stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() instanceof ElytraItem) {
            return true;
        }
        if (entity != null && stack.canElytraFly(entity)) {
            return true;
        }

        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) {
            return false;
        }

        // Last resort for items that neither extend ElytraItem nor report flight: any registry
        // path containing "elytra", in any case, qualifies.
        String path = id.m_135815_().toLowerCase();
        return path.contains("elytra");
    }

    /**
     * Handles the Packing migration and module ticking for the worn backpack. Migration runs
     * whenever base slots hold items, so items routed there while Packing is active are packed on
     * the next tick.
     */
    public static void tickPassiveModules(Player player, ItemStack stack, Level level) {
        CompoundTag backpackTag = stack.m_41784_();

        if (hasPacking(stack)) {
            boolean hasBaseItems = stack.getCapability(ForgeCapabilities.ITEM_HANDLER).map(handler -> {
                int baseStart = 4;
                int baseEnd = baseStart + (Integer) ModConfig.COMMON.baseBackpackSlots.get() - 1;
                for (int i = baseStart; i <= baseEnd; i++) {
                    if (!handler.getStackInSlot(i).m_41619_()) {
                        return true;
                    }
                }
                return false;
            }).orElse(false);

            if (hasBaseItems) {
                migrateBaseSlotsIntoPacking(player, stack);
            } else if (!backpackTag.m_128471_(PACKING_MIGRATED_TAG)) {
                backpackTag.m_128379_(PACKING_MIGRATED_TAG, true);
            }
        } else {
            backpackTag.m_128473_(PACKING_MIGRATED_TAG);
        }

        stack.getCapability(ForgeCapabilities.ITEM_HANDLER).ifPresent(handler -> {
            if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                return;
            }

            boolean flag = false;
            for (int i = 0; i < 4; i++) {
                ItemStack moduleStack = handler.getStackInSlot(i);
                Item moduleItem = moduleStack.m_41720_();

                if (moduleItem instanceof FarmingPotItem farmingPot) {
                    // Tag hashes before and after the module tick detect a change. The slot is
                    // rewritten and a sync is flagged only when the hash differs.
                    int before = moduleStack.m_41782_() ? moduleStack.m_41783_().hashCode() : 0;
                    farmingPot.tickModule(moduleStack, level);
                    int after = moduleStack.m_41782_() ? moduleStack.m_41783_().hashCode() : 0;

                    if (before != after) {
                        modifiable.setStackInSlot(i, moduleStack.m_41777_());
                        flag = true;
                    }
                } else if (moduleStack.m_41720_() instanceof CookingPotItem cookingPot) {
                    int before = moduleStack.m_41782_() ? moduleStack.m_41783_().hashCode() : 0;
                    cookingPot.tickModule(moduleStack, level);
                    int after = moduleStack.m_41782_() ? moduleStack.m_41783_().hashCode() : 0;

                    if (before != after) {
                        modifiable.setStackInSlot(i, moduleStack.m_41777_());
                        flag = true;
                    }
                } else if (JukeboxModuleHelper.isJukeboxModule(moduleStack)
                        && player instanceof ServerPlayer serverPlayer) {
                    JukeboxModuleHelper.tickPlayback(serverPlayer, stack, handler, i, moduleStack);
                }
            }

            AbstractContainerMenu openMenu = player.f_36096_;
            // Records the menu's current module index on the stack whenever the open BackpackMenu
            // differs from it.
            if (openMenu instanceof BackpackMenu backpackMenu
                    && stack.m_41784_().m_128451_("ActiveModule") != backpackMenu.moduleIndex) {
                stack.m_41784_().m_128405_("ActiveModule", backpackMenu.moduleIndex);
                flag = true;
            }
            if (flag) {
                stack.m_41784_().m_128379_("SyncFlag", true);
                player.f_36096_.m_38946_();
            }
        });
    }

    /**
     * Same write-back pattern as insertIntoModule, for music discs placed into a jukebox module.
     */
    private static ItemStack insertIntoJukeboxModule(Player player, ItemStack backpack, int moduleIndex,
            ItemStack stack) {
        if (stack.m_41619_() || !JukeboxModuleHelper.isMusicDisc(stack)) {
            return stack;
        }

        var backpackHandlerOpt = backpack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (backpackHandlerOpt.isEmpty()) {
            return stack;
        }

        var backpackHandler = backpackHandlerOpt.get();
        if (!(backpackHandler instanceof IItemHandlerModifiable modifiableBackpack)) {
            return stack;
        }

        ItemStack jukeboxStack = modifiableBackpack.getStackInSlot(moduleIndex);
        if (!JukeboxModuleHelper.isJukeboxModule(jukeboxStack)) {
            return stack;
        }

        var jukeboxHandlerOpt = jukeboxStack.getCapability(ForgeCapabilities.ITEM_HANDLER).resolve();
        if (jukeboxHandlerOpt.isEmpty()) {
            return stack;
        }

        var jukeboxHandler = jukeboxHandlerOpt.get();
        ItemStack remaining = stack.m_41777_();
        for (int i = 0; i < jukeboxHandler.getSlots() && !remaining.m_41619_(); i++) {
            remaining = jukeboxHandler.insertItem(i, remaining, false);
        }

        if (remaining.m_41613_() != stack.m_41613_()) {
            if (jukeboxHandler instanceof ItemStackHandler stackHandler) {
                jukeboxStack.m_41784_().m_128365_("Inventory", stackHandler.serializeNBT());
                modifiableBackpack.setStackInSlot(moduleIndex, jukeboxStack.m_41777_());
            }
            CompoundTag backpackTag = backpack.m_41784_();
            backpackTag.m_128379_("DirtyFlag", true);
            backpackTag.m_128379_("SyncFlag", true);
        }

        return remaining;
    }

    /**
     * The backpack never takes durability damage, although it is armor.
     */
    @Override
    public boolean isDamageable(ItemStack stack) {
        return false;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return 0;
    }
}
