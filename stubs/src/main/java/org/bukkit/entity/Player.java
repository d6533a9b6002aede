// Stand-in for the Paper server API: only what the plug-in calls, on in-memory state.
package org.bukkit.entity;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataValue;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.advancement.Advancement;
import org.bukkit.advancement.AdvancementProgress;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * An online player. Besides its own state it keeps what its client shows: the tab list, the
 * players in view and the entities seen glowing, as the packets that reach it say.
 */
public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private boolean op, sneaking;
    private GameMode gameMode = GameMode.SURVIVAL;
    private final PlayerInventory inventory = new PlayerInventory();
    private final Map<Advancement, AdvancementProgress> advancements = new HashMap<>();
    private Inventory openInventory;
    private ItemStack cursor;
    private final Set<UUID> hidden = new HashSet<>();
    private final Set<UUID> tabList = new LinkedHashSet<>(), inView = new LinkedHashSet<>();
    private final Set<Integer> seenGlowing = new HashSet<>();

    /** Offline mode: the UUID comes from the name, so the same name is the same player. */
    public Player(String name) {
        super(EntityType.PLAYER, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        this.name = name;
    }

    @Override public String getName() { return name; }

    public Component displayName() { return Component.text(name); }

    @Override public void sendMessage(String message) { sendMessage(LegacyComponentSerializer.legacySection().deserialize(message)); }

    @Override public void sendMessage(Component message) { Bukkit.getServer().print("[" + name + "] " + Server.plain(message)); }

    /**
     * Any permission is granted exactly when the player is op here, whereas on Paper permissions
     * come from attachments and each permission's default, so an op can still lack one.
     */
    @Override public boolean hasPermission(String permission) { return op; }

    public void setOp(boolean op) { this.op = op; }

    public GameMode getGameMode() { return gameMode; }

    public void setGameMode(GameMode gameMode) { this.gameMode = gameMode; }

    public PlayerInventory getInventory() { return inventory; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public AdvancementProgress getAdvancementProgress(Advancement advancement) {
        return advancements.computeIfAbsent(advancement, AdvancementProgress::new);
    }

    public void openInventory(Inventory inventory) { openInventory = inventory; }

    /**
     * This is null after closeInventory here, whereas Paper's getOpenInventory gives an
     * InventoryView, which is the player's own crafting view when nothing else is open.
     */
    public Inventory getOpenInventory() { return openInventory; }

    public void closeInventory() { openInventory = null; }

    public ItemStack getItemOnCursor() { return cursor; }

    public void setItemOnCursor(ItemStack item) { cursor = item; }

    @Override public boolean teleport(Location to) {
        World from = getWorld();
        // No PlayerTeleportEvent is called here, so nothing can cancel the move, unlike Paper.
        super.teleport(to);
        if (from != to.getWorld()) Bukkit.getPluginManager().callEvent(new PlayerChangedWorldEvent(this));
        return true;
    }

    /** Hiding removes the player from view and sends a tab removal, which packet listeners may cancel. */
    public void hidePlayer(JavaPlugin plugin, Player other) {
        // The plugin argument is ignored, so one showPlayer undoes any hide, whereas Bukkit keeps
        // hides per plugin and shows the player again only once every hiding plugin has shown it.
        if (other == this || !hidden.add(other.getUniqueId())) return;
        inView.remove(other.getUniqueId());
        seenGlowing.remove(other.getEntityId());
        PacketContainer packet = ProtocolLibrary.getProtocolManager().createPacket(PacketType.Play.Server.PLAYER_INFO_REMOVE);
        packet.getModifier().write(0, List.of(other.getUniqueId()));
        ProtocolLibrary.getProtocolManager().sendServerPacket(this, packet);
    }

    public void showPlayer(JavaPlugin plugin, Player other) {
        if (hidden.remove(other.getUniqueId())) track(other);
    }

    public boolean canSee(Player other) { return !hidden.contains(other.getUniqueId()); }

    /** The other player enters this client's tab list and view, with its flags. */
    public void track(Player other) {
        tabList.add(other.getUniqueId());
        inView.add(other.getUniqueId());
        if (other.isGlowing()) other.sendFlags(this);
    }

    public void untrack(Player other) {
        tabList.remove(other.getUniqueId());
        inView.remove(other.getUniqueId());
        seenGlowing.remove(other.getEntityId());
    }

    /** A packet that got through the listeners reaches this player's client. */
    @SuppressWarnings("unchecked")
    public void deliver(PacketContainer packet) {
        Integer entityId = packet.getIntegers().read(0);
        switch (packet.getType().name()) {
            case "PLAYER_INFO_REMOVE" -> tabList.removeAll((List<UUID>) packet.getModifier().read(0));
            case "ENTITY_METADATA" -> {
                for (WrappedDataValue value : packet.getDataValueCollectionModifier().read(0))
                    if (value.getIndex() == 0 && ((Byte) value.getValue() & 0x40) != 0) seenGlowing.add(entityId);
                    else if (value.getIndex() == 0) seenGlowing.remove(entityId);
            }
            case "ENTITY_SOUND" -> Bukkit.getServer().print("[" + name + "] hears " + Bukkit.getServer().getEntity(entityId));
            case "ENTITY_EQUIPMENT" -> Bukkit.getServer().print("[" + name + "] sees " + Bukkit.getServer().getEntity(entityId) + "'s equipment");
            case "WORLD_PARTICLES" -> Bukkit.getServer().print("[" + name + "] sees a particle at " + packet.getDoubles().read(0)
                    + " " + packet.getDoubles().read(1) + " " + packet.getDoubles().read(2));
            default -> { }
        }
    }

    public Set<UUID> getTabList() { return tabList; }

    public Set<UUID> getPlayersInView() { return inView; }

    public Set<Integer> getSeenGlowing() { return seenGlowing; }

    @Override public String toString() { return name; }
}
