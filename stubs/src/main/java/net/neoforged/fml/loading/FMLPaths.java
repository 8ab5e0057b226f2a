package net.neoforged.fml.loading;

import java.nio.file.Path;

/** Stand-in for FML's FMLPaths: the game folder the start was given ({@code run/} by default). */
public enum FMLPaths {
    GAMEDIR;

    private static Path gameDir = Path.of("run").toAbsolutePath();

    public Path get() {
        return gameDir;
    }

    /** Host: set by the loader before any mod is built. */
    public static void setGameDir(Path dir) {
        gameDir = dir.toAbsolutePath();
    }
}
