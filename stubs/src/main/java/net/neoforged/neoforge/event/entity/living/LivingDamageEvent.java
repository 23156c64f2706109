// Stand-in for NeoForge's LivingDamageEvent: fired before (Pre) and after (Post) a living entity takes damage.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

// The stand-in passes the amounts directly instead of NeoForge's DamageContainer.
public abstract class LivingDamageEvent extends LivingEvent {
    protected LivingDamageEvent(LivingEntity entity) {
        super(entity);
    }

    public static class Pre extends LivingDamageEvent {
        private float newDamage;

        public Pre(LivingEntity entity, float damage) {
            super(entity);
            this.newDamage = damage;
        }

        public float getNewDamage() {
            return newDamage;
        }
    }

    public static class Post extends LivingDamageEvent {
        public Post(LivingEntity entity) {
            super(entity);
        }
    }
}
