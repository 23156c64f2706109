// Stand-in for NeoForge's FluidType: a fluid's physical properties, such as its temperature.
package net.neoforged.neoforge.fluids;

public class FluidType {
    public static final int BUCKET_VOLUME = 1000;
    public static final FluidType EMPTY = new FluidType(Properties.create());
    public static final FluidType WATER = new FluidType(Properties.create().temperature(300));
    public static final FluidType LAVA = new FluidType(Properties.create().temperature(1300).lightLevel(15));

    private final int temperature;

    public FluidType(Properties properties) {
        this.temperature = properties.temperature;
    }

    /** The sound this fluid makes for the action; none of the fluid types here has one. */
    public net.minecraft.sounds.SoundEvent getSound(net.neoforged.neoforge.common.SoundAction action) { return null; }

    public int getTemperature(FluidStack stack) { return temperature; }

    /** Whether placing this fluid there makes it vanish: never, as the host's one world, the overworld, is not ultra-warm. */
    public boolean isVaporizedOnPlacement(net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidStack stack) { return false; }

    public void onVaporize(net.minecraft.world.entity.player.Player player, net.minecraft.world.level.Level level, net.minecraft.core.BlockPos pos, FluidStack stack) {}

    public static final class Properties {
        private int temperature = 300;

        public static Properties create() { return new Properties(); }
        public Properties temperature(int temperature) { this.temperature = temperature; return this; }
        public Properties lightLevel(int lightLevel) { return this; }
    }
}
