// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.advancement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> awarded = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) { this.advancement = advancement; }

    public Collection<String> getAwardedCriteria() { return new ArrayList<>(awarded); }

    public boolean awardCriteria(String criterion) { return advancement.criteria().contains(criterion) && awarded.add(criterion); }

    public boolean revokeCriteria(String criterion) { return awarded.remove(criterion); }
}
