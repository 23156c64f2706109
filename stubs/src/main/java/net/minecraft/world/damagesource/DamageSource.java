// Stand-in for Minecraft's DamageSource: one hit's damage type (the entities behind it are not kept).
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DamageSource {
    private final Holder<DamageType> type;

    public DamageSource(Holder<DamageType> type) { this.type = type; }

    public String getMsgId() { return type.value().msgId(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }

    @Override public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
