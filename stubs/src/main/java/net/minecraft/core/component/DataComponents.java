// Stand-in for Minecraft's DataComponents: the item data component types in use.
package net.minecraft.core.component;

import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

public final class DataComponents {
    private DataComponents() {}

    /** Block entity data a block item hands to the block entity it places; the tag names the type in "id". */
    public static final DataComponentType<CustomData> BLOCK_ENTITY_DATA = new DataComponentType<>(
            "minecraft:block_entity_data", CustomData::copyTag, tag -> CustomData.of((CompoundTag) tag));

    /**
     * Only this type is known, so byId gives null for ids Minecraft's registry would resolve.
     */
    private static final Map<String, DataComponentType<?>> BY_ID = Map.of(BLOCK_ENTITY_DATA.id(), BLOCK_ENTITY_DATA);

    /** The component type saved under id, or null for an unknown id (used when an item stack is read back). */
    @Nullable
    public static DataComponentType<?> byId(String id) {
        return BY_ID.get(id);
    }
}
