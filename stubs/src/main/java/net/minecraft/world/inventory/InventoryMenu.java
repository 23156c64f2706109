// Stand-in for Minecraft's InventoryMenu: the player's own menu (2x2 crafting, armour, inventory, hotbar, offhand).
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.StackedContents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * Builds the player's own 46-slot menu and recomputes its 2x2 crafting result on the server.
 * Unlike Minecraft's, the constructor takes no active flag. slotsChanged assembles any matching
 * recipe without asking the result container whether this player may use it and without checking
 * enabled features, then sends the result through broadcastChanges rather than its own slot
 * packet. The armour slots show no empty-slot icons, and they let a player take out armour whose
 * enchantments prevent removal, which Minecraft refuses outside creative mode.
 */
public class InventoryMenu extends RecipeBookMenu<CraftingInput, CraftingRecipe> {
    public static final int RESULT_SLOT = 0;
    public static final int CRAFT_SLOT_START = 1;
    public static final int CRAFT_SLOT_END = 5;
    public static final int ARMOR_SLOT_START = 5;
    public static final int ARMOR_SLOT_END = 9;
    public static final int INV_SLOT_START = 9;
    public static final int INV_SLOT_END = 36;
    public static final int USE_ROW_SLOT_START = 36;
    public static final int USE_ROW_SLOT_END = 45;
    public static final int SHIELD_SLOT = 45;
    public static final ResourceLocation BLOCK_ATLAS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_HELMET = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_helmet");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_CHESTPLATE = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_chestplate");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_LEGGINGS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_leggings");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_BOOTS = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_boots");
    public static final ResourceLocation EMPTY_ARMOR_SLOT_SHIELD = ResourceLocation.withDefaultNamespace("item/empty_armor_slot_shield");
    private static final EquipmentSlot[] SLOT_IDS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};

    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory playerInventory, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(playerInventory.player, craftSlots, resultSlots, 0, 154, 28));
        for (int row = 0; row < 2; row++) {
            for (int col = 0; col < 2; col++) addSlot(new Slot(craftSlots, col + row * 2, 98 + col * 18, 18 + row * 18));
        }
        for (int i = 0; i < 4; i++) {
            EquipmentSlot equipmentSlot = SLOT_IDS[i];
            addSlot(new ArmorSlot(playerInventory, 39 - i, 8, 8 + i * 18, equipmentSlot, owner));
        }
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col + (row + 1) * 9, 8 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(playerInventory, col, 8 + col * 18, 142));
        addSlot(new Slot(playerInventory, 40, 77, 62));
    }

    /** An armour slot: holds one item that can be worn in its equipment slot. */
    static class ArmorSlot extends Slot {
        private final EquipmentSlot slot;
        private final Player owner;

        ArmorSlot(Container container, int index, int x, int y, EquipmentSlot slot, Player owner) {
            super(container, index, x, y);
            this.slot = slot;
            this.owner = owner;
        }

        @Override public int getMaxStackSize() { return 1; }

        @Override public boolean mayPlace(ItemStack stack) { return stack.canEquip(slot, owner); }
    }

    @Override public void fillCraftSlotsStackedContents(StackedContents contents) { craftSlots.fillStackedContents(contents); }

    @Override
    public void clearCraftingContent() {
        resultSlots.clearContent();
        craftSlots.clearContent();
    }

    @Override
    public boolean recipeMatches(RecipeHolder<CraftingRecipe> recipe) {
        return recipe.value().matches(craftSlots.asCraftInput(), owner.level());
    }

    /** Recomputes the 2x2 result on the server. */
    @Override
    public void slotsChanged(Container container) {
        Level level = owner.level();
        if (level.isClientSide) return;
        CraftingInput input = craftSlots.asCraftInput();
        ItemStack result = ItemStack.EMPTY;
        Optional<RecipeHolder<CraftingRecipe>> recipe = level.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level);
        if (recipe.isPresent()) {
            resultSlots.setRecipeUsed(recipe.get());
            result = recipe.get().value().assemble(input, level.registryAccess());
        }
        resultSlots.setItem(0, result);
        broadcastChanges();
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        resultSlots.clearContent();
        if (!player.level().isClientSide) clearContainer(player, craftSlots);
    }

    @Override public boolean stillValid(Player player) { return true; }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        EquipmentSlot wanted = armorSlotFor(stack, player);
        if (index == RESULT_SLOT) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, true)) return ItemStack.EMPTY;
            slot.onQuickCraft(stack, result);
        } else if (index >= CRAFT_SLOT_START && index < CRAFT_SLOT_END || index >= ARMOR_SLOT_START && index < ARMOR_SLOT_END) {
            if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (wanted != null && wanted.getType() == EquipmentSlot.Type.HUMANOID_ARMOR && !slots.get(8 - wanted.getIndex()).hasItem()) {
            int target = 8 - wanted.getIndex();
            if (!moveItemStackTo(stack, target, target + 1, false)) return ItemStack.EMPTY;
        } else if (wanted == EquipmentSlot.OFFHAND && !slots.get(SHIELD_SLOT).hasItem()) {
            if (!moveItemStackTo(stack, SHIELD_SLOT, SHIELD_SLOT + 1, false)) return ItemStack.EMPTY;
        } else if (index >= INV_SLOT_START && index < INV_SLOT_END) {
            if (!moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (index >= USE_ROW_SLOT_START && index < USE_ROW_SLOT_END) {
            if (!moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (!moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        if (index == RESULT_SLOT) player.drop(stack, false);
        return result;
    }

    /** The armour or offhand slot the stack would be worn in, or null. */
    private static EquipmentSlot armorSlotFor(ItemStack stack, Player player) {
        for (EquipmentSlot slot : SLOT_IDS) if (stack.canEquip(slot, player)) return slot;
        return null;
    }

    @Override public boolean canTakeItemForPickAll(ItemStack stack, Slot slot) { return slot.container != resultSlots && super.canTakeItemForPickAll(stack, slot); }

    @Override public int getResultSlotIndex() { return RESULT_SLOT; }

    @Override public int getGridWidth() { return craftSlots.getWidth(); }

    @Override public int getGridHeight() { return craftSlots.getHeight(); }

    @Override public int getSize() { return 5; }

    @Override public RecipeBookType getRecipeBookType() { return RecipeBookType.CRAFTING; }

    @Override public boolean shouldMoveToInventory(int slotIndex) { return slotIndex != getResultSlotIndex(); }
}
