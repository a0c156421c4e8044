// Stand-in for Brigadier's CommandDispatcher: a tree of command words that parses and runs input lines.
package com.mojang.brigadier;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Adds a top-level command; registering the same word again replaces it. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Replaces any earlier root with the same word; Brigadier instead merges the new node's
        // command and children into the existing node.
        roots.put(command.getLiteral(), command);
    }

    /**
     * Runs input (words separated by spaces, no leading slash). Each word must match a child of
     * the previous one whose requirement the source meets (a word the source may not use counts
     * as unknown), and the last word's node must have a command.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Matches literal words only; Brigadier also parses typed arguments between them, which
        // this stub cannot.
        String[] words = input.trim().split("\\s+");
        LiteralArgumentBuilder<S> node = null;
        for (String word : words) {
            node = node == null ? roots.get(word) : node.getChild(word);
            if (node == null || !node.getRequirement().test(source)) {
                throw new CommandSyntaxException("Unknown or incomplete command: " + input);
            }
        }
        Command<S> command = node == null ? null : node.getCommand();
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source));
    }
}
