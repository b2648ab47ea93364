// Stand-in for the game's registry keys: only the noise parameters registry.
package net.minecraft;

public final class class_7924 {
    public static final String field_41244 = "minecraft:worldgen/noise";
}
