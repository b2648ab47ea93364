// Stand-in for the game's noise config: it keeps the settings and the seed it was made from.
package net.minecraft;

public record class_7138(String settings, long seed) {
    public static class_7138 method_41556(String settings, String noiseParameters, long seed) {
        // noiseParameters is ignored; the game builds the noise from it.
        return new class_7138(settings, seed);
    }
}
