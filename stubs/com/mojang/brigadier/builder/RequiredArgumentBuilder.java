// Stand-in for Brigadier's argument builder: parses its word with its type and stores it under its name.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class RequiredArgumentBuilder<S, V> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, V>> {
    private final String name;
    private final ArgumentType<V> type;

    public RequiredArgumentBuilder(String name, ArgumentType<V> type) {
        this.name = name;
        this.type = type;
    }

    @Override
    public boolean accept(String word, CommandContext<S> context) throws CommandSyntaxException {
        // Unlike Brigadier, this skips the requirement check.
        context.putArgument(name, type.parse(word));
        return true;
    }
}
