// Stand-in for Minecraft's DeltaTracker: the partial tick and tick deltas of the current frame.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DefaultValue(0.0F);
    DeltaTracker ONE = new DefaultValue(1.0F);

    float getGameTimeDeltaTicks();
    float getGameTimeDeltaPartialTick(boolean runsNormally);
    float getRealtimeDeltaTicks();

    record DefaultValue(float value) implements DeltaTracker {
        @Override public float getGameTimeDeltaTicks() { return value; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return value; }
        @Override public float getRealtimeDeltaTicks() { return value; }
    }

    /** The game's timer; the host sets the partial tick. */
    class Timer implements DeltaTracker {
        private float deltaTicks = 1.0F;
        private float partialTick;
        private boolean paused;
        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
        public void pause() { paused = true; }
        public void unPause() { paused = false; }
        @Override public float getGameTimeDeltaTicks() { return deltaTicks; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return !runsNormally && paused ? 0.0F : partialTick; }
        @Override public float getRealtimeDeltaTicks() { return deltaTicks; }
    }
}
