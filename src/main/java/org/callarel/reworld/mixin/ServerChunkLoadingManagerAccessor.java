package org.callarel.reworld.mixin;

import net.minecraft.ServerChunkLoadingManager;
import net.minecraft.class_7138;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Acceso a la NoiseConfig (final) del gestor de carga de chunks. */
@Mixin(ServerChunkLoadingManager.class)
public interface ServerChunkLoadingManagerAccessor {
    @Mutable
    @Accessor
    void setNoiseConfig(class_7138 noiseConfig);
}
