/*
 * Calls the etched mod's record API only through reflection, so this class loads and runs when
 * that mod is absent. Each public method returns false if the mod is not loaded, if its input is
 * missing, or if anything throws. Playing, stopping and the record check each look up a static
 * method on PlayableRecord and invoke it with a null receiver. Before the first play, a one-time
 * step tries to set a static boolean in the mod's main class to true.
 */
package it.callefen.modular_backpacks.compat;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

public final class EtchedJukeboxCompat {
    /**
     * This flag is shared by every call and is never reset, so the flag step is attempted at most
     * once while the class stays loaded.
     */
    private static boolean packetWorkaroundTried = false;

    private EtchedJukeboxCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded("etched");
    }

    public static boolean isPlayableEtchedRecord(ItemStack stack) {
        if (!isLoaded() || stack.isEmpty()) {
            return false;
        }

        try {
            Class<?> playableRecordClass = Class.forName("gg.moonflower.etched.api.record.PlayableRecord");
            Object result = playableRecordClass.getMethod("isPlayableRecord", ItemStack.class).invoke(null, stack);
            // A null or non-Boolean result counts as false.
            return result instanceof Boolean value && value;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean playEntityRecord(Entity entity, ItemStack stack, boolean restart) {
        if (!isLoaded() || entity == null || stack.isEmpty()) {
            return false;
        }

        try {
            // This runs before the play call so the flag is already in place for the very first
            // record played.
            applyEtched510PacketWorkaround();

            Class<?> playableRecordClass = Class.forName("gg.moonflower.etched.api.record.PlayableRecord");
            playableRecordClass
                    .getMethod("playEntityRecord", Entity.class, ItemStack.class, boolean.class)
                    .invoke(null, entity, stack, restart);
            // True means only that the reflective call returned without throwing, not that any
            // sound actually started.
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean stopEntityRecord(Entity entity) {
        if (!isLoaded() || entity == null) {
            return false;
        }

        try {
            Class<?> playableRecordClass = Class.forName("gg.moonflower.etched.api.record.PlayableRecord");
            playableRecordClass.getMethod("stopEntityRecord", Entity.class).invoke(null, entity);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    // Tries once to force Etched's static SOPHSTICATED_CORE_LOADED flag to true via Unsafe.
    private static void applyEtched510PacketWorkaround() {
        if (packetWorkaroundTried)
            return;

        // The flag is set before the attempt, so a failure or early return also stops any later
        // retry.
        packetWorkaroundTried = true;

        try {
            Class<?> etchedClass = Class.forName("gg.moonflower.etched.core.Etched");
            Field sophisticatedField = etchedClass.getDeclaredField("SOPHSTICATED_CORE_LOADED");
            sophisticatedField.setAccessible(true);

            // If the field already reads true, nothing is written.
            if (sophisticatedField.getBoolean(null)) {
                return;
            }

            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafeField = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafeField.setAccessible(true);
            Object unsafe = theUnsafeField.get(null);

            // The field is located through its static base object and offset and written with a
            // volatile put, so other threads see the new value.
            Method staticFieldBase = unsafeClass.getMethod("staticFieldBase", Field.class);
            Method staticFieldOffset = unsafeClass.getMethod("staticFieldOffset", Field.class);
            Method putBooleanVolatile = unsafeClass.getMethod("putBooleanVolatile", Object.class, long.class, boolean.class);

            Object base = staticFieldBase.invoke(unsafe, sophisticatedField);
            long offset = (Long) staticFieldOffset.invoke(unsafe, sophisticatedField);
            putBooleanVolatile.invoke(unsafe, base, offset, true);
        } catch (Throwable ignored) {
            // Best effort workaround only. If unavailable, keep standard play path.
        }
    }
}
