// Stand-in for Minecraft's Equipable: an item worn in a fixed equipment slot, with its equip sound.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    default Holder<SoundEvent> getEquipSound() { return SoundEvents.ARMOR_EQUIP_GENERIC; }

    /** Puts the held stack on, handing back what was worn there; fails when the same stack is already worn. */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        ItemStack back = worn.isEmpty() ? held : worn.copyAndClear();
        ItemStack put = player.isCreative() ? held.copy() : held.copyAndClear();
        player.setItemSlot(slot, put);
        return InteractionResultHolder.sidedSuccess(back, level.isClientSide());
    }

    /** The stack's item as an Equipable, or null. */
    static Equipable get(ItemStack stack) { return stack.getItem() instanceof Equipable equipable ? equipable : null; }
}
