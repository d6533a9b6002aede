// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block.data;

import org.bukkit.Material;

/** The state of one block: its material, and the age of a crop or the water in a slab. */
public class StandInBlockData implements BlockData {
    private final Material material;

    public StandInBlockData(Material material) { this.material = material; }

    @Override public Material getMaterial() { return material; }

    @Override public StandInBlockData clone() {
        try { return (StandInBlockData) super.clone(); } catch (CloneNotSupportedException e) { throw new AssertionError(e); }
    }

    @Override public String toString() { return material.name(); }

    public static class Crop extends StandInBlockData implements Ageable {
        private int age;

        public Crop(Material material) { super(material); }

        @Override public int getAge() { return age; }

        /**
         * Any age is taken here; Paper throws IllegalArgumentException outside 0 to the maximum
         * age.
         */
        @Override public void setAge(int age) { this.age = age; }

        @Override public int getMaximumAge() { return 7; }

        @Override public String toString() { return super.toString() + " age=" + age; }
    }

    public static class Slab extends StandInBlockData implements Waterlogged {
        private boolean waterlogged;

        public Slab(Material material) { super(material); }

        @Override public boolean isWaterlogged() { return waterlogged; }

        @Override public void setWaterlogged(boolean waterlogged) { this.waterlogged = waterlogged; }

        @Override public String toString() { return super.toString() + " waterlogged=" + waterlogged; }
    }
}
