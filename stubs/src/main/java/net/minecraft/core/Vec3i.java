// Stand-in for Minecraft's Vec3i: an immutable integer vector, the base of BlockPos.
package net.minecraft.core;

/**
 * Holds an integer x, y, z; toString gives "[1, 2, 3]" here, where Minecraft's gives "Vec3i{x=1,
 * y=2, z=3}" for the same vector.
 */
public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }

    public Vec3i offset(int dx, int dy, int dz) { return new Vec3i(x + dx, y + dy, z + dz); }

    public double distSqr(Vec3i other) {
        double dx = x - other.getX(), dy = y - other.getY(), dz = z - other.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    public boolean closerThan(Vec3i other, double distance) { return distSqr(other) < distance * distance; }

    @Override public int compareTo(Vec3i o) {
        if (y != o.getY()) return Integer.compare(y, o.getY());
        if (z != o.getZ()) return Integer.compare(z, o.getZ());
        return Integer.compare(x, o.getX());
    }

    @Override public boolean equals(Object o) {
        return this == o || o instanceof Vec3i other && x == other.getX() && y == other.getY() && z == other.getZ();
    }

    @Override public int hashCode() { return (y + z * 31) * 31 + x; }

    @Override public String toString() { return "[" + x + ", " + y + ", " + z + "]"; }
}
