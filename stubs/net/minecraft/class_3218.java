// Stand-in for the game's server world: a key, a chunk manager, a spawn and a plain surface height.
// No Mixin runtime weaves classes here, so this stand-in implements the mod's accessor itself.
package net.minecraft;

import org.callarel.reworld.mixin.ServerWorldAccessor;

public class class_3218 implements ServerWorldAccessor {
    private final String key;
    private final class_3215 chunkManager;
    private final Spawn spawn;
    private final int surfaceY;
    private boolean savingDisabled;

    public class_3218(String key, class_2794 generator, class_7138 noiseConfig, class_2338 spawn, int surfaceY) {
        this.key = key;
        this.chunkManager = new class_3215(generator, noiseConfig);
        this.spawn = new Spawn(spawn);
        this.surfaceY = surfaceY;
    }

    public String key() {
        return key;
    }

    public class_3215 method_14178() {
        return chunkManager;
    }

    public Spawn method_74854() {
        return spawn;
    }

    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        // Fixed height, ignoring type, x and z; the game reads each column.
        return surfaceY;
    }

    @Override
    public void setSavingDisabled(boolean savingDisabled) {
        this.savingDisabled = savingDisabled;
    }

    public boolean savingDisabled() {
        return savingDisabled;
    }

    /** The world's spawn point. */
    public record Spawn(class_2338 method_74897) {
    }
}
