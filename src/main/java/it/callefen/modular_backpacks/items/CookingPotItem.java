/*
 * Implements a cooking pot backpack module that smelts the item in its input slot into three
 * output slots. Its four-slot inventory lives in the stack's custom data under "Inventory" and is
 * rebuilt from that tag each time it is needed. A server-side tick keeps a game-time deadline in
 * "CookFinishTime"; when the deadline passes, one input item is turned into the smelting result.
 * Each write through saveTag also sets the "DirtyFlag" and "SyncFlag" markers. EMPTY_LOOKUP is
 * both a fallback registry provider and a sentinel that stops handler edits from being saved.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.capability.ModItemCapabilities;
import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * Cooking Pot backpack module.
 * <p>
 * - 4 slots: 1 input (smeltable) + 3 outputs (module slots 1..3)
 * - Auto-smelts items from slot 0 (using SMELTING recipe type)
 */
public class CookingPotItem extends Item implements IModuleItem {

    private final String modelId;

    /**
     * A registry provider with no entries, checked by identity in onContentsChanged to tell
     * handlers that must not save themselves.
     */
    private static final HolderLookup.Provider EMPTY_LOOKUP = HolderLookup.Provider.create(Stream.empty());


    public CookingPotItem(Properties props, String modelId) {
        super(props);
        this.modelId = modelId;
    }

    /** Cooking time in ticks, taken from the config. */
    public static int getCookTime() {
        // Read on every call, so a config change affects the next deadline that is set, not one
        // already stored.
        return ModConfig.COMMON.cookingCookTime.get();
    }

    public static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Exposes the inventory as an item handler capability, using server registries when they
        // are available and the empty provider otherwise.
        event.registerItem(Capabilities.ItemHandler.ITEM,
                (stack, ctx) -> createInventory(stack, ModItemCapabilities.serverRegistriesOr(EMPTY_LOOKUP)),
                ItemRegistry.COOKING_POT.get());
    }

    public static ItemStackHandler createInventory(ItemStack stack, HolderLookup.Provider registries) {
        // Four slots: index 0 is the input and 1 to 3 are outputs.
        ItemStackHandler handler = new ItemStackHandler(4) {

            @Override
            protected void onContentsChanged(int slot) {

                // Any change to the input cancels the "CookPausedAfterOne" state, and emptying the
                // input also drops the pending deadline so no cook finishes on nothing.
                if (slot == 0) {
                    CompoundTag tag = getTag(stack);
                    tag.remove("CookPausedAfterOne");

                    ItemStack input = getStackInSlot(0);

                    if (input.isEmpty()) {
                        tag.remove("CookFinishTime");
                    }

                    saveTag(stack, tag);
                }

                // Handlers built with the empty provider keep their slot edits in memory and never
                // write the inventory back to the stack.
                if (registries == EMPTY_LOOKUP) return;

                saveInventory(stack, this, registries);
            }

            @Override
            public boolean isItemValid(int slot, ItemStack stackIn) {
                // Outputs reject all inserted items, and the input refuses backpacks; tickModule
                // fills outputs through setStackInSlot instead.
                if (slot == 0) return !(stackIn.getItem() instanceof BackpackItem);
                return false;
            }
        };

        CompoundTag tag = getTag(stack);
        if (tag.contains("Inventory")) {
            handler.deserializeNBT(registries, tag.getCompound("Inventory"));
        }

        return handler;
    }

    private static CompoundTag getTag(ItemStack stack) {
        // Returns a copy, so changes to it only reach the stack through saveTag.
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
    }

    private static void saveTag(ItemStack stack, CompoundTag tag) {
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler handler) {
        saveInventory(stack, handler, EMPTY_LOOKUP);
    }

    public static void saveInventory(ItemStack stack, ItemStackHandler handler,
            HolderLookup.Provider registries) {

        CompoundTag tag = getTag(stack);
        tag.put("Inventory", handler.serializeNBT(registries));
        tag.putBoolean("DirtyFlag", true);
        tag.putBoolean("SyncFlag", true);
        saveTag(stack, tag);
    }


    public void tickModule(ItemStack stack, Level level) {
        if (level.isClientSide) return;

        // The inventory uses real registries here, so each setStackInSlot below also saves to the
        // stack through onContentsChanged.
        ItemStackHandler inv = createInventory(stack, level.registryAccess());
        CompoundTag tag = getTag(stack);

        long now = level.getGameTime();

        ItemStack input = inv.getStackInSlot(0);


        // An empty input, an input with no smelting recipe, or an empty result all clear the
        // deadline so that cooking starts fresh later.
        if (input.isEmpty()) {
            tag.remove("CookFinishTime");
            saveTag(stack, tag);
            return;
        }


        Optional<RecipeHolder<SmeltingRecipe>> recipe = level.getRecipeManager()
                .getRecipeFor(RecipeType.SMELTING, new SingleRecipeInput(input), level);

        if (recipe.isEmpty()) {
            tag.remove("CookFinishTime");
            saveTag(stack, tag);
            return;
        }

        ItemStack result = recipe.get().value()
                .getResultItem(level.registryAccess())
                .copy();

        if (result.isEmpty()) {
            tag.remove("CookFinishTime");
            saveTag(stack, tag);
            return;
        }

        int outSlot = getOutputSlot(inv, result);

        // When no output has room the deadline is kept, so cooking finishes as soon as space frees
        // up if the deadline has already passed.
        if (outSlot == -1) {
            return;
        }


        // The first tick with a valid recipe only sets the deadline; for example, with a cook time
        // of 200 at game time 1000, the item is done at tick 1200 or later.
        if (!tag.contains("CookFinishTime")) {
            tag.putLong("CookFinishTime", now + getCookTime());
            saveTag(stack, tag);
            return;
        }

        long finish = tag.getLong("CookFinishTime");

        if (now < finish) {
            return;
        }

        // Only one item is used per deadline, even if several deadlines have passed.
        ItemStack newInput = input.copy();
        newInput.shrink(1);

        ItemStack out = inv.getStackInSlot(outSlot);

        if (out.isEmpty()) {
            inv.setStackInSlot(outSlot, result.copy());
        } else {
            ItemStack grown = out.copy();
            grown.grow(result.getCount());
            inv.setStackInSlot(outSlot, grown);
        }

        inv.setStackInSlot(0, newInput);


        // The tag is read again because the slot writes above already saved the stack, which makes
        // the earlier copy stale.
        tag = getTag(stack);
        tag.remove("CookFinishTime");

        // The next deadline counts from now when input is left, so a stack of items cooks one at a
        // time, spaced by the cook time.
        if (!newInput.isEmpty()) {
            tag.putLong("CookFinishTime",
                    level.getGameTime() + getCookTime());
        }

        tag.put("Inventory", inv.serializeNBT(level.registryAccess()));

        saveTag(stack, tag);
    }

    private int getOutputSlot(IItemHandler inv, ItemStack result) {
        // Scans outputs 1 to 3 in order and takes the first slot that is empty or can hold the
        // whole result; for example, 63 of a matching item with a result of 1 and a limit of 64
        // still fits, since 63 + 1 = 64.
        for (int i = 1; i <= 3; i++) {
            ItemStack s = inv.getStackInSlot(i);

            if (s.isEmpty()) return i;

            if (ItemStack.isSameItemSameComponents(s, result)
                    && s.getCount() + result.getCount() <= s.getMaxStackSize()) {
                return i;
            }
        }
        return -1;
    }


    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));

        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, ctx, tooltip, flag);
            return;
        }

        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.modular_backpacks.cooking.1").withStyle(ChatFormatting.DARK_GRAY));


        super.appendHoverText(stack, ctx, tooltip, flag);
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public int getTotalSlots() {
        return 4;
    }

    @Override
    public int[] getSlotPosition(int slotIndex) {
        // The input sits at fixed coordinates apart from the outputs.
        if (slotIndex == 0) {
            return new int[]{-41, 46};
        }

        int startX = MODULE_SLOT_BASE_X;

        // Outputs are laid out left to right from the interface's base position; slot 3 is at the
        // base plus two spacings, all at height 79.
        int x = startX + (slotIndex - 1) * MODULE_SLOT_SPACING;

        return new int[]{x, 79};
    }

    @Override
    public ModuleSlotRole getSlotRole(ItemStack moduleStack, int slotIndex) {
        // Slot 0 is the cooking input, indexes below the total of four are results, and larger
        // indexes are disabled.
        if (slotIndex == 0) {
            return ModuleSlotRole.COOKING;
        }

        if (slotIndex < getTotalSlots()) {
            return ModuleSlotRole.RESULT;
        }

        return ModuleSlotRole.DISABLED;
    }
}
