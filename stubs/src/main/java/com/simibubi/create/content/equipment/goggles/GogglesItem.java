// Stand-in for Create's GogglesItem: the engineer's goggles, worn on the head or counted as worn by other mods' predicates.
package com.simibubi.create.content.equipment.goggles;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

public class GogglesItem extends Item {
    private static final List<Predicate<Player>> IS_WEARING_PREDICATES = new ArrayList<>();

    public GogglesItem(Properties properties) {
        super(properties);
    }

    /** Another mod tells Create when a player counts as wearing goggles somewhere else. */
    public static void addIsWearingPredicate(Predicate<Player> predicate) {
        IS_WEARING_PREDICATES.add(predicate);
    }

    /** Create asks this before it shows the goggle overlay. */
    public static boolean isWearingGoggles(Player player) {
        if (player.getItemBySlot(EquipmentSlot.HEAD).getItem() instanceof GogglesItem) return true;
        for (Predicate<Player> predicate : IS_WEARING_PREDICATES) if (predicate.test(player)) return true;
        return false;
    }
}
