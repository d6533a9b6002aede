// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.block.data;

public interface Ageable extends BlockData {
    int getAge();

    void setAge(int age);

    int getMaximumAge();
}
