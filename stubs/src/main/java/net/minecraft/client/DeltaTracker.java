// Stand-in for Minecraft's DeltaTracker: the partial tick of the current frame.
package net.minecraft.client;

public interface DeltaTracker {
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The game's timer; the host sets the partial tick. */
    class Timer implements DeltaTracker {
        private float partialTick;
        private boolean paused;
        public void setPartialTick(float partialTick) { this.partialTick = partialTick; }
        @Override public float getGameTimeDeltaPartialTick(boolean runsNormally) { return !runsNormally && paused ? 0.0F : partialTick; }
    }
}
