// Stand-in for the game's server chunk manager: its generator and its chunk loading manager.
package net.minecraft;

public class class_3215 {
    private final class_2794 generator;
    public final ServerChunkLoadingManager field_17254;

    public class_3215(class_2794 generator, class_7138 noiseConfig) {
        this.generator = generator;
        this.field_17254 = new ServerChunkLoadingManager(noiseConfig);
    }

    public class_2794 method_12129() {
        return generator;
    }
}
