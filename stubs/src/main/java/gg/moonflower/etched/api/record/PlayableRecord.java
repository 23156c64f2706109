// Stand-in for Etched's PlayableRecord: an item that holds a record to play, and the calls that play one from an entity.
package gg.moonflower.etched.api.record;

import gg.moonflower.etched.api.sound.SoundTracker;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public interface PlayableRecord {
    /** The address of the record's track, or null when the stack holds none. */
    String getUrl(ItemStack stack);

    static boolean isPlayableRecord(ItemStack stack) {
        return stack.getItem() instanceof PlayableRecord record && record.getUrl(stack) != null;
    }

    /** Plays the record from the entity, from its start when restart is set (else a record already playing goes on). */
    static void playEntityRecord(Entity entity, ItemStack record, boolean restart) {
        // Etched sends this to the clients around the entity; the one client here runs in this process.
        if (!entity.level().isClientSide() && isPlayableRecord(record)) {
            SoundTracker.playEntityRecord(((PlayableRecord) record.getItem()).getUrl(record), entity, restart);
        }
    }

    static void stopEntityRecord(Entity entity) {
        if (!entity.level().isClientSide()) SoundTracker.stopEntityRecord(entity.getId());
    }
}
