/*
 * Defines the mod's six key mappings under the modular_backpacks category. It registers them when
 * the client collects key mappings, so they appear in the controls screen and are saved in
 * options.
 */
package it.callefen.modular_backpacks.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.lwjgl.glfw.GLFW;

@EventBusSubscriber(modid = "modular_backpacks", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ModKeybindings {
    public static final KeyMapping OPEN_BACKPACK = new KeyMapping(
            "key.modular_backpacks.open_backpack",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_B,
            "key.categories.modular_backpacks"
    );

    /**
     * The cycle and clear mappings start unbound through the unknown key, so players must assign
     * them.
     */
    public static final KeyMapping CYCLE_MODULE_CW = new KeyMapping(
            "key.modular_backpacks.cycle_module_cw",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.modular_backpacks"
    );

    public static final KeyMapping CYCLE_MODULE_CCW = new KeyMapping(
            "key.modular_backpacks.cycle_module_ccw",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.modular_backpacks"
    );

    public static final KeyMapping CLEAR_MODULE = new KeyMapping(
            "key.modular_backpacks.clear_module",
            InputConstants.Type.KEYSYM,
            InputConstants.UNKNOWN.getValue(),
            "key.categories.modular_backpacks"
    );

    public static final KeyMapping MODULE_SELECT = new KeyMapping(
            "key.modular_backpacks.module_select",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_LEFT_ALT,
            "key.categories.modular_backpacks"
    );

    /**
     * This constructor takes a raw key code, and -1 is the GLFW unknown key, so module use also
     * starts unbound as a keyboard mapping.
     */
    public static final KeyMapping MODULE_USE = new KeyMapping(
            "key.modular_backpacks.module_use",
            -1,
            "key.categories.modular_backpacks"
    );

    private ModKeybindings() {
    }

    @SubscribeEvent
    public static void register(RegisterKeyMappingsEvent event) {
        // A mapping declared above but not registered here would not show in the controls screen.
        event.register(OPEN_BACKPACK);
        event.register(MODULE_SELECT);
        event.register(MODULE_USE);
        event.register(CYCLE_MODULE_CW);
        event.register(CYCLE_MODULE_CCW);
        event.register(CLEAR_MODULE);
    }
}
