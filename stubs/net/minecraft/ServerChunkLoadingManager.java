// Stand-in for the game's chunk loading manager, which holds the noise config that the generator reads.
// No Mixin runtime weaves classes here, so this stand-in implements the mod's accessor itself.
package net.minecraft;

import org.callarel.reworld.mixin.ServerChunkLoadingManagerAccessor;

public class ServerChunkLoadingManager implements ServerChunkLoadingManagerAccessor {
    /**
     * Not final here, unlike the game's field.
     */
    private class_7138 noiseConfig;

    public ServerChunkLoadingManager(class_7138 noiseConfig) {
        this.noiseConfig = noiseConfig;
    }

    @Override
    public void setNoiseConfig(class_7138 noiseConfig) {
        this.noiseConfig = noiseConfig;
    }

    public class_7138 noiseConfig() {
        return noiseConfig;
    }
}
