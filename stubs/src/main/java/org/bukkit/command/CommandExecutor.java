// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
