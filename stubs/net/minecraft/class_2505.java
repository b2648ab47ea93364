// Stand-in for the game's NBT size tracker: only the unlimited one.
package net.minecraft;

public final class class_2505 {
    public static class_2505 method_53898() {
        return new class_2505();
    }
}
