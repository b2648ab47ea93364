// Stand-in for the game's world save paths: only the world folder's root.
package net.minecraft;

public record class_5218(String relativePath) {
    public static final class_5218 field_24188 = new class_5218(".");
}
