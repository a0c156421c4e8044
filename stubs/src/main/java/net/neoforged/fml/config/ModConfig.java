// Stand-in for FML's ModConfig: only the config types a spec is registered under.
package net.neoforged.fml.config;

public final class ModConfig {
    private ModConfig() {}

    public enum Type {
        /** Loaded on both sides. */
        COMMON,
        /** Loaded only on the client. */
        CLIENT,
        /** Loaded per world on the server. */
        SERVER
    }
}
