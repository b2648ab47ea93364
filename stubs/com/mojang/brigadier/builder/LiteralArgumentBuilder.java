// Stand-in for Brigadier's literal builder: takes its own word when the source meets the requirement.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public boolean accept(String word, CommandContext<S> context) {
        return word.equals(literal) && requirement.test(context.getSource());
    }
}
