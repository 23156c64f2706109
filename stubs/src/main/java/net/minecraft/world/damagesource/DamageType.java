// Stand-in for Minecraft's DamageType: a kind of damage (its message id and the hunger it costs).
package net.minecraft.world.damagesource;

public record DamageType(String msgId, float exhaustion) {
    public DamageType(String msgId) { this(msgId, 0.1F); }
}
