// Stand-in for Minecraft's Containers: drops a container's items (or one stack) into the world as item entities.
package net.minecraft.world;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /** Spawns the stack near (x, y, z) in randomly sized pieces with a small random push, as vanilla does. */
    public static void dropItemStack(Level level, double x, double y, double z, ItemStack stack) {
        RandomSource random = level.getRandom();
        double size = 0.25; // about an item entity's width
        double spread = 1.0 - size;
        double px = Math.floor(x) + random.nextDouble() * spread + size / 2;
        double py = Math.floor(y) + random.nextDouble() * spread;
        double pz = Math.floor(z) + random.nextDouble() * spread + size / 2;
        while (!stack.isEmpty()) {
            ItemEntity entity = new ItemEntity(level, px, py, pz, stack.split(random.nextInt(21) + 10));
            entity.setDeltaMovement(random.nextGaussian() * 0.05, random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
            level.addFreshEntity(entity);
        }
    }
}
