// Stand-in for the game's noise chunk generator: it only names its noise settings.
package net.minecraft;

public class class_3754 extends class_2794 {
    private final String settings;

    public class_3754(String settings) {
        this.settings = settings;
    }

    public Entry method_41541() {
        return new Entry(settings);
    }

    /** The registry entry of the settings. */
    public record Entry(String comp_349) {
    }
}
