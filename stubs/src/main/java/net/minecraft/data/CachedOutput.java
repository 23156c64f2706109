// Stand-in for Minecraft's CachedOutput: where data providers write generated files (skipping unchanged ones).
package net.minecraft.data;

import com.google.common.hash.HashCode;
import java.io.IOException;
import java.nio.file.Path;

public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] bytes, HashCode hash) throws IOException;
}
