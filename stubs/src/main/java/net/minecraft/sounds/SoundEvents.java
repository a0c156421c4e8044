// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod names.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/** Vanilla sounds. */
public final class SoundEvents {
    private SoundEvents() {}

    public static final Holder<SoundEvent> ARMOR_EQUIP_LEATHER = Holder.direct(sound("item.armor.equip_leather"));
    public static final SoundEvent ITEM_FRAME_ROTATE_ITEM = sound("entity.item_frame.rotate_item");
    public static final SoundEvent LEVER_CLICK = sound("block.lever.click");

    /**
     * Unlike Minecraft's, these sounds are built without being registered anywhere.
     */
    private static SoundEvent sound(String path) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(path));
    }
}
