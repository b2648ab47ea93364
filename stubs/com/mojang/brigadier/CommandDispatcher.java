// Stand-in for Brigadier's dispatcher: walks the registered literals and arguments word by word and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        CommandContext<S> context = new CommandContext<>(source);
        List<ArgumentBuilder<S, ?>> nodes = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.trim().split("\\s+")) {
            node = find(nodes, word, context);
            nodes = node.getChildren();
        }
        if (node.getCommand() == null)
            throw new CommandSyntaxException("Incomplete command: " + input);
        return node.getCommand().run(context);
    }

    private ArgumentBuilder<S, ?> find(List<ArgumentBuilder<S, ?>> nodes, String word, CommandContext<S> context)
            throws CommandSyntaxException {
        // The first accepting node wins, and an argument that fails to parse throws at once;
        // Brigadier instead tries every child and reports the best parse.
        for (ArgumentBuilder<S, ?> node : nodes)
            if (node.accept(word, context))
                return node;
        throw new CommandSyntaxException("Unknown or incorrect command at '" + word + "'");
    }
}
