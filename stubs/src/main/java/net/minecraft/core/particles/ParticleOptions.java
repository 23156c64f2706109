// Stand-in for Minecraft's ParticleOptions: one particle spawn's type and its parameters.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
