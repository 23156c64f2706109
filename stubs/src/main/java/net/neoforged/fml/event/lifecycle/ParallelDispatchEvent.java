// Stand-in for FML's ParallelDispatchEvent: a mod-bus lifecycle event whose enqueued work the host runs after it is posted.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
    private final List<Runnable> work = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        return enqueueWork(() -> { runnable.run(); return null; });
    }

    public synchronized <T> CompletableFuture<T> enqueueWork(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        work.add(() -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable t) {
                failures.add(t);
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    /** Launcher: runs the queued work in order (including work queued meanwhile); if any failed, throws after all ran. */
    public void runEnqueuedWork() {
        for (int i = 0; ; i++) {
            Runnable r;
            synchronized (this) {
                if (i >= work.size()) { work.clear(); break; }
                r = work.get(i);
            }
            r.run();
        }
        if (!failures.isEmpty()) {
            RuntimeException e = new RuntimeException("Enqueued work of " + getClass().getSimpleName() + " failed", failures.get(0));
            failures.subList(1, failures.size()).forEach(e::addSuppressed);
            failures.clear();
            throw e;
        }
    }
}
