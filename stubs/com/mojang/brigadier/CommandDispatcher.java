// Stand-in for Brigadier's CommandDispatcher: the registered command tree, and a line parsed word by word down it
// (a literal before an argument, the requirement checked) to run the command of the last node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> commands = new ArrayList<>();

    /**
     * Returns nothing, unlike Brigadier, which returns the built node and merges a repeated
     * literal into the existing one.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        commands.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> candidates = commands;
        ArgumentBuilder<S, ?> node = null;
        // Splits on whitespace, so unlike Brigadier no argument can be quoted or span several
        // words.
        for (String word : input.trim().split("\\s+")) {
            ArgumentBuilder<S, ?> next = null;
            CommandSyntaxException error = null;
            List<ArgumentBuilder<S, ?>> ordered = new ArrayList<>(candidates);
            ordered.sort(Comparator.comparing(child -> !(child instanceof LiteralArgumentBuilder)));
            for (ArgumentBuilder<S, ?> child : ordered) {
                if (!child.requirement.test(source)) {
                    continue;
                }
                try {
                    Object value = child.parse(word);
                    if (value != null) {
                        arguments.put(child.name, value);
                        next = child;
                        break;
                    }
                } catch (CommandSyntaxException e) {
                    error = error == null ? e : error;
                }
            }
            if (next == null) {
                throw error != null ? error : unknown(input);
            }
            node = next;
            candidates = next.children;
        }
        if (node == null || node.command == null) {
            throw unknown(input);
        }
        return node.command.run(new CommandContext<>(source, arguments));
    }

    private static CommandSyntaxException unknown(String input) {
        return new CommandSyntaxException(() -> "Unknown or incomplete command: " + input);
    }
}
