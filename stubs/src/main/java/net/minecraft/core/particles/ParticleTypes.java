// Stand-in for Minecraft's ParticleTypes: the vanilla particle types the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> BLOCK = new ParticleType<>(false) {};
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>(false) {};
    public static final SimpleParticleType NOTE = new SimpleParticleType(false);

    private ParticleTypes() {}
}
