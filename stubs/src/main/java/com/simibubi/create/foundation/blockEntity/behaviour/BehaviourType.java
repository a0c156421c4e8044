// Stand-in for Create's BehaviourType: the key under which a block entity keeps one behaviour.
package com.simibubi.create.foundation.blockEntity.behaviour;

public final class BehaviourType<T> {

    private final String name;

    public BehaviourType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
