// Stand-in for Minecraft's ExperienceOrb: experience points lying in the level; on pickup they first mend worn Mending items.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private int value;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        this.value = value;
    }

    /** The player takes the orb: points first repair a damaged Mending item, the rest become experience. */
    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || !(player instanceof ServerPlayer serverPlayer)) return;
        int left = repairPlayerItems(serverPlayer, value);
        if (left > 0) player.giveExperiencePoints(left);
        discard();
    }

    /** One damaged, worn Mending item (chosen at random) is repaired by 2 damage per point; returns the points left. */
    private int repairPlayerItems(ServerPlayer player, int points) {
        List<ItemStack> candidates = new ArrayList<>();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = player.getItemBySlot(slot);
            if (!stack.isEmpty() && stack.isDamaged() && stack.getTagEnchantments().keySet().stream().anyMatch(h -> h.is(Enchantments.MENDING))) candidates.add(stack);
        }
        if (candidates.isEmpty()) return points;
        ItemStack chosen = candidates.get(player.getRandom().nextInt(candidates.size()));
        int repair = Math.min(points * 2, chosen.getDamageValue());
        chosen.setDamageValue(chosen.getDamageValue() - repair);
        int left = points - repair / 2;
        return left > 0 ? repairPlayerItems(player, left) : 0;
    }
}
