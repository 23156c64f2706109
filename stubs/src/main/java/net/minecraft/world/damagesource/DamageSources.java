// Stand-in for Minecraft's DamageSources: makes damage sources of the vanilla types.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;

public class DamageSources {
    private static final Map<ResourceKey<DamageType>, Holder<DamageType>> TYPES = new HashMap<>();

    public DamageSources() {}


    private static Holder<DamageType> type(ResourceKey<DamageType> key) {
        synchronized (TYPES) {
            // Message ids are the key's path here, not vanilla's registry data.
            return TYPES.computeIfAbsent(key, k -> new Holder.Reference<>(k, new DamageType(k.location().getPath())));
        }
    }

    public DamageSource source(ResourceKey<DamageType> key) { return new DamageSource(type(key)); }

    public DamageSource generic() { return source(DamageTypes.GENERIC); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL); }
    public DamageSource fall() { return source(DamageTypes.FALL); }
    public DamageSource starve() { return source(DamageTypes.STARVE); }
}
