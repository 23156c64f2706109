// Stand-in for Minecraft's Options: the key mappings and the few game options the mod reads (all settable by the host).
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import net.minecraft.sounds.SoundSource;

public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keySprint = new KeyMapping("key.sprint", 341, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keySwapOffhand = new KeyMapping("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping keyChat = new KeyMapping("key.chat", 84, "key.categories.multiplayer");
    public final KeyMapping keyCommand = new KeyMapping("key.command", 47, "key.categories.multiplayer");
    public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", 294, "key.categories.misc");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    /**
     * Only these 25 plus added ones; Minecraft's list also has mappings such as screenshot,
     * fullscreen and player list.
     */
    public KeyMapping[] keyMappings;

    public boolean hideGui;
    private CameraType cameraType = CameraType.FIRST_PERSON;
    private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
    private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);
    private final Map<SoundSource, OptionInstance<Double>> soundVolumes = new EnumMap<>(SoundSource.class);

    /**
     * Fixed defaults, no options file is read, unlike Minecraft's Options, which loads saved
     * settings when constructed.
     */
    public Options() {
        for (int i = 0; i < 9; i++) keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), 49 + i, "key.categories.inventory");
        keyMappings = new KeyMapping[] {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint, keyDrop,
                keyInventory, keyChat, keyCommand, keyPickItem, keyTogglePerspective, keySwapOffhand};
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 9);
        System.arraycopy(keyHotbarSlots, 0, keyMappings, keyMappings.length - 9, 9);
        for (SoundSource s : SoundSource.values()) soundVolumes.put(s, new OptionInstance<>("soundCategory." + s.getName(), 1.0));
    }

    /** NeoForge's RegisterKeyMappingsEvent appends the mod's mappings here. */
    public void addKeyMapping(KeyMapping key) {
        keyMappings = Arrays.copyOf(keyMappings, keyMappings.length + 1);
        keyMappings[keyMappings.length - 1] = key;
    }
    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
    public OptionInstance<Integer> fov() { return fov; }
    /**
     * Always the option's value here; Minecraft's takes the smaller of it and a server-sent render
     * distance when one is set.
     */
    public int getEffectiveRenderDistance() { return renderDistance.get(); }
    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) { return soundVolumes.get(source); }
    public float getSoundSourceVolume(SoundSource source) { return getSoundSourceOptionInstance(source).get().floatValue(); }
}
