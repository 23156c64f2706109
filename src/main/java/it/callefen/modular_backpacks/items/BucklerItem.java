/*
 * Defines a buckler backpack module with three tiers (iron, diamond or netherite) set by two flags
 * given at construction. It builds tooltips and picks repair items for its tier. The flags set
 * which item repairs it, but the tooltip text is chosen by comparing the stack's item against the
 * registered buckler entries. As a module it reports a model ID and no inventory slots.
 */
package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.registry.ItemRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

/**
 * Three variants: normal (iron), reinforced (diamond) and netherite.
 */
public class BucklerItem extends Item implements IModuleItem {

    /**
     * Tier flags are fixed at construction; when both are true, the netherite behaviour wins in
     * isValidRepairItem because that check comes first.
     */
    private final boolean isReinforced;
    private final boolean isNetherite;
    /**
     * Model ID passed in by the registry and returned unchanged by getModelId.
     */
    private final String modelId;

    /**
     * @param props Item properties.
     * @param isReinforced Whether this is the reinforced (diamond) variant.
     * @param isNetherite Whether this is the netherite variant.
     * @param modelId Model ID of this module.
     */
    public BucklerItem(Properties props, boolean isReinforced, boolean isNetherite, String modelId) {
        super(props);
        this.isReinforced = isReinforced;
        this.isNetherite = isNetherite;
        this.modelId = modelId;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // The generic module line is added first, so it appears whether or not Shift is held.
        tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_module").withStyle(ChatFormatting.GRAY));
        // Without Shift, only the hint line is added and the method returns early, so the variant
        // details appear only while Shift is held.
        if (!Screen.hasShiftDown()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.hold_shift").withStyle(ChatFormatting.DARK_GRAY));
            super.appendHoverText(stack, ctx, tooltip, flag);
            return;
        }

        // The variant is found by identity against each registry entry rather than from the flags,
        // so a stack of another item adds only the generic lines.
        if (stack.getItem() == ItemRegistry.BUCKLER.get()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.buckler.1").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.buckler.2").withStyle(ChatFormatting.DARK_GRAY));
        }
        if (stack.getItem() == ItemRegistry.REINFORCED_BUCKLER.get()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.reinforced_buckler.1").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.reinforced_buckler.2").withStyle(ChatFormatting.DARK_GRAY));
        }
        // The netherite variant gets four description lines instead of two.
        if (stack.getItem() == ItemRegistry.NETHERITE_BUCKLER.get()) {
            tooltip.add(Component.translatable("tooltip.modular_backpacks.backpack_rightclick").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.netherite_buckler.1").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.netherite_buckler.2").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.netherite_buckler.3").withStyle(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.translatable("tooltip.modular_backpacks.netherite_buckler.4").withStyle(ChatFormatting.DARK_GRAY));
        }

        // The superclass is called last, after all variant lines, so its lines come after this
        // module's text.
        super.appendHoverText(stack, ctx, tooltip, flag);
    }

    public boolean isValidRepairItem(ItemStack toRepair, ItemStack repair) {
        // Order matters: netherite scrap repairs the netherite tier, then diamonds the reinforced
        // tier, and iron ingots any buckler with neither flag set.
        if (isNetherite) return repair.is(Items.NETHERITE_SCRAP);
        if (isReinforced) return repair.is(Items.DIAMOND);
        return repair.is(Items.IRON_INGOT);
    }

    @Override
    public String getModelId() {
        return this.modelId;
    }
    @Override
    public int getTotalSlots() {
        // Zero slots, so the module offers no inventory of its own.
        return 0;
    }

    @Override
    public int[] getSlotPosition(int slotIndex) {
        // Returns the same far off-screen coordinates for any index, including indexes beyond the
        // zero slots reported.
        return new int[]{-2000, -2000};
    }

    public boolean isReinforced() {
        return isReinforced;
    }

    public boolean isNetherite() {
        return isNetherite;
    }
}
