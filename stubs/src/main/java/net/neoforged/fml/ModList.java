// Stand-in for FML's ModList: answers which mod ids are loaded. The always-present ids plus those
// listed (comma-separated) in the system property host.mods, read on every call so the host can
// set the property at any time before asking.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private static final Set<String> ALWAYS_LOADED =
            Set.of("minecraft", "neoforge", "create", "torbevia", "sable", "walkers_wired");

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        if (ALWAYS_LOADED.contains(modId)) {
            return true;
        }
        for (String id : System.getProperty("host.mods", "").split(",")) {
            if (id.trim().equals(modId)) {
                return true;
            }
        }
        return false;
    }
}
