// Stand-in for Minecraft's ClientboundSetEquipmentPacket: tells clients what an entity wears in each slot.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;
import java.util.List;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public record ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) implements Packet<Object> {
    public ClientboundSetEquipmentPacket {
        slots = List.copyOf(slots);
    }
}
