// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, by UUID.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.SubLevel;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class SubLevelContainer {

    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    private final Map<UUID, SubLevel> subLevels = new LinkedHashMap<>();

    public static SubLevelContainer getContainer(Level level) {
        synchronized (CONTAINERS) {
            return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
        }
    }

    /** Holds the sub-level under its id. */
    public void add(SubLevel subLevel) {
        subLevels.put(subLevel.getUniqueId(), subLevel);
    }

    @Nullable
    public SubLevel getSubLevel(UUID id) {
        return subLevels.get(id);
    }

    public Collection<SubLevel> getAllSubLevels() {
        return subLevels.values();
    }
}
