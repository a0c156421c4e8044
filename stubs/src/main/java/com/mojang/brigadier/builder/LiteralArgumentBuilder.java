// Stand-in for Brigadier's LiteralArgumentBuilder: a command word with its requirement, command and sub-words.
package com.mojang.brigadier.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;

import org.jetbrains.annotations.Nullable;

public class LiteralArgumentBuilder<S> {
    private final String literal;
    private final Map<String, LiteralArgumentBuilder<S>> children = new LinkedHashMap<>();
    private Predicate<S> requirement = s -> true;
    @Nullable
    private Command<S> command;

    protected LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    /** Adds a sub-word; a second one with the same word replaces the first. */
    public LiteralArgumentBuilder<S> then(LiteralArgumentBuilder<S> child) {
        // Brigadier merges a same-named child's command and sub-words into the existing child
        // instead of replacing it.
        children.put(child.literal, child);
        return this;
    }

    /** Only sources passing the predicate can use this word (and everything below it). */
    public LiteralArgumentBuilder<S> requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return this;
    }

    public LiteralArgumentBuilder<S> executes(Command<S> command) {
        this.command = command;
        return this;
    }

    public String getLiteral() {
        return literal;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }

    @Nullable
    public Command<S> getCommand() {
        return command;
    }

    @Nullable
    public LiteralArgumentBuilder<S> getChild(String word) {
        return children.get(word);
    }
}
