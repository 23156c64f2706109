package it.callefen.modular_backpacks.items;

import it.callefen.modular_backpacks.config.ModConfig;
import it.callefen.modular_backpacks.items.data.IModuleItem;
import it.callefen.modular_backpacks.items.data.ModuleSlotRole;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A module whose slots are not stored on the stack. An unlinked pouch opens the wearer's own
 * inventory (attachment ModAttachments.ECHO_POUCH); a pouch linked to a sculk sensor opens the
 * inventory EchoPouchSavedData keeps for that link id, so every pouch linked to the same sensor
 * shares it.
 */
public class EchoPouchItem extends Item implements IModuleItem {

    /**
     * CUSTOM_DATA key of the link id. Its form is "dimension|x,y,z", for example
     * "minecraft:overworld|12,64,-3", so equal ids mean the same sensor block.
     */
    private static final String LINKED_SENSOR_KEY = "LinkedSensor";

    private final String modelId;

    /**
     * The slot number from ItemRegistry is not kept: both shared inventories (the attachment and
     * EchoPouchSavedData) are sized from the echoPouchSlots config, so the module must report that
     * same count.
     */
    public EchoPouchItem(Properties properties, int slots, String modelId) {
        super(properties);
        this.modelId = modelId;
    }

    /**
     * Returns null for an unlinked pouch, which callers read as "use the player's own inventory".
     */
    public static String getLinkedSensorId(ItemStack stack) {
        CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        String id = tag.contains(LINKED_SENSOR_KEY, Tag.TAG_STRING) ? tag.getString(LINKED_SENSOR_KEY) : "";
        return id.isEmpty() ? null : id;
    }

    /**
     * Using the pouch on a sculk sensor (plain or calibrated) links it to that block. Using it on a
     * second sensor re-links it; the old shared inventory stays with the old sensor's id. The
     * client only swings the arm, since the server writes the stack and syncs it back.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);
        if (!state.is(Blocks.SCULK_SENSOR) && !state.is(Blocks.CALIBRATED_SCULK_SENSOR)) {
            return super.useOn(context);
        }

        if (!level.isClientSide) {
            String linkId = level.dimension().location() + "|" + pos.getX() + "," + pos.getY() + "," + pos.getZ();
            ItemStack stack = context.getItemInHand();
            CompoundTag tag = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
            tag.putString(LINKED_SENSOR_KEY, linkId);
            stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public String getModelId() {
        return modelId;
    }

    @Override
    public int getTotalSlots() {
        return ModConfig.COMMON.echoPouchSlots.get();
    }

    /**
     * Every slot is an echo slot, which gives the slots their echo look in BackpackScreen.
     */
    @Override
    public ModuleSlotRole getSlotRole(ItemStack moduleStack, int index) {
        return ModuleSlotRole.ECHO;
    }
}
