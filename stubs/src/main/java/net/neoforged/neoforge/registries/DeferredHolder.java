// Stand-in for NeoForge's DeferredHolder: a named registry entry whose value exists only once its
// deferred register has filled the registry.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceLocation id;
    @Nullable
    private T value;

    DeferredHolder(ResourceLocation id) {
        this.id = id;
    }

    /** The registered value; throws if its registry has not been filled yet. */
    @Override
    public T get() {
        // Throws IllegalStateException here; NeoForge's DeferredHolder throws NullPointerException
        // for an unbound value.
        if (value == null) {
            throw new IllegalStateException("Registry entry not present yet: " + id);
        }
        return value;
    }

    @Override
    public R value() {
        return get();
    }

    /** Called by DeferredRegister once the value is in the registry. */
    void bind(T registered) {
        this.value = registered;
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + id + "}";
    }
}
