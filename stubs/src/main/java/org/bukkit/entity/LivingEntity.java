// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.FluidCollisionMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.BlockIterator;
import org.bukkit.util.Vector;

public class LivingEntity extends Entity {
    private final Map<PotionEffectType, PotionEffect> effects = new EnumMap<>(PotionEffectType.class);
    private double health = 20;

    public LivingEntity(EntityType type) { super(type); }

    protected LivingEntity(EntityType type, UUID uuid) { super(type, uuid); }

    public double getHealth() { return health; }

    /** A mob whose health runs out dies and is gone; a player stays at 0. */
    public void damage(double amount) {
        health = Math.max(0, health - amount);
        Bukkit.getServer().print("* " + this + " takes " + amount + " damage, health " + health);
        // Paper lets a player die at zero health as well.
        if (health == 0 && !(this instanceof Player)) remove();
    }

    public boolean addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    public Collection<PotionEffect> getActivePotionEffects() { return new ArrayList<>(effects.values()); }

    /** One tick off every effect that does not last forever; an effect at 0 ends. */
    public void tickEffects() {
        effects.replaceAll((type, e) -> e.getDuration() == PotionEffect.INFINITE_DURATION ? e
                : new PotionEffect(type, e.getDuration() - 1, e.getAmplifier(), e.isAmbient(), e.hasParticles()));
        effects.values().removeIf(e -> e.getDuration() == 0);
    }

    /**
     * The eye height is 1.62 for every type in this stub; Paper uses each entity's own eye height,
     * lower for a sneaking player.
     */
    public Location getEyeLocation() { return getLocation().add(0, 1.62, 0); }

    /** The first block on the line of sight that is not air (nor a fluid, unless the mode says ALWAYS). */
    public Block getTargetBlockExact(int maxDistance, FluidCollisionMode mode) {
        BlockIterator iterator = new BlockIterator(getEyeLocation(), 0, maxDistance);
        while (iterator.hasNext()) {
            Block block = iterator.next();
            Material type = block.getType();
            if (!type.isAir() && (mode == FluidCollisionMode.ALWAYS || (type != Material.WATER && type != Material.LAVA)))
                return block;
        }
        return null;
    }

    /** The first other living entity whose body (a 1 by 1.8 box) the line of sight meets before a solid block. */
    public Entity getTargetEntity(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.25);
        for (Location at = eye.clone(); at.distance(eye) <= maxDistance && !at.getBlock().getType().isSolid(); at.add(step)) {
            for (LivingEntity e : getWorld().getEntitiesByClass(LivingEntity.class)) {
                Location l = e.getLocation();
                if (e != this && Math.abs(at.getX() - l.getX()) <= 0.5 && Math.abs(at.getZ() - l.getZ()) <= 0.5
                        && at.getY() >= l.getY() && at.getY() <= l.getY() + 1.8)
                    return e;
            }
        }
        return null;
    }

    /** Spawns the projectile at the eyes, flying along the line of sight. */
    public <T extends Entity> T launchProjectile(Class<T> type) {
        T projectile;
        try {
            projectile = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type + " cannot be launched", e);
        }
        getWorld().addEntity(projectile, getEyeLocation());
        projectile.setVelocity(getEyeLocation().getDirection().multiply(1.5));
        Bukkit.getServer().print("* " + this + " launches " + projectile + " at " + projectile.getVelocity());
        return projectile;
    }
}
