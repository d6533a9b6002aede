// Stand-in for ProtocolLib: only what the plug-in calls; packets go to the stand-in server's players.
package com.comphenix.protocol.events;

public enum ListenerPriority { LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR }
