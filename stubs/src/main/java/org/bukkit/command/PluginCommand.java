// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.command;

/** A command from plugin.yml; a false answer from its executor shows the usage. */
public class PluginCommand extends Command {
    private final String usage;
    /**
     * Starts null here; Bukkit starts it as the owning plugin.
     */
    private CommandExecutor executor;

    public PluginCommand(String name, String usage) {
        super(name);
        this.usage = usage;
    }

    public String getUsage() { return usage; }

    public CommandExecutor getExecutor() { return executor; }

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
}
