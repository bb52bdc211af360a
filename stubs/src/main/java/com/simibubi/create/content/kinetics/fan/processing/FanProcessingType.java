// Stand-in for Create's FanProcessingType; getAt picks the valid type with the highest priority, as an encased fan does.
package com.simibubi.create.content.kinetics.fan.processing;

import java.util.Comparator;
import java.util.List;
import java.util.stream.StreamSupport;

import com.simibubi.create.api.registry.CreateRegistries;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface FanProcessingType {
    boolean isValidAt(Level level, BlockPos pos);

    int getPriority();

    boolean canProcess(ItemStack stack, Level level);

    List<ItemStack> process(ItemStack stack, Level level);

    void spawnProcessingParticles(Level level, Vec3 pos);

    void morphAirFlow(AirFlowParticleAccess particleAccess, RandomSource random);

    void affectEntity(Entity entity, Level level);

    @SuppressWarnings("unchecked")
    static FanProcessingType getAt(Level level, BlockPos pos) {
        Registry<FanProcessingType> registry = (Registry<FanProcessingType>) BuiltInRegistries.REGISTRY.get(CreateRegistries.FAN_PROCESSING_TYPE.location());
        return registry == null ? null : StreamSupport.stream(registry.spliterator(), false)
                .sorted(Comparator.comparingInt(FanProcessingType::getPriority).reversed())
                .filter(type -> type.isValidAt(level, pos))
                .findFirst().orElse(null);
    }

    interface AirFlowParticleAccess {
        void setColor(int color);

        void setAlpha(float alpha);

        void spawnExtraParticle(ParticleOptions options, float speedMultiplier);
    }
}
