/*
 * Creates a temporary game folder on first use, points the host at it through the host.gameDir
 * property and loads the mod, then hands out new world folders inside that folder.
 */
package dev.torbevia.wired;

import host.Host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Loads the mod in the stand-in host once per test run, with a game folder of its own. */
public final class TestHost {
    private static Path gameDir;

    private TestHost() {}

    /**
     * Synchronized so concurrent callers load the host only once; every later call returns the
     * same folder.
     */
    public static synchronized Path gameDir() {
        if (gameDir == null) {
            try {
                gameDir = Files.createTempDirectory("walkers-wired-test");
                // Set before Host.load so the host reads this folder.
                System.setProperty("host.gameDir", gameDir.toString());
                Host.load();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return gameDir;
    }

    /** A fresh world folder under the game folder. */
    public static Path newWorld() {
        try {
            // Goes through gameDir so the host is loaded before any world folder is made.
            return Files.createTempDirectory(gameDir(), "world");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
