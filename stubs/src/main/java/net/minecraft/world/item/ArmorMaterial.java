// Stand-in for Minecraft's ArmorMaterial: defense per armor piece, enchantability, equip sound, repair ingredient, texture layers, toughness and knockback resistance.
package net.minecraft.world.item;

import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Layer here keeps only the asset name; Minecraft's Layer also carries a suffix and a dyeable
 * flag.
 */
public record ArmorMaterial(
        Map<ArmorItem.Type, Integer> defense,
        int enchantmentValue,
        Holder<SoundEvent> equipSound,
        Supplier<Ingredient> repairIngredient,
        List<Layer> layers,
        float toughness,
        float knockbackResistance) {

    /** One texture layer of the worn armor, named by its asset id. */
    public record Layer(ResourceLocation assetName) {}
}
