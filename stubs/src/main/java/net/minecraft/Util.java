package net.minecraft;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Minecraft's Util: the background and IO executors (daemon worker threads) and the
 * platform, whose {@code openFile} prints what it would hand to the system's opener.
 */
public final class Util {

    /**
     * Worker-Main is a cached pool here, with no bound on its thread count; Minecraft's own
     * background executor is a ForkJoinPool sized from the processor count.
     */
    private static final ExecutorService BACKGROUND = pool("Worker-Main");
    private static final ExecutorService IO = pool("IO-Worker");

    private Util() {
    }

    private static ExecutorService pool(String name) {
        AtomicInteger n = new AtomicInteger();
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public static ExecutorService backgroundExecutor() {
        return BACKGROUND;
    }

    public static ExecutorService ioPool() {
        return IO;
    }

    public static OS getPlatform() {
        String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
        if (os.contains("win")) return OS.WINDOWS;
        if (os.contains("mac")) return OS.OSX;
        if (os.contains("solaris") || os.contains("sunos")) return OS.SOLARIS;
        if (os.contains("linux") || os.contains("unix")) return OS.LINUX;
        return OS.UNKNOWN;
    }

    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        public void openFile(File file) {
            System.out.println("[" + name().toLowerCase(Locale.ROOT) + " opener] opening " + file.getAbsolutePath());
        }
    }
}
