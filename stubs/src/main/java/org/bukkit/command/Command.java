// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
