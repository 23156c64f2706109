/*
 * Makes the backpack a chest-slot armor item whose storage lives in the stack's custom data: four
 * module slots (0 to 3) come first, then ModConfig's base slots. Most static helpers find the worn
 * stack through EquippedBackpackHelper (chest slot or Curios), load a handler over it with
 * backpackHandler, change it, write it back with commitEquippedBackpack and resync it with
 * refreshEquippedBackpack. Game-bus handlers carry a Linking backpack from death through clone to
 * respawn in the player's persistent data, stop chest armor from replacing a filled backpack, and
 * keep the chest attribute modifiers current. With Packing, base-slot items move into a counted
 * PackedItems list, which routePickup, the migration and the pull helpers read and rewrite,
 * setting DirtyFlag and SyncFlag. Some module features reach other mods by reflection or through
 * the compat helpers.
 */
package it.callefen.modular_backpacks.items;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.datafixers.util.Pair;

import it.callefen.modular_backpacks.ModularBackpacks;
import it.callefen.modular_backpacks.capability.BackpackCapabilityProvider;
import it.callefen.modular_backpacks.capability.EchoPouchCapability;
import it.callefen.modular_backpacks.capability.JukeboxModuleCapability;
import it.callefen.modular_backpacks.client.menu.BackpackMenu;
import it.callefen.modular_backpacks.compat.EquippedBackpackHelper;
import it.callefen.modular_backpacks.compat.curios.CuriosCommonCompat;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.events.CommonEvents;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.BackpackArmorMaterial;
import it.callefen.modular_backpacks.registry.EnchantmentRegistry;
import it.callefen.modular_backpacks.registry.ItemRegistry;
import it.callefen.modular_backpacks.registry.ModTags;
import it.callefen.modular_backpacks.utils.JukeboxModuleHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.armortrim.ArmorTrim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.event.AnvilUpdateEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.IItemHandlerModifiable;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

@EventBusSubscriber(modid = ModularBackpacks.MODID, bus = EventBusSubscriber.Bus.GAME)
public class BackpackItem extends ArmorItem {
    /**
     * Textures under the modular_backpacks namespace, one per colour. Brown is the base texture.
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
     * Fixed ids let refreshPlayerAttributes and onLivingEquipmentChange remove exactly the
     * modifiers that an earlier getDefaultAttributeModifiers call added, before adding them again.
     */
    private static final ResourceLocation BASE_ARMOR_ID = ResourceLocation.fromNamespaceAndPath(ModularBackpacks.MODID, "backpack_base_armor");
    /**
     * The buckler modifiers have ids of their own, apart from the 2-point base armor. Because each
     * id is fixed, a refresh can remove the old amount before the new one is added.
     */
    private static final ResourceLocation BUCKLER_ARMOR_ID = ResourceLocation.fromNamespaceAndPath(ModularBackpacks.MODID, "buckler_armor");
    private static final ResourceLocation TOUGHNESS_MODIFIER_ID = ResourceLocation.fromNamespaceAndPath(ModularBackpacks.MODID, "buckler_toughness");
    private static final ResourceLocation KNOCKBACK_RESISTANCE_MODIFIER_ID = ResourceLocation
            .fromNamespaceAndPath(ModularBackpacks.MODID, "buckler_knockback_resistance");
    /**
     * Player persistent-data keys for the Linking restore: the saved stack, the BackpackLocation
     * name, and for Curios the slot index and slot identifier. onLivingDeath writes them,
     * onPlayerClone moves them to the new player, and onPlayerRespawn reads them and then clears
     * all four.
     */
    private static final String LINKING_BACKPACK_TAG = "modular_backpacks_linking_backpack";
    private static final String LINKING_BACKPACK_LOCATION_TAG = "modular_backpacks_linking_backpack_location";
    private static final String LINKING_BACKPACK_CURIOS_SLOT_TAG = "modular_backpacks_linking_backpack_curios_slot";
    /**
     * Curios slot identifier (for example "back") that goes with LINKING_BACKPACK_CURIOS_SLOT_TAG.
     */
    private static final String LINKING_BACKPACK_CURIOS_SLOT_ID_TAG = "modular_backpacks_linking_backpack_curios_slot_id";
    /**
     * Custom-data flag on a backpack with Packing, set once its base slots have been packed or
     * found empty. tickPassiveModules removes it again when the backpack no longer has Packing.
     */
    private static final String PACKING_MIGRATED_TAG = "PackingMigrated";

    /**
     * Takes the registered backpack material and chestplate type from ArmorItem. Armor values come from
     * getDefaultAttributeModifiers below, not from the material.
     */
    public BackpackItem(Item.Properties properties) {
        super(BackpackArmorMaterial.BACKPACK, ArmorItem.Type.CHESTPLATE, properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Both translated lines come before anything the superclass adds.
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack.1").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack.2").withStyle(ChatFormatting.DARK_GRAY));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * The four vanilla protection enchantments are always allowed. Each of the mod's four
     * enchantments is allowed only while its config switch is on. Since && binds tighter than ||,
     * each config check guards only the enchantment on its own line. For example, turning Packing
     * off rejects PACKING but leaves Linking to its own switch.
     */
    private static boolean isAllowedBackpackEnchant(Holder<Enchantment> enchantment) {
        return enchantment.is(Enchantments.PROTECTION)
                || enchantment.is(Enchantments.FIRE_PROTECTION)
                || enchantment.is(Enchantments.BLAST_PROTECTION)
                || enchantment.is(Enchantments.PROJECTILE_PROTECTION)
                || ModConfig.COMMON.enableLinkingEnchant.get()
                        && enchantment.is(EnchantmentRegistry.LINKING)
                || ModConfig.COMMON.enableBackProtectionEnchant.get()
                        && enchantment.is(EnchantmentRegistry.BACK_PROTECTION)
                || ModConfig.COMMON.enablePackingEnchant.get()
                        && enchantment.is(EnchantmentRegistry.PACKING)
                || ModConfig.COMMON.enableRationingEnchant.get()
                        && enchantment.is(EnchantmentRegistry.RATIONING);
    }

    /**
     * Covers the enchanting table as well: NeoForge's default isPrimaryItemFor asks this first.
     */
    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        return isAllowedBackpackEnchant(enchantment);
    }

    @Override
    public boolean isBookEnchantable(ItemStack stack, ItemStack book) {
        // Only enchanted books qualify; a plain book or any other item is refused before its
        // enchantments are read.
        if (!book.is(Items.ENCHANTED_BOOK)) {
            return false;
        }

        // getEnchantmentsForCrafting reads the enchantments stored on the book. One allowed entry
        // is enough for a true result, even when the book also carries enchantments the backpack
        // refuses. Those are filtered out later by onBackpackAnvilUpdate.
        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(book).entrySet()) {
            if (isAllowedBackpackEnchant(entry.getKey())) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        // Always true. Which enchantments actually apply is decided by supportsEnchantment and
        // isBookEnchantable.
        return true;
    }

    /**
     * Anvil merge of a book into a backpack. It takes only allowed, mutually compatible
     * enchantments and keeps the higher level; two equal levels never combine into a higher one.
     * Not subscribed: events/BackpackAnvilEvents handles AnvilUpdateEvent on NeoForge.
     */
    public static void onBackpackAnvilUpdate(AnvilUpdateEvent event) {
        ItemStack left = event.getLeft();
        ItemStack right = event.getRight();

        // Only a backpack on the left with an enchanted book on the right. Any other pair returns
        // without touching the event.
        if (!(left.getItem() instanceof BackpackItem)) {
            return;
        }
        if (!right.is(Items.ENCHANTED_BOOK)) {
            return;
        }

        // Starts from the backpack's current enchantments. Each usable book entry is then merged
        // into this map, which becomes the whole enchantment list of the output.
        Map<Holder<Enchantment>, Integer> resultEnchants = new HashMap<>();
        for (var entry : left.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet()) {
            resultEnchants.put(entry.getKey(), entry.getIntValue());
        }
        boolean changed = false;
        int cost = 0;

        for (var entry : EnchantmentHelper.getEnchantmentsForCrafting(right).entrySet()) {
            Holder<Enchantment> enchantment = entry.getKey();
            int bookLevel = entry.getIntValue();

            // Book enchantments the backpack may not carry, for example a disabled mod
            // enchantment, are skipped silently instead of stopping the merge.
            if (!isAllowedBackpackEnchant(enchantment)) {
                continue;
            }

            // An entry is rejected when it conflicts, in either direction, with anything already
            // in the map. This includes entries taken from this same book earlier in the loop, so
            // a book with two conflicting enchantments only gives the first one it lists.
            boolean compatible = true;
            for (Holder<Enchantment> existing : resultEnchants.keySet()) {
                // Compared by holder identity, so an enchantment the backpack already has never
                // counts as conflicting with itself and can still be raised.
                if (existing == enchantment) {
                    continue;
                }
                if (!(Enchantment.areCompatible(existing, enchantment) && Enchantment.areCompatible(enchantment, existing))) {
                    compatible = false;
                    break;
                }
            }

            if (!compatible) {
                continue;
            }

            // Example: a backpack with Protection II and a book with Protection III gives newLevel
            // 3, so the entry is raised. A book with Protection II gives newLevel 2, which equals
            // the current level, so it is skipped and nothing is combined.
            int currentLevel = resultEnchants.getOrDefault(enchantment, 0);
            int newLevel = Math.max(currentLevel, bookLevel);
            if (newLevel <= currentLevel) {
                continue;
            }

            resultEnchants.put(enchantment, newLevel);
            changed = true;
            cost += Math.max(1, newLevel * 2);
        }

        // Without any change no output is set, so this handler leaves the anvil result alone.
        if (!changed) {
            return;
        }

        ItemStack output = left.copy();
        // Built from EMPTY, so the output holds exactly the entries in the map, in place of the
        // left stack's copied enchantments.
        ItemEnchantments.Mutable outputEnchants = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        resultEnchants.forEach(outputEnchants::set);
        EnchantmentHelper.setEnchantments(output, outputEnchants.toImmutable());
        event.setOutput(output);
        // The level cost is at least 1, and one book is used up.
        event.setCost(Math.max(1, cost));
        event.setMaterialCost(1);
    }

    @Override
    public boolean canEquip(ItemStack stack, EquipmentSlot slot, LivingEntity entity) {
        // A player who already wears a backpack in Curios cannot wear a second one in the chest
        // slot. Other slots and other entities get ArmorItem's usual check.
        if (slot == EquipmentSlot.CHEST && entity instanceof Player player) {
            EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
            if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
                return false;
            }
        }
        return super.canEquip(stack, slot, entity);
    }

    @Override
    public int getEnchantmentValue() {
        // Enchantability used by the enchanting table when it rolls enchantments.
        return 15;
    }

    private static boolean hasLinking(ItemStack stack) {
        // The config switch is checked first, so turning Linking off also stops the effect on
        // backpacks that already carry the enchantment.
        if (!ModConfig.COMMON.enableLinkingEnchant.get()) {
            return false;
        }
        return !stack.isEmpty()
                && enchantmentLevel(stack, EnchantmentRegistry.LINKING) > 0;
    }

    public static boolean hasPacking(ItemStack stack) {
        // As with Linking, the config switch overrides an existing Packing enchantment. Every
        // Packing path in this class (pickup, migration, tick) checks here.
        if (!ModConfig.COMMON.enablePackingEnchant.get()) {
            return false;
        }
        return !stack.isEmpty()
                && enchantmentLevel(stack, EnchantmentRegistry.PACKING) > 0;
    }

    /**
     * Opens the worn backpack's menu without losing the stack on the cursor. A copy is taken
     * before the current menu's carried stack is replaced, and each menu built by the provider
     * gets its own fresh copy. The base slot count is sent with the open request, because
     * MenuRegistry.BACKPACK_MENU's client factory reads it to build the same menu.
     */
    public static void openEquippedBackpack(ServerPlayer player) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return;
        }

        ItemStack carried = player.containerMenu.getCarried().copy();
        player.containerMenu.setCarried(ItemStack.EMPTY);
        // Read once, so the server menu and the count written to the client buffer are the same
        // number even if the config changes between the two.
        int baseSlots = ModConfig.COMMON.baseBackpackSlots.get();

        player.openMenu(new SimpleMenuProvider((windowId, inv, p) -> {
            BackpackMenu menu = new BackpackMenu(windowId, inv, baseSlots);
            if (!carried.isEmpty()) {
                menu.setCarried(carried.copy());
            }
            return menu;
        }, backpack.getHoverName()), buf -> buf.writeVarInt(baseSlots));
    }

    /**
     * Collects the module stacks in slots 0 to 3 of the worn backpack that are damaged and carry
     * Mending. A missing or non-backpack stack gives an empty list. replaceMatchingMendingModule
     * later finds these stacks again by item and components.
     */
    public static List<ItemStack> getDamagedMendingModules(Player player) {
        List<ItemStack> result = new ArrayList<>();
        ItemStack backpack = EquippedBackpackHelper.getStack(player);

        if (!(backpack.getItem() instanceof BackpackItem)) {
            return result;
        }

        backpackHandler(backpack, player.registryAccess()).ifPresent(handler -> {
            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                if (!module.isEmpty()
                        && module.isDamaged()
                        && enchantmentLevel(module, Enchantments.MENDING) > 0) {
                    result.add(module);
                }
            }
        });

        return result;
    }

    /**
     * Replaces the first module slot whose stack matches oldStack under ItemStack.isSameItemSameComponents, then
     * resyncs the worn backpack. It returns false if the handler cannot be written to or nothing
     * matches.
     */
    public static boolean replaceMatchingMendingModule(Player player, ItemStack oldStack, ItemStack newStack) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return false;
        }

        return backpackHandler(backpack, player.registryAccess()).map(handler -> {
            if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                return false;
            }

            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                // Matches by item and components, not by count or identity. A module returned by
                // getDamagedMendingModules therefore finds its slot again if it has not changed
                // since.
                if (!ItemStack.isSameItemSameComponents(module, oldStack)) {
                    continue;
                }

                modifiable.setStackInSlot(i, newStack);
                // The handler has changed the stack's data, so the worn backpack is resynced right
                // away.
                refreshEquippedBackpack(player);
                return true;
            }

            return false;
        }).orElse(false);
    }

    /**
     * Keeps a linked backpack out of the death drops. onLivingDeath has saved it under
     * LINKING_BACKPACK_TAG. The first drop equal to it by item and components is removed, and only
     * that one, so a second identical backpack elsewhere in the inventory still drops.
     */
    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide) {
            return;
        }
        // With keepInventory the backpack stays with the player, so neither the drop filter nor
        // the save below is used.
        if (player.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        if (!player.getPersistentData().contains(LINKING_BACKPACK_TAG)) {
            return;
        }

        // A saved tag that no longer loads gives an empty stack, and then no drop is touched.
        ItemStack saved = ItemStack.parseOptional(player.registryAccess(), player.getPersistentData().getCompound(LINKING_BACKPACK_TAG));
        if (saved.isEmpty()) {
            return;
        }

        Iterator<ItemEntity> it = event.getDrops().iterator();
        while (it.hasNext()) {
            ItemEntity drop = it.next();
            ItemStack dropped = drop.getItem();
            if (ItemStack.isSameItemSameComponents(dropped, saved)) {
                it.remove();
                break;
            }
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide) {
            return;
        }
        if (player.level().getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_KEEPINVENTORY)) {
            return;
        }

        // Only the backpack that is worn, in the chest or in Curios, is saved. A Linking backpack
        // lying in the inventory drops as usual.
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedBackpack = equipped.stack();
        if (!(equippedBackpack.getItem() instanceof BackpackItem)) {
            return;
        }

        if (!hasLinking(equippedBackpack)) {
            return;
        }

        // The full stack, components included, is stored in the player's persistent data. An item
        // stack is saved as a compound, which the cast relies on.
        CompoundTag savedTag = (CompoundTag) equippedBackpack.save(player.registryAccess());
        player.getPersistentData().put(LINKING_BACKPACK_TAG, savedTag);
        player.getPersistentData().putString(
                LINKING_BACKPACK_LOCATION_TAG,
                equipped.location().name());

        // For the chest slot, Curios keys left from an earlier death are removed. The slot is then
        // emptied, so the backpack is no longer part of the equipment when drops are gathered.
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_TAG);
            player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG);
            player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        } else if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            // For Curios, the slot index and identifier are kept when the backpack's slot is
            // found. If it is not found, both keys are removed, and on respawn
            // tryRestoreToCuriosBack then refuses the missing index, so the backpack goes to the
            // inventory.
            CuriosCommonCompat.CuriosSlotRef slotRef = CuriosCommonCompat.findBackpackSlot(player);
            int slotIndex = slotRef != null ? slotRef.index() : -1;
            if (slotIndex >= 0) {
                player.getPersistentData().putInt(
                        LINKING_BACKPACK_CURIOS_SLOT_TAG,
                        slotIndex);
                player.getPersistentData().putString(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG, slotRef.identifier());
            } else {
                player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_TAG);
                player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG);
            }
            tryClearCuriosBack(player);
        }
    }

    /**
     * Moves the restore data to the new player entity after a death respawn. A clone for any other
     * reason, such as leaving the End, carries nothing.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        Player newPlayer = event.getEntity();
        Player oldPlayer = event.getOriginal();

        if (newPlayer.level().isClientSide) {
            return;
        }

        if (!event.isWasDeath()) {
            return;
        }

        if (!oldPlayer.getPersistentData().contains(LINKING_BACKPACK_TAG)) {
            return;
        }

        // Copied so the new player's tag does not share a compound with the old player's data.
        CompoundTag savedTag = oldPlayer.getPersistentData().getCompound(LINKING_BACKPACK_TAG).copy();
        String location = oldPlayer.getPersistentData().getString(LINKING_BACKPACK_LOCATION_TAG);

        newPlayer.getPersistentData().put(LINKING_BACKPACK_TAG, savedTag);
        newPlayer.getPersistentData().putString(LINKING_BACKPACK_LOCATION_TAG, location);
        // The two Curios keys are optional: they are absent for a chest backpack or when no Curios
        // slot was found. They are copied only when present, so a missing key stays missing.
        if (oldPlayer.getPersistentData().contains(LINKING_BACKPACK_CURIOS_SLOT_TAG)) {
            newPlayer.getPersistentData().putInt(
                    LINKING_BACKPACK_CURIOS_SLOT_TAG,
                    oldPlayer.getPersistentData().getInt(LINKING_BACKPACK_CURIOS_SLOT_TAG));
        }
        if (oldPlayer.getPersistentData().contains(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG)) {
            newPlayer.getPersistentData().putString(
                    LINKING_BACKPACK_CURIOS_SLOT_ID_TAG,
                    oldPlayer.getPersistentData().getString(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG));
        }

        // All four keys are removed from the old player, so the same data is not restored twice.
        oldPlayer.getPersistentData().remove(LINKING_BACKPACK_TAG);
        oldPlayer.getPersistentData().remove(LINKING_BACKPACK_LOCATION_TAG);
        oldPlayer.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_TAG);
        oldPlayer.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide) {
            return;
        }

        if (!player.getPersistentData().contains(LINKING_BACKPACK_TAG)) {
            return;
        }

        ItemStack saved = ItemStack.parseOptional(player.registryAccess(), player.getPersistentData().getCompound(LINKING_BACKPACK_TAG));
        // A stack that no longer loads, for example because its item is no longer registered,
        // gives nothing back, but the data is still cleared.
        if (saved.isEmpty()) {
            clearLinkingRestoreData(player);
            return;
        }

        String locationName = player.getPersistentData().getString(LINKING_BACKPACK_LOCATION_TAG);
        EquippedBackpackHelper.BackpackLocation location;
        // A missing or unrecognised location name makes valueOf throw, and the chest is used
        // instead.
        try {
            location = EquippedBackpackHelper.BackpackLocation.valueOf(locationName);
        } catch (Exception ignored) {
            location = EquippedBackpackHelper.BackpackLocation.CHEST;
        }

        boolean restored = false;
        // The backpack goes back into the chest only if that slot is empty. An occupied chest
        // sends it to the fallback below, so nothing worn there is overwritten.
        if (location == EquippedBackpackHelper.BackpackLocation.CHEST) {
            ItemStack currentChest = player.getItemBySlot(EquipmentSlot.CHEST);
            if (currentChest.isEmpty()) {
                player.setItemSlot(EquipmentSlot.CHEST, saved.copy());
                restored = true;
            }
        } else if (location == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            int slotIndex = player.getPersistentData().contains(LINKING_BACKPACK_CURIOS_SLOT_TAG)
                    ? player.getPersistentData().getInt(LINKING_BACKPACK_CURIOS_SLOT_TAG)
                    : -1;
            // The slot index is -1 when no Curios slot was saved, which tryRestoreToCuriosBack
            // refuses.
            restored = tryRestoreToCuriosBack(player, saved.copy(), slotIndex);
        }

        // If the backpack could not go back where it was worn, it goes into the inventory, and
        // when the inventory is full it is dropped at the player's position.
        if (!restored) {
            ItemStack fallback = saved.copy();
            if (!player.getInventory().add(fallback)) {
                player.drop(fallback, false);
            }
        }

        // Cleared in every case, so each death restores at most once.
        clearLinkingRestoreData(player);
    }

    /**
     * Returns false when Curios is not loaded, when the stack is empty or when no slot index was
     * saved, leaving the caller to use its fallback. Any error thrown by the compat layer is
     * logged and counts as failure.
     */
    private static boolean tryRestoreToCuriosBack(Player player, ItemStack stack, int slotIndex) {
        if (!net.neoforged.fml.ModList.get().isLoaded("curios")) {
            return false;
        }
        if (stack.isEmpty() || slotIndex < 0) {
            return false;
        }

        try {
            // Back into the exact slot it was worn in when its identifier was saved and the
            // backpack is then found in Curios; otherwise into the first "back" slot.
            String identifier = player.getPersistentData().getString(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG);
            if (!identifier.isEmpty()
                    && CuriosCommonCompat.tryRestoreToCuriosSlot(player, stack, identifier, slotIndex)
                    && CuriosCommonCompat.hasAnyBackpack(player)) {
                return true;
            }
            return CuriosCommonCompat.tryRestoreToCuriosBack(player, stack);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Curios compat failed: {}", t.toString());
            return false;
        }
    }

    /**
     * Removes all four linking keys together, so no partial restore data is left.
     */
    private static void clearLinkingRestoreData(Player player) {
        player.getPersistentData().remove(LINKING_BACKPACK_TAG);
        player.getPersistentData().remove(LINKING_BACKPACK_LOCATION_TAG);
        player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_TAG);
        player.getPersistentData().remove(LINKING_BACKPACK_CURIOS_SLOT_ID_TAG);
    }

    /**
     * Clears the Curios backpack slot during death, but only when EquippedBackpackHelper still
     * finds a backpack worn there. Errors are logged instead of interrupting the death.
     */
    private static void tryClearCuriosBack(Player player) {
        if (!net.neoforged.fml.ModList.get().isLoaded("curios")) {
            return;
        }
        try {
            EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
            if (equipped.location() != EquippedBackpackHelper.BackpackLocation.CURIOS) {
                return;
            }
            CuriosCommonCompat.setEquippedBackpack(player, ItemStack.EMPTY);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.warn("Failed to clear linked Curios backpack before death drops: {}", t.toString());
        }
    }

    /**
     * Server side only. It removes the outgoing chest stack's modifiers before adding the incoming
     * stack's, so modifiers sharing the fixed ids are never added over old ones.
     */
    @SubscribeEvent
    public static void onLivingEquipmentChange(LivingEquipmentChangeEvent event) {
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.level().isClientSide) {
            return;
        }
        // The backpack's modifiers belong to EquipmentSlotGroup.CHEST, so changes in other slots
        // are ignored.
        if (event.getSlot() != EquipmentSlot.CHEST) {
            return;
        }

        ItemStack oldStack = event.getFrom();
        ItemStack newStack = event.getTo();

        if (!oldStack.isEmpty()) {
            // Removal works by modifier id, so the ids from getDefaultAttributeModifiers decide
            // what is taken off.
            player.getAttributes().removeAttributeModifiers(chestModifiers(oldStack));
        }
        if (!newStack.isEmpty()) {
            player.getAttributes().addTransientAttributeModifiers(chestModifiers(newStack));
        }
    }

    /**
     * True when a module slot holds the item with the id create:goggles.
     * registerCreateGogglesCompat hands this method over as a predicate that counts as wearing
     * goggles.
     */
    public static boolean hasCreateGoggles(Player player) {
        ItemStack chest = EquippedBackpackHelper.getStack(player);
        if (!(chest.getItem() instanceof BackpackItem)) {
            return false;
        }

        return backpackHandler(chest, player.registryAccess()).map(handler -> {
            for (int i = 0; i < 4; i++) {
                ItemStack module = handler.getStackInSlot(i);
                ResourceLocation id = BuiltInRegistries.ITEM.getKey(module.getItem());
                if (id != null && id.getNamespace().equals("create") && id.getPath().equals("goggles")) {
                    return true;
                }
            }
            return false;
        }).orElse(false);
    }

    /**
     * Looks the goggles class up by name, so this class needs no compile-time dependency on it. If
     * the class or the method is missing, the error is logged and nothing is registered.
     */
    public static void registerCreateGogglesCompat() {
        try {
            Class<?> gogglesItemClass = Class.forName("com.simibubi.create.content.equipment.goggles.GogglesItem");
            java.lang.reflect.Method addPredicate = gogglesItemClass.getMethod("addIsWearingPredicate",
                    java.util.function.Predicate.class);
            // addIsWearingPredicate is static, so invoke gets a null receiver.
            addPredicate.invoke(null, (java.util.function.Predicate<Player>) BackpackItem::hasCreateGoggles);
        } catch (Throwable t) {
            ModularBackpacks.LOGGER.error("Failed to register Create goggles compat", t);
        }
    }

    /**
     * Returns at most one module: the first one in slots 0 to 3 whose id is in the create
     * namespace, whose path contains "backtank" and that still has air. Any other entity, or a
     * player without a backpack, gets an empty list.
     */
    public static List<ItemStack> getCreateBacktanks(net.minecraft.world.entity.LivingEntity entity) {
        if (entity instanceof Player player) {
            ItemStack backpack = EquippedBackpackHelper.getStack(player);
            if (!(backpack.getItem() instanceof BackpackItem)) {
                return List.<ItemStack>of();
            }

            return backpackHandler(backpack, player.registryAccess()).map(handler -> {
                for (int i = 0; i < 4; i++) {
                    ItemStack module = handler.getStackInSlot(i);
                    if (module.isEmpty()) {
                        continue;
                    }

                    ResourceLocation id = BuiltInRegistries.ITEM.getKey(module.getItem());
                    if (id != null
                            && id.getNamespace().equals("create")
                            && id.getPath().contains("backtank")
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
     * Reflective call to hasAirRemaining. Any failure, or a result that is not a Boolean, counts
     * as no air, so that backtank is skipped.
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

    /**
     * Hands getCreateBacktanks to BacktankUtil by reflection. As with the goggles, a missing class
     * or method is only logged.
     */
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
     * Does nothing unless the backpack has Packing, because BackpackMenu calls it on every open.
     */
    public static void ensurePackingMigrationState(Player player, ItemStack backpack) {
        if (!hasPacking(backpack)) {
            return;
        }
        // The handler is built from the backpack stack with the player's registries, so components
        // of stored items load.
        var cap = backpackHandler(backpack, player.registryAccess());
        if (cap.isEmpty())
            return;

        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable)) {
            return;
        }

        CompoundTag tag = getCustomData(backpack);
        ListTag packed = tag.getList("PackedItems", 10); // 10 is TAG_Compound

        boolean changed = false;
        // Base slots follow the four module slots. Example: with 27 base slots configured,
        // baseStart is 4 and baseEnd is 30.
        int baseStart = 4;
        int baseEnd = baseStart + ModConfig.COMMON.baseBackpackSlots.get() - 1;

        for (int slot = baseStart; slot <= baseEnd; slot++) {
            ItemStack stackInSlot = handler.getStackInSlot(slot);
            if (stackInSlot.isEmpty()) {
                continue;
            }

            ItemStack template = stackInSlot.copy();
            int count = template.getCount();
            template.setCount(1);

            boolean merged = false;
            // A linear scan that parses each saved template. The first entry equal by item and
            // components takes the whole count, so each item has one entry at most.
            for (int i = 0; i < packed.size(); i++) {
                CompoundTag entryTag = packed.getCompound(i);
                if (!entryTag.contains("Stack", 10)) {
                    continue;
                }
                // Templates are saved with a count of 1, and the incoming template is set to 1
                // above, so the comparison does not depend on count.
                ItemStack existingTemplate = ItemStack.parseOptional(player.registryAccess(), entryTag.getCompound("Stack"));
                if (ItemStack.isSameItemSameComponents(existingTemplate, template)) {
                    entryTag.putInt("StoredCount", entryTag.getInt("StoredCount") + count);
                    merged = true;
                    break;
                }
            }

            if (!merged) {
                CompoundTag entryTag = new CompoundTag();
                entryTag.put("Stack", template.save(player.registryAccess()));
                entryTag.putInt("StoredCount", count);
                packed.add(entryTag);
            }

            // Emptying goes through the handler, so the slot change is written into the backpack
            // stack's custom data.
            modifiable.setStackInSlot(slot, ItemStack.EMPTY);
            changed = true;
        }

        if (changed) {
            // Read again: the handler has saved the emptied slots into the stack meanwhile.
            tag = getCustomData(backpack);
            tag.put("PackedItems", packed);
            // DirtyFlag and SyncFlag mark the backpack data as changed; PACKING_MIGRATED_TAG
            // records that the packing has been done.
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            tag.putBoolean(PACKING_MIGRATED_TAG, true);
            setCustomData(backpack, tag);
            refreshEquippedBackpack(player);
        }
    }

    /**
     * Stores a picked-up stack in the worn backpack and returns what did not fit, which the caller
     * keeps. The order of attempts is: music discs into jukebox modules, quivers, pouches and
     * sacks already holding the item, base slots, any pouch or sack, the Packing list, and echo
     * pouches last.
     */
    public static ItemStack routePickup(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return stack;
        }

        // Prefers the stack in the chest slot itself, otherwise the Curios one. Either way it is
        // written back by commitEquippedBackpack at the end.
        ItemStack backpack = getWritableEquippedBackpack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return stack;
        }

        var cap = backpackHandler(backpack, player.registryAccess());
        if (cap.isEmpty()) {
            return stack;
        }

        IItemHandler handler = cap.get();
        // Works on a copy, so the caller's stack is left as it is.
        ItemStack remaining = stack.copy();

        // Discs go first, so a jukebox module takes them before general storage does.
        for (int i = 0; i < 4 && !remaining.isEmpty(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty()
                    && JukeboxModuleHelper.isJukeboxModule(module)
                    && JukeboxModuleHelper.isMusicDisc(remaining)) {
                remaining = insertIntoJukeboxModule(player, backpack, i, remaining);
            }
        }

        // Quivers are filled before any other storage.
        for (int i = 0; i < 4 && !remaining.isEmpty(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty() && module.getItem() instanceof QuiverItem) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        // First pass: only pouches and sacks that already store this item, so matching items
        // collect in one place.
        for (int i = 0; i < 4 && !remaining.isEmpty(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty()
                    && !(module.getItem() instanceof EchoPouchItem)
                    && isGenericPickupStorageModule(module)
                    && moduleContainsMatchingItem(player, backpack, i, remaining)) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        // The module inserts above saved the stack through handlers of their own. Reloaded so
        // that saving the base slots below does not write the old module stacks back.
        handler = backpackHandler(backpack, player.registryAccess()).orElse(handler);
        for (int i = 4; i < 4 + ModConfig.COMMON.baseBackpackSlots.get() && !remaining.isEmpty(); i++) {
            remaining = handler.insertItem(i, remaining, false);
        }

        // Second pass: any pouch or sack with room, for whatever the base slots could not take.
        for (int i = 0; i < 4 && !remaining.isEmpty(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty()
                    && !(module.getItem() instanceof EchoPouchItem)
                    && isGenericPickupStorageModule(module)) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        // The Packing list comes after every slot and module, and before the echo pouches.
        if (hasPacking(backpack) && !remaining.isEmpty()) {
            remaining = insertIntoPackingDirect(backpack, remaining);
        }

        // Echo pouches are tried last of all.
        for (int i = 0; i < 4 && !remaining.isEmpty(); i++) {
            ItemStack module = handler.getStackInSlot(i);
            if (!module.isEmpty() && module.getItem() instanceof EchoPouchItem) {
                remaining = insertIntoModule(player, backpack, i, remaining);
            }
        }

        // Example: picking up 64 with 10 left over gives inserted 54, which triggers the
        // write-back, the resync and the sound. A pickup that stored nothing changes nothing and
        // plays no sound.
        int inserted = stack.getCount() - remaining.getCount();
        if (inserted > 0) {
            commitEquippedBackpack(player, backpack);
            refreshEquippedBackpack(player);
            // An open BackpackMenu is told to reload its packed view, as the stored counts changed
            // outside it.
            if (player.containerMenu instanceof BackpackMenu menu) {
                menu.refreshPackingFromExternalChange();
            }
            player.level().playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.BUNDLE_INSERT,
                    player.getSoundSource(),
                    0.8F,
                    0.9F + player.getRandom().nextFloat() * 0.2F);
        }

        return remaining;
    }

    /**
     * Adds a stack to the PackedItems counts of a backpack with Packing, up to the configured
     * capacity, and returns the part that did not fit. Nothing is changed without Packing.
     */
    public static ItemStack insertIntoPackingDirect(ItemStack backpack, ItemStack stack) {
        if (stack.isEmpty() || !hasPacking(backpack)) {
            return stack;
        }

        // Backpacks, module items and blacklisted items are never packed, so the whole stack is
        // returned.
        if (stack.getItem() instanceof BackpackItem
                || stack.getItem() instanceof IModuleItem
                || stack.is(ModTags.Items.BACKPACK_BLACKLIST)) {
            return stack;
        }

        // Only routePickup calls this, on the server, whose registries this returns.
        RegistryAccess registryAccess = fallbackRegistryAccess();
        CompoundTag tag = getCustomData(backpack);
        ListTag packed = tag.getList("PackedItems", 10);
        ItemStack remaining = stack.copy();

        // Each stored item costs 64 / maxStackSize units of capacity
        int capacity = ModConfig.COMMON.packedBackpackCapacity.get();
        int used = 0;
        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.getCompound(i);
            if (!entryTag.contains("Stack", 10)) {
                continue;
            }
            ItemStack template = ItemStack.parseOptional(registryAccess, entryTag.getCompound("Stack"));
            int count = entryTag.getInt("StoredCount");
            if (template.isEmpty() || count <= 0) {
                continue;
            }
            int maxStack = template.getMaxStackSize();
            // Example: a 64-stack item costs 1 unit, a 16-stack item costs 4 and a 1-stack item
            // costs 64. A non-positive maximum stack size is charged as 64.
            int costPerItem = maxStack <= 0 ? 64 : Math.max(1, 64 / maxStack);
            used += count * costPerItem;
        }

        int maxStack = remaining.getMaxStackSize();
        int costPerItem = maxStack <= 0 ? 64 : Math.max(1, 64 / maxStack);
        // Example: a capacity of 1000 with 900 used leaves 100 free, enough for 100 of a 64-stack
        // item or 25 of a 16-stack item.
        int free = Math.max(0, capacity - used);
        if (free <= 0 || costPerItem <= 0) {
            return remaining;
        }

        // Only the first entry equal by item and components is topped up, and the method returns
        // right after it, so an item never splits across entries.
        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.getCompound(i);
            if (!entryTag.contains("Stack", 10)) {
                continue;
            }
            ItemStack template = ItemStack.parseOptional(registryAccess, entryTag.getCompound("Stack"));
            if (!ItemStack.isSameItemSameComponents(template, remaining)) {
                continue;
            }

            // The integer division rounds down, so free units that are not enough for one whole
            // item are left unused.
            int canMove = Math.min(remaining.getCount(), free / costPerItem);
            if (canMove <= 0) {
                return remaining;
            }

            entryTag.putInt("StoredCount", entryTag.getInt("StoredCount") + canMove);
            packed.set(i, entryTag);
            tag.put("PackedItems", packed);
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            setCustomData(backpack, tag);
            remaining.shrink(canMove);
            return remaining;
        }

        // With no matching entry, a new entry is added that holds a one-count template and the
        // moved count.
        int canMove = Math.min(remaining.getCount(), free / costPerItem);
        if (canMove <= 0) {
            return remaining;
        }

        CompoundTag entryTag = new CompoundTag();
        ItemStack template = remaining.copy();
        template.setCount(1);
        entryTag.put("Stack", template.save(registryAccess));
        entryTag.putInt("StoredCount", canMove);
        packed.add(entryTag);
        tag.put("PackedItems", packed);
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        setCustomData(backpack, tag);

        remaining.shrink(canMove);
        return remaining;
    }

    /**
     * Tells whether the module at moduleIndex already holds an item matching stack under
     * ItemStack.isSameItemSameComponents. routePickup uses this to prefer modules that already store that item.
     */
    private static boolean moduleContainsMatchingItem(Player player, ItemStack backpack, int moduleIndex, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        var backpackHandlerOpt = backpackHandler(backpack, player.registryAccess());
        if (backpackHandlerOpt.isEmpty()) {
            return false;
        }

        var backpackHandler = backpackHandlerOpt.get();
        ItemStack moduleStack = backpackHandler.getStackInSlot(moduleIndex);
        if (moduleStack.isEmpty() || !(moduleStack.getItem() instanceof IModuleItem)) {
            return false;
        }
        // Echo pouch contents come from EchoPouchCapability, which needs the player.
        if (moduleStack.getItem() instanceof EchoPouchItem) {
            var echoHandler = EchoPouchCapability.getStackHandler(player, moduleStack);
            if (echoHandler == null) {
                return false;
            }
            for (int s = 0; s < echoHandler.getSlots(); s++) {
                ItemStack existing = echoHandler.getStackInSlot(s);
                if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                    return true;
                }
            }
            return false;
        }

        var moduleHandlerOpt = Optional.ofNullable(createModuleHandler(player, moduleStack));
        if (moduleHandlerOpt.isEmpty()) {
            return false;
        }

        var moduleHandler = moduleHandlerOpt.get();
        for (int s = 0; s < moduleHandler.getSlots(); s++) {
            ItemStack existing = moduleHandler.getStackInSlot(s);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The chest slot is checked first and its own stack is returned, then a backpack worn in
     * Curios. Without either, EMPTY is returned, which callers treat as no backpack.
     */
    private static ItemStack getWritableEquippedBackpack(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (chest.getItem() instanceof BackpackItem) {
            return chest;
        }

        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS) {
            return equipped.stack();
        }

        return ItemStack.EMPTY;
    }

    /**
     * Inserts into the module at moduleIndex and returns what is left. When anything went in, the
     * module is saved back into the backpack and the backpack flags are set. The caller then
     * commits the backpack.
     */
    private static ItemStack insertIntoModule(Player player, ItemStack backpack, int moduleIndex, ItemStack stack) {
        if (stack.isEmpty()) {
            return stack;
        }

        var backpackHandlerOpt = backpackHandler(backpack, player.registryAccess());
        if (backpackHandlerOpt.isEmpty()) {
            return stack;
        }

        var backpackHandler = backpackHandlerOpt.get();
        if (!(backpackHandler instanceof IItemHandlerModifiable modifiableBackpack)) {
            return stack;
        }

        ItemStack moduleStack = modifiableBackpack.getStackInSlot(moduleIndex);
        if (moduleStack.isEmpty() || !(moduleStack.getItem() instanceof IModuleItem)) {
            return stack;
        }

        // Stays null for a module whose handler cannot be changed, in which case the stack is
        // returned whole.
        IItemHandlerModifiable moduleHandler = null;
        if (moduleStack.getItem() instanceof EchoPouchItem) {
            moduleHandler = EchoPouchCapability.getStackHandler(player, moduleStack);
        } else {
            var moduleHandlerOpt = Optional.ofNullable(createModuleHandler(player, moduleStack));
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

        ItemStack remaining = stack.copy();
        // Slots are filled in order; each insertItem takes what fits and returns the rest.
        for (int i = 0; i < moduleHandler.getSlots() && !remaining.isEmpty(); i++) {
            remaining = moduleHandler.insertItem(i, remaining, false);
        }

        // Only when something moved are the module and the backpack saved.
        if (remaining.getCount() != stack.getCount()) {
            // For an ItemStackHandler module, its contents are written into the module stack's
            // "Inventory" and a copy of that stack is set back into the backpack's module slot.
            if (!( moduleStack.getItem() instanceof EchoPouchItem) && moduleHandler instanceof ItemStackHandler stackHandler) {
                CustomData.update(DataComponents.CUSTOM_DATA, moduleStack, data -> data.put("Inventory", stackHandler.serializeNBT(player.registryAccess())));
                modifiableBackpack.setStackInSlot(moduleIndex, moduleStack.copy());
            }
            if (moduleStack.getItem() instanceof EchoPouchItem) {
                // A linked pouch's storage is world saved data, which must be marked to be saved.
                EchoPouchCapability.markLinkedDirty(player, moduleStack);
            }
            // Marks the backpack changed. routePickup commits it afterwards.
            CompoundTag backpackTag = getCustomData(backpack);
            backpackTag.putBoolean("DirtyFlag", true);
            backpackTag.putBoolean("SyncFlag", true); // Ensure client update
            setCustomData(backpack, backpackTag);
        }

        return remaining;
    }

    /**
     * Exactly these five pouch and sack items take general pickups. Quivers, jukeboxes and echo
     * pouches have their own steps in routePickup.
     */
    private static boolean isGenericPickupStorageModule(ItemStack module) {
        Item item = module.getItem();
        return item == ItemRegistry.POUCH.get()
                || item == ItemRegistry.LATCHED_POUCH.get()
                || item == ItemRegistry.STUDDED_POUCH.get()
                || item == ItemRegistry.SACK.get()
                || item == ItemRegistry.PHANTOM_STITCH_SACK.get();
    }

    /**
     * Writes the backpack back where EquippedBackpackHelper finds it worn: a copy into the chest
     * slot, or the stack into Curios when Curios is loaded. If neither location applies, nothing
     * is written.
     */
    private static void commitEquippedBackpack(Player player, ItemStack backpack) {
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            player.setItemSlot(
                    EquipmentSlot.CHEST,
                    backpack.copy());
            return;
        }

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS
                && ModList.get().isLoaded("curios")) {
            CuriosCommonCompat.setEquippedBackpack(player, backpack);
        }
    }

    /**
     * In the chest slot this replaces the material's modifiers entirely. The base is always 2
     * armor. Plain bucklers add 2 armor. Reinforced ones add 3 armor and 1 toughness. Netherite
     * ones add 3 armor, 1.5 toughness and 0.05 knockback resistance.
     * The bucklers are read from the saved item ids, as this is called without a level.
     */
    @Override
    public ItemAttributeModifiers getDefaultAttributeModifiers(ItemStack stack) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        builder.add(Attributes.ARMOR, new AttributeModifier(
                BASE_ARMOR_ID,
                2.0D,
                AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);

        // Only the four module slots are read for bucklers.
        savedSlotItems(stack).ifPresent(handler -> {
            double armor = 0.0D;
            double toughness = 0.0D;
            double knockbackResistance = 0.0D;
            boolean reinforced = false;

            for (int i = 0; i < 4; i++) {
                ItemStack slotStack = handler.getStackInSlot(i);
                Item moduleItem = slotStack.getItem();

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

            // Caps: 4 armor while there are only plain bucklers, 6 once any reinforced or
            // netherite buckler is present, 3 toughness and 0.10 knockback resistance. Example:
            // two netherite bucklers give 6, 3 and 0.10, all at their caps; three plain ones give
            // 6 armor, capped to 4. The base 2 armor comes on top.
            double armorCap = reinforced ? 6.0D : 4.0D;
            armor = Math.min(armor, armorCap);
            toughness = Math.min(toughness, 3.0D);
            knockbackResistance = Math.min(knockbackResistance, 0.10D);

            // A modifier is added only when its amount is above zero, so a backpack without
            // bucklers carries only the base armor.
            if (armor > 0.0D) {
                builder.add(Attributes.ARMOR, new AttributeModifier(
                        BUCKLER_ARMOR_ID,
                        armor,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            }
            if (toughness > 0.0D) {
                builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(
                        TOUGHNESS_MODIFIER_ID,
                        toughness,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            }
            if (knockbackResistance > 0.0D) {
                builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(
                        KNOCKBACK_RESISTANCE_MODIFIER_ID,
                        knockbackResistance,
                        AttributeModifier.Operation.ADD_VALUE), EquipmentSlotGroup.CHEST);
            }
        });

        return builder.build();
    }

    /**
     * Handles two cases. Using a backpack while another is worn swaps their colour, dye and trim
     * in place of equipping the held one. Otherwise, with a chest-worn backpack that holds items,
     * using an item that would go into the chest slot is cancelled, so it cannot push the backpack
     * out.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Player player = event.getEntity();
        ItemStack heldStack = event.getItemStack();
        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedBackpack = equipped.stack();

        if (heldStack.getItem() instanceof BackpackItem) {
            if (!(equippedBackpack.getItem() instanceof BackpackItem)) {
                return;
            }

            // Cancelled on both sides, so the held backpack's own use runs on neither.
            // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.sidedSuccess(player.level().isClientSide));

            if (!player.level().isClientSide) {
                // Both stacks are changed in place. The worn one is then written back to where it
                // is worn, and the inventory menu is broadcast so the client sees both sides.
                swapBackpackCosmetics(equippedBackpack, heldStack);
                commitEquippedBackpack(player, equippedBackpack);
                player.getInventory().setChanged();
                var equipable = Equipable.get(equippedBackpack);
                if (equipable != null) {
                    player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                            equipable.getEquipSound().value(), SoundSource.PLAYERS, 1.0f, 1.0f);
                }

                if (player instanceof ServerPlayer serverPlayer) {
                    serverPlayer.inventoryMenu.broadcastChanges();
                }
            }
            return;
        }

        // A Curios backpack does not sit in the chest slot, so the chest can be used freely.
        if (equipped.location() != EquippedBackpackHelper.BackpackLocation.CHEST) {
            return;
        }

        if (!(equippedBackpack.getItem() instanceof BackpackItem)) {
            return;
        }

        // An empty backpack may be replaced like any chest item.
        if (!backpackHasItems(equippedBackpack)) {
            return;
        }

        if (heldStack.isEmpty()) {
            return;
        }

        if (wouldEquipIntoChest(heldStack, player)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    private static void swapBackpackCosmetics(ItemStack first, ItemStack second) {
        // Colour, trim and dye move together, so the two backpacks fully exchange their look.
        swapTag(first, second, "backpack_color");
        swapTag(first, second, "Trim");
        // On 1.21 the dye recipe writes backpack_dye and the smithing recipe the TRIM component.
        swapTag(first, second, "backpack_dye");
        swapTrim(first, second);
    }

    /**
     * Same swap for the TRIM data component. A side without a trim leaves the other without one.
     */
    private static void swapTrim(ItemStack first, ItemStack second) {
        ArmorTrim firstTrim = first.get(DataComponents.TRIM);
        ArmorTrim secondTrim = second.get(DataComponents.TRIM);

        if (secondTrim != null) {
            first.set(DataComponents.TRIM, secondTrim);
        } else {
            first.remove(DataComponents.TRIM);
        }

        if (firstTrim != null) {
            second.set(DataComponents.TRIM, firstTrim);
        } else {
            second.remove(DataComponents.TRIM);
        }
    }

    /**
     * Each value is copied before it moves, so neither stack shares a tag with the other. A key
     * missing on one side is removed from the other, so the exchange is exact.
     */
    private static void swapTag(ItemStack first, ItemStack second, String key) {
        CompoundTag firstTag = getCustomData(first);
        CompoundTag secondTag = getCustomData(second);
        net.minecraft.nbt.Tag firstValue = firstTag.contains(key) ? firstTag.get(key).copy() : null;
        net.minecraft.nbt.Tag secondValue = secondTag.contains(key) ? secondTag.get(key).copy() : null;

        if (secondValue != null) {
            firstTag.put(key, secondValue);
        } else {
            firstTag.remove(key);
        }

        if (firstValue != null) {
            secondTag.put(key, firstValue);
        } else {
            secondTag.remove(key);
        }

        setCustomData(first, firstTag);
        setCustomData(second, secondTag);
    }

    /**
     * Chest-slot armor, or any item that can act as an elytra for this player.
     */
    private static boolean wouldEquipIntoChest(ItemStack stack, Player player) {
        Item item = stack.getItem();
        if (item instanceof ArmorItem armorItem) {
            return armorItem.getEquipmentSlot() == EquipmentSlot.CHEST;
        }

        return item instanceof ElytraItem || stack.canElytraFly(player);
    }

    /**
     * Checks every saved slot, modules included, by item id only, then the PackedItems entries. It
     * needs no registries, so it also works where no level is at hand.
     */
    public static boolean backpackHasItems(ItemStack backpackStack) {
        boolean handlerHasItems = savedSlotItems(backpackStack)
                .map(handler -> {
                    for (int i = 0; i < handler.getSlots(); i++) {
                        if (!handler.getStackInSlot(i).isEmpty()) {
                            return true;
                        }
                    }
                    return false;
                })
                .orElse(false);

        if (handlerHasItems) {
            return true;
        }

        CompoundTag tag = getCustomData(backpackStack);
        // 9 is the list tag type: PackedItems must be present as a list.
        if (tag == null || !tag.contains("PackedItems", 9)) {
            return false;
        }

        ListTag packed = tag.getList("PackedItems", 10);
        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entryTag = packed.getCompound(i);
            if (!entryTag.contains("Stack", 10)) {
                continue;
            }
            // A template counts only when its item id resolves and its StoredCount is positive.
            ItemStack template = savedItem(entryTag.getCompound("Stack"));
            int count = entryTag.getInt("StoredCount");
            if (!template.isEmpty() && count > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Whether a module slot of the worn backpack holds a spyglass.
     */
    public static boolean hasSpyglassModule(Player player) {
        return hasModule(player, module -> module.is(Items.SPYGLASS));
    }

    /**
     * Same check as hasSpyglassModule, for a Cobblemon pokedex (any "cobblemon:pokedex*" item, as
     * BackpackCapabilityProvider.isCobblemonPokedex matches it) in a module slot.
     */
    public static boolean hasPokedexModule(Player player) {
        return hasModule(player, BackpackCapabilityProvider::isCobblemonPokedex);
    }

    /**
     * Same check as hasSpyglassModule, for an Ancient Sieve module.
     */
    public static boolean hasAncientSieveModule(Player player) {
        return hasModule(player, module -> module.getItem() instanceof AncientSieveItem);
    }

    /**
     * Whether one of the four module slots of the worn backpack holds a matching item.
     */
    private static boolean hasModule(Player player, java.util.function.Predicate<ItemStack> matches) {
        ItemStack backpack = EquippedBackpackHelper.getStack(player);
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return false;
        }

        return backpackHandler(backpack, player.registryAccess())
                .map(handler -> {
                    for (int i = 0; i < 4; i++) {
                        if (matches.test(handler.getStackInSlot(i))) {
                            return true;
                        }
                    }
                    return false;
                })
                .orElse(false);
    }

    /**
     * True when the player's own inventory would take at least part of the stack: a slot holding
     * the same item with room left, or an empty main inventory slot.
     */
    public static boolean vanillaInventoryCanAccept(Player player, ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        Inventory inventory = player.getInventory();
        return inventory.getSlotWithRemainingSpace(stack) >= 0 || inventory.getFreeSlot() >= 0;
    }

    /**
     * Swaps the main-hand item with toolbox slot "slot" of the worn backpack. Slots are counted
     * across all toolbox modules in module order, as ToolboxPreviewOverlay shows them. The toolbox
     * and the backpack are saved back and the worn backpack is resynced. An item the toolbox
     * refuses, or two empty sides, change nothing.
     */
    public static void swapToolboxSlot(Player player, int slot) {
        if (slot < 0) {
            return;
        }

        ItemStack backpack = getWritableEquippedBackpack(player);
        var backpackHandlerOpt = backpackHandler(backpack, player.registryAccess());
        if (backpackHandlerOpt.isEmpty()
                || !(backpackHandlerOpt.get() instanceof IItemHandlerModifiable backpackHandler)) {
            return;
        }

        // Example: toolboxes with 9 slots in modules 0 and 2 make slot 12 local slot 3 of the
        // toolbox in module 2. A slot past all toolboxes ends the loop without a change.
        int runningSlot = 0;
        for (int moduleIndex = 0; moduleIndex < 4; moduleIndex++) {
            // Copied, so nothing changes in the backpack's slot until setStackInSlot writes the
            // whole toolbox back.
            ItemStack toolboxStack = backpackHandler.getStackInSlot(moduleIndex).copy();
            if (!(toolboxStack.getItem() instanceof ToolboxItem)) {
                continue;
            }

            // Built with the player's registries, so each change is saved into toolboxStack.
            ItemStackHandler toolboxHandler = ToolboxItem.createInventory(toolboxStack, player.registryAccess());
            int slots = toolboxHandler.getSlots();
            if (slot >= runningSlot + slots) {
                runningSlot += slots;
                continue;
            }

            int localSlot = slot - runningSlot;
            ItemStack held = player.getMainHandItem().copy();
            ItemStack stored = toolboxHandler.getStackInSlot(localSlot).copy();
            if (held.isEmpty() && stored.isEmpty()) {
                return;
            }
            if (!held.isEmpty() && !toolboxHandler.isItemValid(localSlot, held)) {
                return;
            }

            // The held item goes into the toolbox, the toolbox into the backpack, and the
            // toolbox's old item into the main hand. The backpack is then committed and resynced.
            toolboxHandler.setStackInSlot(localSlot, held);
            backpackHandler.setStackInSlot(moduleIndex, toolboxStack);
            player.setItemInHand(InteractionHand.MAIN_HAND, stored);
            commitEquippedBackpack(player, backpack);
            refreshEquippedBackpack(player);
            return;
        }
    }

    /**
     * Saves a handler built from the worn backpack (for example a menu's) into the backpack's
     * "Inventory", keeping components the fresh snapshot lacks, then writes the backpack back
     * where it is worn and resyncs it.
     */
    public static void saveBackpackHandlerAndSync(ServerPlayer player, ItemStack backpack, IItemHandler handler) {
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return;
        }

        // Only an ItemStackHandler is saved into the stack. For other handlers the backpack is
        // still written back and resynced as it is.
        if (handler instanceof ItemStackHandler stackHandler) {
            CompoundTag tag = getCustomData(backpack);
            tag.put("Inventory", BackpackCapabilityProvider.serializeInventorySafely(backpack, stackHandler, player.registryAccess()));
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            setCustomData(backpack, tag);
        }

        commitEquippedBackpack(player, backpack);
        refreshEquippedBackpack(player);
    }

    /**
     * Bag o' Wind charge stored on the backpack under "BagOWindCharge"; 0 when absent.
     */
    public static int getBagOWindCharge(ItemStack backpack) {
        return getCustomData(backpack).getInt("BagOWindCharge");
    }

    /**
     * The maximum charge defined in CommonEvents.
     */
    public static int getBagOWindMaxCharge() {
        return CommonEvents.BAG_O_WIND_MAX_CHARGE;
    }

    /**
     * Runs for every backpack stack the player carries, but only the one equal to the worn
     * backpack by ItemStack.matches (item, count and components) ticks its modules.
     */
    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int itemSlot, boolean isSelected) {
        if (!(entity instanceof Player player)) {
            return;
        }

        ItemStack equippedBackpack = EquippedBackpackHelper.getStack(player);
        if (!ItemStack.matches(equippedBackpack, stack)) {
            return;
        }

        tickPassiveModules(player, stack, level);

        // Attributes are refreshed only when the backpack is worn in the chest slot.
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (ItemStack.matches(chest, stack)) {
            refreshPlayerAttributes(player);
        }
    }

    /**
     * Takes the first valid PackedItems entry and puts up to one full stack of it into slotIndex,
     * replacing whatever that slot held. The entry's count goes down, and the entry is removed at
     * zero. Example: StoredCount 100 of a 64-stack item puts 64 into the slot and leaves 36.
     */
    public static void pullNextPackedItemIntoSlot(Player player, ItemStack backpack, int slotIndex) {
        CompoundTag tag = getCustomData(backpack);
        if (tag == null || !tag.contains("PackedItems", 9)) {
            return;
        }

        ListTag packed = tag.getList("PackedItems", 10);
        if (packed.isEmpty()) {
            return;
        }

        var cap = backpackHandler(backpack, player.registryAccess());
        if (cap.isEmpty()) {
            return;
        }

        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable)) {
            return;
        }

        for (int i = 0; i < packed.size(); i++) {
            CompoundTag entry = packed.getCompound(i);
            if (!entry.contains("Stack", 10)) {
                continue;
            }

            ItemStack template = ItemStack.parseOptional(player.registryAccess(), entry.getCompound("Stack"));
            int stored = entry.getInt("StoredCount");
            if (template.isEmpty() || stored <= 0) {
                continue;
            }

            int move = Math.min(template.getMaxStackSize(), stored);

            ItemStack extracted = template.copy();
            extracted.setCount(move);

            modifiable.setStackInSlot(slotIndex, extracted);
            stored -= move;

            if (stored <= 0) {
                // Removing an entry shifts the later ones, but the method returns right after, so
                // the loop index does not matter.
                packed.remove(i);
            } else {
                entry.putInt("StoredCount", stored);
            }

            // Read again: the handler has saved the filled slot into the stack meanwhile.
            tag = getCustomData(backpack);
            tag.put("PackedItems", packed);
            tag.putBoolean("DirtyFlag", true);
            tag.putBoolean("SyncFlag", true);
            setCustomData(backpack, tag);

            refreshEquippedBackpack(player);
            return;
        }
    }

    /**
     * Refills each empty base slot with one call to pullNextPackedItemIntoSlot. That call loads
     * its own handler. The handler loaded here is used only to see which slots are empty, and each
     * pull fills a different slot from the one checked next.
     */
    public static void fillAllEmptySlotsFromCache(Player player, ItemStack backpack) {
        var cap = backpackHandler(backpack, player.registryAccess());
        if (cap.isEmpty())
            return;
        IItemHandler handler = cap.get();
        if (!(handler instanceof IItemHandlerModifiable modifiable))
            return;

        int baseStart = 4;
        int baseEnd = baseStart + ModConfig.COMMON.baseBackpackSlots.get() - 1;

        for (int slot = baseStart; slot <= baseEnd; slot++) {
            ItemStack current = modifiable.getStackInSlot(slot);
            if (!current.isEmpty())
                continue;

            pullNextPackedItemIntoSlot(player, backpack, slot);
        }
    }

    /**
     * Remove then add, so the current chest stack's modifiers replace those with the same ids.
     */
    public static void refreshPlayerAttributes(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        if (!(chest.getItem() instanceof BackpackItem)) {
            return;
        }
        player.getAttributes().removeAttributeModifiers(chestModifiers(chest));
        player.getAttributes().addTransientAttributeModifiers(chestModifiers(chest));
    }

    /**
     * On the server: refreshes the chest modifiers or writes the stack back into Curios, marks the
     * inventory changed and broadcasts the open menus. For a chest backpack it also sends the
     * player an equipment packet with a copy of the stack.
     */
    public static void refreshEquippedBackpack(Player player) {
        if (player.level().isClientSide) {
            return;
        }

        EquippedBackpackHelper.EquippedBackpack equipped = EquippedBackpackHelper.find(player);
        ItemStack equippedStack = equipped.stack();
        if (!(equippedStack.getItem() instanceof BackpackItem)) {
            return;
        }

        if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
            refreshPlayerAttributes(player);
        } else if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CURIOS
                && ModList.get().isLoaded("curios")) {
            CuriosCommonCompat.setEquippedBackpack(player, equippedStack);
        }

        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
            if (equipped.location() == EquippedBackpackHelper.BackpackLocation.CHEST) {
                serverPlayer.connection.send(new net.minecraft.network.protocol.game.ClientboundSetEquipmentPacket(
                        serverPlayer.getId(),
                        List.of(Pair.of(EquipmentSlot.CHEST, equippedStack.copy()))));
            }
        }
    }

    /**
     * Whether moving a backpack that holds items out of its slot should be refused. That is the
     * case when nothing is carried, or when the carried item would go into the chest: chest armor,
     * an elytra-capable item or another backpack. An empty backpack is never blocked.
     */
    public static boolean shouldBlockChestSlotSwap(Player player, ItemStack slotStack, ItemStack carriedStack) {
        if (!(slotStack.getItem() instanceof BackpackItem)) {
            return false;
        }

        if (!backpackHasItems(slotStack)) {
            return false;
        }

        if (carriedStack.isEmpty()) {
            return true;
        }

        Item item = carriedStack.getItem();
        if (item instanceof ArmorItem armorItem) {
            return armorItem.getEquipmentSlot() == EquipmentSlot.CHEST;
        }

        return item instanceof ElytraItem
                || carriedStack.canElytraFly(player)
                || (carriedStack.getItem() instanceof BackpackItem);
    }

    /**
     * Only the inventory mark and the menu broadcasts of refreshEquippedBackpack, without
     * attributes, the Curios write-back or the equipment packet.
     */
    public static void refreshEquippedBackpackLite(Player player) {
        if (player.level().isClientSide) {
            return;
        }
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.inventoryMenu.broadcastChanges();
        }
    }

    /**
     * A backpack can glide when one of its four module slots holds an elytra-like item, as judged
     * by isBackpackElytra.
     */
    @Override
    public boolean canElytraFly(ItemStack stack, LivingEntity entity) {
        var cap = backpackHandler(stack, entity.registryAccess());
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
        // On the server, once every 20 flight ticks (at ticks 19, 39 and so on), the first elytra
        // module gets its own flight tick and is written back. The result is always true, so the
        // flight goes on whatever the module's tick returned.
        if (!entity.level().isClientSide && (flightTicks + 1) % 20 == 0) {
            backpackHandler(stack, entity.registryAccess()).ifPresent(handler -> {
                if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    ItemStack slotStack = handler.getStackInSlot(i);
                    if (isBackpackElytra(slotStack, entity)) {
                        slotStack.elytraFlightTick(entity, flightTicks);
                        modifiable.setStackInSlot(i, slotStack.copy());
                        return;
                    }
                }
            });
        }
        return true;
    }

    /**
     * Three tests in turn: an ElytraItem, any item that says it can glide for this entity, or a
     * registry path that contains "elytra".
     */
    private static boolean isBackpackElytra(ItemStack stack, @Nullable LivingEntity entity) {
        if (stack.isEmpty()) {
            return false;
        }
        if (stack.getItem() instanceof ElytraItem) {
            return true;
        }
        if (entity != null && stack.canElytraFly(entity)) {
            return true;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (id == null) {
            return false;
        }

        String path = id.getPath().toLowerCase();
        return path.contains("elytra");
    }

    public static void tickPassiveModules(Player player, ItemStack stack, Level level) {
        CompoundTag backpackTag = getCustomData(stack);

        // With Packing, any base-slot item triggers the packing. An empty base only sets the
        // migrated flag. Without Packing, the flag is removed.
        if (hasPacking(stack)) {
            boolean hasBaseItems = backpackHandler(stack, player.registryAccess()).map(handler -> {
                int baseStart = 4;
                int baseEnd = baseStart + ModConfig.COMMON.baseBackpackSlots.get() - 1;
                for (int i = baseStart; i <= baseEnd; i++) {
                    if (!handler.getStackInSlot(i).isEmpty()) {
                        return true;
                    }
                }
                return false;
            }).orElse(false);

            if (hasBaseItems) {
                ensurePackingMigrationState(player, stack);
            } else if (!backpackTag.getBoolean(PACKING_MIGRATED_TAG)) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putBoolean(PACKING_MIGRATED_TAG, true));
            }
        } else if (backpackTag.contains(PACKING_MIGRATED_TAG)) {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.remove(PACKING_MIGRATED_TAG));
        }

        backpackHandler(stack, player.registryAccess()).ifPresent(handler -> {
            if (!(handler instanceof IItemHandlerModifiable modifiable)) {
                return;
            }

            boolean needsSync = false;
            for (int i = 0; i < 4; i++) {
                ItemStack moduleStack = handler.getStackInSlot(i);
                Item moduleItem = moduleStack.getItem();

                if (moduleItem instanceof FarmingPotItem farmingPot) {
                    // A change is detected by hashing the module's custom data before and after
                    // its tick; 0 is used when there is no data. Only a changed module is written
                    // back and synced into an open menu.
                    int before = moduleStack.has(DataComponents.CUSTOM_DATA) ? getCustomData(moduleStack).hashCode() : 0;
                    farmingPot.tickModule(moduleStack, level);
                    int after = moduleStack.has(DataComponents.CUSTOM_DATA) ? getCustomData(moduleStack).hashCode() : 0;

                    if (before != after) {
                        modifiable.setStackInSlot(i, moduleStack.copy());
                        needsSync = true;
                        syncOpenMenuModule(player, i, moduleStack);
                    }
                } else if (moduleStack.getItem() instanceof CookingPotItem cookingPot) {
                    int before = moduleStack.has(DataComponents.CUSTOM_DATA) ? getCustomData(moduleStack).hashCode() : 0;
                    cookingPot.tickModule(moduleStack, level);
                    int after = moduleStack.has(DataComponents.CUSTOM_DATA) ? getCustomData(moduleStack).hashCode() : 0;

                    if (before != after) {
                        modifiable.setStackInSlot(i, moduleStack.copy());
                        needsSync = true;
                        syncOpenMenuModule(player, i, moduleStack);
                    }
                } else if (JukeboxModuleHelper.isJukeboxModule(moduleStack)
                        && player instanceof ServerPlayer serverPlayer) {
                    // Jukebox playback is ticked only for a server player and gets the backpack,
                    // the handler and the module slot.
                    JukeboxModuleHelper.tickPlayback(serverPlayer, stack, handler, i, moduleStack);
                }
            }

            AbstractContainerMenu openMenu = player.containerMenu;
            // The backpack's ActiveModule follows the moduleIndex of an open BackpackMenu and is
            // written only when the two differ.
            if (openMenu instanceof BackpackMenu backpackMenu
                    && getCustomData(stack).getInt("ActiveModule") != backpackMenu.moduleIndex) {
                CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putInt("ActiveModule", backpackMenu.moduleIndex));
                needsSync = true;
            }
            if (needsSync) {
                // One SyncFlag write and one menu broadcast cover all changes made in this tick.
                CustomData.update(DataComponents.CUSTOM_DATA, stack, data -> data.putBoolean("SyncFlag", true));
                player.containerMenu.broadcastChanges();
            }
        });
    }

    /**
     * Same steps as insertIntoModule, but only for music discs going into a jukebox module. The
     * jukebox stack is always set back into the backpack slot once anything moved.
     */
    private static ItemStack insertIntoJukeboxModule(Player player, ItemStack backpack, int moduleIndex,
            ItemStack stack) {
        if (stack.isEmpty() || !JukeboxModuleHelper.isMusicDisc(stack)) {
            return stack;
        }

        var backpackHandlerOpt = backpackHandler(backpack, player.registryAccess());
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

        var jukeboxHandlerOpt = Optional.ofNullable(createModuleHandler(player, jukeboxStack));
        if (jukeboxHandlerOpt.isEmpty()) {
            return stack;
        }

        var jukeboxHandler = jukeboxHandlerOpt.get();
        ItemStack remaining = stack.copy();
        for (int i = 0; i < jukeboxHandler.getSlots() && !remaining.isEmpty(); i++) {
            remaining = jukeboxHandler.insertItem(i, remaining, false);
        }

        if (remaining.getCount() != stack.getCount()) {
            if (jukeboxHandler instanceof ItemStackHandler stackHandler) {
                CustomData.update(DataComponents.CUSTOM_DATA, jukeboxStack, data -> data.put("Inventory", stackHandler.serializeNBT(player.registryAccess())));
                modifiableBackpack.setStackInSlot(moduleIndex, jukeboxStack.copy());
            } else {
                // A handler of another kind has saved itself into the jukebox stack already.
                modifiableBackpack.setStackInSlot(moduleIndex, jukeboxStack.copy());
            }
            CompoundTag backpackTag = getCustomData(backpack);
            backpackTag.putBoolean("DirtyFlag", true);
            backpackTag.putBoolean("SyncFlag", true);
            setCustomData(backpack, backpackTag);
        }

        return remaining;
    }

    @Override
    public boolean isDamageable(ItemStack stack) {
        // The backpack never takes durability damage, although it is armor, and getMaxDamage below
        // returns 0 to match.
        return false;
    }

    @Override
    public int getMaxDamage(ItemStack stack) {
        return 0;
    }

    /**
     * Level of the enchantment with this key in the stack's ENCHANTMENTS component; 0 if absent.
     */
    private static int enchantmentLevel(ItemStack stack, ResourceKey<Enchantment> key) {
        for (var entry : stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).entrySet()) {
            if (entry.getKey().is(key)) {
                return entry.getIntValue();
            }
        }
        return 0;
    }

    /**
     * The backpack's own handler, loaded with these registries. Each change made through it is
     * saved into the stack's custom data, as the Forge capability's was. Empty for anything that
     * is not a backpack. (The NeoForge item capability of the backpack is built without registries
     * and sees an empty backpack, so it is not used here.)
     */
    private static Optional<IItemHandler> backpackHandler(ItemStack backpack, RegistryAccess registryAccess) {
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return Optional.empty();
        }
        return Optional.of(BackpackCapabilityProvider.createHandlerFor(backpack, registryAccess));
    }

    /**
     * A module's own handler, built with the player's registries so that changes are saved into
     * the module stack, as BackpackMenu builds them. Echo pouches use the echo storage; other
     * items fall back to their item-handler capability. Null when there is none.
     */
    @Nullable
    private static IItemHandler createModuleHandler(Player player, ItemStack moduleStack) {
        RegistryAccess registryAccess = player.registryAccess();
        if (moduleStack.getItem() instanceof EchoPouchItem) {
            return EchoPouchCapability.getStackHandler(player, moduleStack);
        }
        if (moduleStack.getItem() instanceof PouchItem) {
            return PouchItem.createInventory(moduleStack, registryAccess);
        }
        if (moduleStack.getItem() instanceof SackItem) {
            return SackItem.createInventory(moduleStack, registryAccess);
        }
        if (moduleStack.getItem() instanceof QuiverItem) {
            return QuiverItem.createInventory(moduleStack, registryAccess);
        }
        if (JukeboxModuleHelper.isJukeboxModule(moduleStack)) {
            return new JukeboxModuleCapability(moduleStack, registryAccess);
        }
        return moduleStack.getCapability(Capabilities.ItemHandler.ITEM);
    }

    /**
     * The saved "Inventory" read by item id alone: each saved slot holds one plain stack of its
     * item, without components. It needs no registries, for callers that have no level at hand,
     * and tells which slots are filled and with what item.
     */
    private static Optional<IItemHandler> savedSlotItems(ItemStack backpack) {
        if (!(backpack.getItem() instanceof BackpackItem)) {
            return Optional.empty();
        }

        ListTag items = getCustomData(backpack).getCompound("Inventory").getList("Items", 10);
        // The size is at least 4 and grows to the highest saved Slot + 1, capped at 256. Example:
        // entries in slots 0 and 30 give a size of 31.
        int size = 4;
        for (int i = 0; i < items.size(); i++) {
            size = Math.max(size, Math.min(items.getCompound(i).getInt("Slot") + 1, 256));
        }

        ItemStackHandler view = new ItemStackHandler(size);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.getCompound(i);
            int slot = entry.getInt("Slot");
            // Negative slots and slots above 255 are dropped.
            if (slot >= 0 && slot < size) {
                view.setStackInSlot(slot, savedItem(entry));
            }
        }
        return Optional.of(view);
    }

    /**
     * A plain stack of the item named by a saved stack's "id"; empty when the id is missing or
     * unknown.
     */
    private static ItemStack savedItem(CompoundTag savedStack) {
        ResourceLocation id = ResourceLocation.tryParse(savedStack.getString("id"));
        return id == null ? ItemStack.EMPTY : new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    /**
     * For code reached without a level: the running server's registries, or else the built-in
     * ones alone (stacks whose components need data-driven registries then fail to load).
     */
    private static RegistryAccess fallbackRegistryAccess() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null
                ? server.registryAccess()
                : RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    }

    /**
     * A copy of the stack's custom data; changes take effect only through setCustomData.
     */
    private static CompoundTag getCustomData(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void setCustomData(ItemStack stack, CompoundTag tag) {
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    /**
     * The stack's attribute modifiers for the chest slot, in the form AttributeMap takes.
     */
    private static Multimap<Holder<Attribute>, AttributeModifier> chestModifiers(ItemStack stack) {
        Multimap<Holder<Attribute>, AttributeModifier> modifiers = HashMultimap.create();
        stack.forEachModifier(EquipmentSlot.CHEST, modifiers::put);
        return modifiers;
    }

    /**
     * An open BackpackMenu holds its own copy of the backpack's slots and does not reload them,
     * so a module changed by a tick is copied into it as well; otherwise the menu would show, and
     * later save, the old module.
     */
    private static void syncOpenMenuModule(Player player, int moduleIndex, ItemStack moduleStack) {
        if (player.containerMenu instanceof BackpackMenu menu) {
            menu.syncModuleStackFromPassiveTick(moduleIndex, moduleStack);
        }
    }
}
