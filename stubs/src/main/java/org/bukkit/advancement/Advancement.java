// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.advancement;

import java.util.List;

public record Advancement(String key, List<String> criteria) {}
