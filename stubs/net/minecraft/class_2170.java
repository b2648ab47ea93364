// Stand-in for the game's command manager: the builders and the operator requirement the mod uses.
package net.minecraft;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.function.Predicate;

public final class class_2170 {
    /** The permission level of game masters (operators). */
    public static final int field_31839 = 2;

    /** The requirement that a source has the given permission level or more. */
    public static Predicate<class_2168> method_71774(int level) {
        return source -> source.level() >= level;
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String literal) {
        return new LiteralArgumentBuilder<>(literal);
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Where commands are registered: only a dedicated server here. */
    public enum Environment {
        DEDICATED
    }
}
