// Stand-in for Minecraft's LootTable: the pools a loot roll draws from, loaded from data.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
