/*
 * Holds gait feel values as public static fields, which load() replaces at most once per run from
 * a tuning file in the config directory; a missing or unreadable file is written out with the
 * defaults instead.
 */
package dev.torbevia.wired.logic;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/** Runtime gait feel, read once from the tuning file. */
public final class GaitTune {
    public static double heightGain = 0.35;
    public static double heightOffset = -0.06;

    /** Vertical bob amplitude. */
    public static double bobAmount = 0.09;
    /** Bob rate. */
    public static double bobRate = 2.0;

    /** Body-roll stagger. */
    public static double rollAmount = 0.012;

    private static boolean loaded = false;

    private GaitTune() {}

    public static void load() {
        if (loaded) return;
        // Set before reading, so a failed load is never retried.
        loaded = true;
        try {
            Path f = FMLPaths.CONFIGDIR.get().resolve("walkers_wired").resolve("tuning.txt");
            if (!Files.isReadable(f)) {
                Files.createDirectories(f.getParent());
                Files.writeString(f, "hg=0.35\nho=-0.06\nba=0.09\nbr=2.0\nra=0.012\n");
                return;
            }
            for (String line : Files.readAllLines(f)) {
                line = line.trim();
                // Keys match by prefix after trimming; a repeated key overwrites an earlier one,
                // and a value that fails to parse ends the loop, keeping the values already read.
                if (line.startsWith("hg=")) heightGain = Double.parseDouble(line.substring(3).trim());
                else if (line.startsWith("ho=")) heightOffset = Double.parseDouble(line.substring(3).trim());
                else if (line.startsWith("ba=")) bobAmount = Double.parseDouble(line.substring(3).trim());
                else if (line.startsWith("br=")) bobRate = Double.parseDouble(line.substring(3).trim());
                else if (line.startsWith("ra=")) rollAmount = Double.parseDouble(line.substring(3).trim());
            }
        } catch (Throwable ignored) {}
    }
}
