package dev.torbevia.wired.client;

import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only tweaks for wired-walkers. Changes apply live, no restart. */
public final class WiredClientConfig {

    public static final ModConfigSpec SPEC;

    /** Whether the detailed console panel shows while driving. Off by default. */
    public static final ModConfigSpec.BooleanValue SHOW_KEY_HUD;

    static {
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // "showKeyHud" is the key stored in the config file. Renaming it drops saved values back
        // to the default of false.
        SHOW_KEY_HUD = b
            .comment("Show the detailed console panel (current key, history, hint) while driving.",
                     "The gear bar is always shown; this panel is off by default.",
                     "Client-side only, safe to change while the game is running.")
            .translation("walkers_wired.config.show_key_hud")
            .define("showKeyHud", false);
        // Only values defined on the builder before build() become part of SPEC.
        SPEC = b.build();
    }

    private WiredClientConfig() {}
}
