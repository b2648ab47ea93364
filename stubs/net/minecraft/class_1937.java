// Stand-in for the game's world type: only the overworld's key, which MinecraftServer.method_3847 looks up.
package net.minecraft;

public final class class_1937 {
    public static final String field_25179 = "minecraft:overworld";
}
