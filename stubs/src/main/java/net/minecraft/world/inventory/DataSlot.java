// Stand-in for Minecraft's DataSlot: one int a menu syncs; remembers the last value to spot changes.
package net.minecraft.world.inventory;

public abstract class DataSlot {
    private int prevValue;

    public static DataSlot forContainer(ContainerData data, int index) {
        return new DataSlot() {
            @Override public int get() { return data.get(index); }
            @Override public void set(int value) { data.set(index, value); }
        };
    }

    public static DataSlot shared(int[] values, int index) {
        return new DataSlot() {
            @Override public int get() { return values[index]; }
            @Override public void set(int value) { values[index] = value; }
        };
    }

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;
            @Override public int get() { return value; }
            @Override public void set(int value) { this.value = value; }
        };
    }

    public abstract int get();

    public abstract void set(int value);

    /** True when the value differs from the one seen at the previous call. */
    public boolean checkAndClearUpdateFlag() {
        int now = get();
        boolean changed = now != prevValue;
        prevValue = now;
        return changed;
    }
}
