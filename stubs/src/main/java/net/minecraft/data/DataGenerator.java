// Stand-in for Minecraft's DataGenerator: collects the data providers of a data run and runs them in order.
package net.minecraft.data;

import com.google.common.hash.Hashing;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataGenerator {
    private final PackOutput vanillaPackOutput;
    private final Map<String, DataProvider> providersToRun = new LinkedHashMap<>();
    private final List<Path> written = new ArrayList<>();

    public DataGenerator(Path rootOutputFolder) {
        this.vanillaPackOutput = new PackOutput(rootOutputFolder);
    }

    public PackOutput getPackOutput() { return vanillaPackOutput; }

    /** Providers are kept by name, so adding one with a name already used throws, as in the real generator. */
    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) {
            String id = provider.getName();
            if (providersToRun.putIfAbsent(id, provider) != null) throw new IllegalStateException("Duplicate provider: " + id);
        }
        return provider;
    }

    /** Runs each provider to completion in the order added; a file is rewritten only when its bytes differ from the disk. */
    public void run() throws IOException {
        CachedOutput output = (path, bytes, hash) -> {
            if (Files.isRegularFile(path) && Hashing.sha1().hashBytes(Files.readAllBytes(path)).equals(hash)) return;
            Files.createDirectories(path.getParent());
            Files.write(path, bytes);
            written.add(path);
        };
        for (DataProvider provider : providersToRun.values()) {
            try {
                provider.run(output).join();
            } catch (RuntimeException e) {
                throw new IOException("Data provider " + provider.getName() + " failed", e);
            }
        }
    }

    /** Every file written by run(), in order. */
    public List<Path> getWrittenFiles() { return Collections.unmodifiableList(written); }
}
