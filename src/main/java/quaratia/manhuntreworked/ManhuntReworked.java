/*
 * Runs a two-player manhunt on a Bukkit server. It keeps one hunter and one runner by UUID, plus
 * the last nether and end portal endpoints the runner crossed, and saves all of it to the plugin
 * config. Every 5 ticks it shows the hunter an action-bar arrow pointing at the runner, or at the
 * remembered portal that leads toward the runner's dimension. The inner listener and commands
 * change the shared fields and call saveState, and the tracker reads them on the next tick.
 * Separately, a wither skeleton has a 40% chance to drop an extra ender pearl when it dies.
 */
package quaratia.manhuntreworked;

import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class ManhuntReworked extends JavaPlugin {

  /**
   * Roles are kept by UUID so they survive a relog; a null value in either field stops tracking.
   */
  private UUID hunterUuid;
  private UUID runnerUuid;

  /**
   * Each portal pair is written together by PortalListener. One field is the overworld side and
   * the other is the nether or End side.
   */
  private Location netherPortalOverworld;
  private Location netherPortalNether;
  private Location endPortalOverworld;
  private Location endPortalEnd;

  /**
   * The arrows run clockwise in 45° steps, and index 0 means the target is straight ahead.
   */
  private static final String[] DIRS = {
    "↑","↗","→","↘","↓","↙","←","↖"
  };

  @Override
  public void onEnable() {

    // Loading happens before the timer starts, so the first tick already sees the saved roles and
    // portals.
    loadState();

    getServer().getPluginManager().registerEvents(new PortalListener(), this);
    getServer().getPluginManager().registerEvents(new WitherPearlListener(), this);

    // getCommand returns null for a command missing from plugin.yml, and these calls would then
    // throw and abort enabling.
    getCommand("hunter").setExecutor(new HunterCommand());
    getCommand("speedrunner").setExecutor(new SpeedrunnerCommand());
    getCommand("resetmanhunt").setExecutor(new ResetManhuntCommand());

    // runTaskTimer runs on the main server thread, starting at once and repeating every 5 ticks.
    new BukkitRunnable() {
      @Override
      public void run() {
        tickTracker();
      }
    }.runTaskTimer(this, 0L, 5L);

    getLogger().info("ManhuntReworked enabled");
  }

  private void loadState() {
    String hunterText  = getConfig().getString("hunter");
    String runnerText  = getConfig().getString("runner");

    // A malformed UUID string in the config makes UUID.fromString throw and aborts onEnable.
    hunterUuid = (hunterText != null) ? UUID.fromString(hunterText) : null;
    runnerUuid = (runnerText != null) ? UUID.fromString(runnerText) : null;

    netherPortalOverworld = loadLocation("netherPortalOverworld");
    netherPortalNether    = loadLocation("netherPortalNether");
    endPortalOverworld    = loadLocation("endPortalOverworld");
    endPortalEnd          = loadLocation("endPortalEnd");
  }

  private void saveState() {
    // Setting a key to null removes it, so an unset role leaves no stale value in the file.
    getConfig().set("hunter", (hunterUuid != null) ? hunterUuid.toString() : null);
    getConfig().set("runner", (runnerUuid != null) ? runnerUuid.toString() : null);

    saveLocation("netherPortalOverworld", netherPortalOverworld);
    saveLocation("netherPortalNether",    netherPortalNether);
    saveLocation("endPortalOverworld",    endPortalOverworld);
    saveLocation("endPortalEnd",          endPortalEnd);

    saveConfig();
  }

  /**
   * Only the world name and x, y and z are stored; yaw and pitch are dropped. A null location or
   * world clears the whole section.
   */
  private void saveLocation(String prefix, Location location) {
    if (location == null || location.getWorld() == null) {
      getConfig().set(prefix, null);
      return;
    }

    getConfig().set(prefix + ".world", location.getWorld().getName());
    getConfig().set(prefix + ".x", location.getX());
    getConfig().set(prefix + ".y", location.getY());
    getConfig().set(prefix + ".z", location.getZ());
  }

  /**
   * Returns null when the section or world name is missing, or when that world is not loaded at
   * this point. A missing coordinate reads as 0.0.
   */
  private Location loadLocation(String prefix) {
    if (!getConfig().isConfigurationSection(prefix)) {
      return null;
    }

    String worldName = getConfig().getString(prefix + ".world");
    if (worldName == null) return null;

    World w = Bukkit.getWorld(worldName);
    if (w == null) return null;

    double x = getConfig().getDouble(prefix + ".x");
    double y = getConfig().getDouble(prefix + ".y");
    double z = getConfig().getDouble(prefix + ".z");

    return new Location(w, x, y, z);
  }

  /**
   * Runs every 5 ticks and rewrites the hunter's action bar each time. It does nothing while
   * either role is unset or offline.
   */
  private void tickTracker() {
    if (hunterUuid == null || runnerUuid == null) return;

    Player hunter = Bukkit.getPlayer(hunterUuid);
    Player runner = Bukkit.getPlayer(runnerUuid);
    if (hunter == null || runner == null) return;

    World.Environment runnerEnvironment = runner.getWorld().getEnvironment();
    World.Environment hunterEnvironment = hunter.getWorld().getEnvironment();

    Location target = null;
    String targetLabel = "Runner";

    // Dimensions are compared by environment, not by world, so two different overworld worlds
    // count as the same dimension.
    if (hunterEnvironment == runnerEnvironment) {
      // same dimension (overworld/overworld or nether/nether or end/end)
      target = runner.getLocation();
    } else {
      // not same dimension: point at the remembered portal leading towards the runner
      if (hunterEnvironment == World.Environment.NORMAL &&
          runnerEnvironment == World.Environment.NETHER) {
        target = netherPortalOverworld;
        targetLabel = "Nether portal";

      } else if (hunterEnvironment == World.Environment.NORMAL &&
                 runnerEnvironment == World.Environment.THE_END) {
        target = endPortalOverworld;
        targetLabel = "End portal";

      } else if (hunterEnvironment == World.Environment.NETHER &&
                 runnerEnvironment == World.Environment.NORMAL) {
        target = netherPortalNether;
        targetLabel = "Nether portal (out)";

      } else if (hunterEnvironment == World.Environment.NETHER &&
                 runnerEnvironment == World.Environment.THE_END) {
        // A hunter in the Nether must go through the overworld to reach the End, so the arrow
        // points at the Nether side of the runner's last nether portal.
        target = netherPortalNether;
        targetLabel = "Nether portal (out)";

      } else if (hunterEnvironment == World.Environment.THE_END &&
                 runnerEnvironment == World.Environment.NORMAL) {
        target = endPortalEnd;
        targetLabel = "End exit";

      } else if (hunterEnvironment == World.Environment.THE_END &&
                 runnerEnvironment == World.Environment.NETHER) {
        // A hunter in the End must leave through the exit first, whichever dimension the runner is
        // in.
        target = endPortalEnd;
        targetLabel = "End exit";
      }
    }

    // The target is null when no matching portal has been recorded yet, or when a custom
    // environment matches no branch.
    if (target == null) {
      sendActionBar(hunter, ChatColor.GRAY + "Tracking: no portal seen yet");
      return;
    }

    Location h = hunter.getLocation();

    double dx = target.getX() - h.getX();
    double dz = target.getZ() - h.getZ();

    // atan2(dx, -dz) gives a compass bearing with 0° at north (-Z) and 90° at east (+X). Adding
    // 180 to the Minecraft yaw (0 = south) converts it to the same bearing. Example: the hunter
    // faces north (yaw 180) and the target is due east. The bearing is 90 and delta = 90 - 360 =
    // -270, which normalizes to 90. 90/45 rounds to index 2, which is "→".
    double angleToTargetDeg = Math.toDegrees(Math.atan2(dx, -dz));

    double hunterYawDeg = h.getYaw();

    double deltaDeg = angleToTargetDeg - (hunterYawDeg + 180.0);
    // Java's % keeps the sign of its left operand, and yaw can be negative, so this double modulo
    // forces the result into [0, 360).
    deltaDeg = (deltaDeg % 360.0 + 360.0) % 360.0;

    // The % DIRS.length is required because anything from 337.5 up to 360 rounds to 8, which would
    // overflow DIRS.
    int idx = (int)Math.round(deltaDeg / 45.0) % DIRS.length;
    String arrow = DIRS[idx];

    String msg = ChatColor.AQUA + targetLabel + ": " + ChatColor.WHITE + arrow;
    sendActionBar(hunter, msg);
  }

  /**
   * Sends through the Spigot chat API; each new message replaces the previous action-bar text.
   */
  private void sendActionBar(Player p, String text) {
    p.spigot().sendMessage(ChatMessageType.ACTION_BAR,
        new TextComponent(text));
  }

  /**
   * Only the runner's portal crossings are recorded; the hunter's crossings leave the memory
   * untouched.
   */
  private class PortalListener implements Listener {

    @EventHandler
    public void onPortal(PlayerPortalEvent event) {
      if (runnerUuid == null) return;
      if (!event.getPlayer().getUniqueId().equals(runnerUuid)) return;

      Location from = event.getFrom();
      Location to   = event.getTo();
      if (from == null || to == null) return;

      World fromWorld = from.getWorld();
      World toWorld   = to.getWorld();
      if (fromWorld == null || toWorld == null) return;

      World.Environment fromEnv = fromWorld.getEnvironment();
      World.Environment toEnv   = toWorld.getEnvironment();

      // The teleport cause separates nether portals from end portals, because both link to the
      // overworld.
      PlayerTeleportEvent.TeleportCause cause = event.getCause();
      boolean updated = false;

      if (cause == PlayerTeleportEvent.TeleportCause.NETHER_PORTAL) {
        if (fromEnv == World.Environment.NORMAL && toEnv == World.Environment.NETHER) {
          // Clones keep the stored locations independent of the event's Location objects.
          netherPortalOverworld = from.clone();
          netherPortalNether    = to.clone();
          updated = true;
        } else if (fromEnv == World.Environment.NETHER && toEnv == World.Environment.NORMAL) {
          netherPortalNether    = from.clone();
          netherPortalOverworld = to.clone();
          updated = true;
        }

      } else if (cause == PlayerTeleportEvent.TeleportCause.END_PORTAL) {
        if (fromEnv == World.Environment.NORMAL && toEnv == World.Environment.THE_END) {
          endPortalOverworld = from.clone();
          endPortalEnd       = to.clone();
          updated = true;
        } else if (fromEnv == World.Environment.THE_END && toEnv == World.Environment.NORMAL) {
          endPortalEnd       = from.clone();
          endPortalOverworld = to.clone();
          updated = true;
        }
      }

      // The config is written only when a pair changed; other portal crossings skip the disk
      // write.
      if (updated) {
        saveState();
      }
    }
  }

  /**
   * The class is static because it reads no plugin state.
   */
  private static class WitherPearlListener implements Listener {

    @EventHandler
    public void onDeath(EntityDeathEvent event) {
      if (event.getEntityType() != EntityType.WITHER_SKELETON) return;

      // nextDouble is in [0, 1), so the pearl is added with a 40% chance, on top of the normal
      // drops.
      if (ThreadLocalRandom.current().nextDouble() < 0.40D) {
        event.getDrops().add(new ItemStack(Material.ENDER_PEARL, 1));
      }
    }
  }

  /**
   * Accepts exactly "set <name>" for a player who is online now. It always returns true, so Bukkit
   * never prints the plugin.yml usage text.
   */
  private class HunterCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      if (args.length != 2 || !args[0].equalsIgnoreCase("set")) {
        sender.sendMessage(ChatColor.RED + "Usage: /hunter set <playername>");
        return true;
      }

      Player p = Bukkit.getPlayerExact(args[1]);
      if (p == null) {
        sender.sendMessage(ChatColor.RED + "Player not online: " + args[1]);
        return true;
      }

      hunterUuid = p.getUniqueId();
      saveState();

      sender.sendMessage(ChatColor.GREEN + "Hunter set to " + p.getName());
      return true;
    }
  }

  private class SpeedrunnerCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      if (args.length != 2 || !args[0].equalsIgnoreCase("set")) {
        sender.sendMessage(ChatColor.RED + "Usage: /speedrunner set <playername>");
        return true;
      }

      Player p = Bukkit.getPlayerExact(args[1]);
      if (p == null) {
        sender.sendMessage(ChatColor.RED + "Player not online: " + args[1]);
        return true;
      }

      runnerUuid = p.getUniqueId();

      // Old portal memory belongs to the previous runner, so it is cleared to keep the arrow from
      // pointing at that runner's portals.
      netherPortalOverworld = null;
      netherPortalNether    = null;
      endPortalOverworld    = null;
      endPortalEnd          = null;

      saveState();

      sender.sendMessage(ChatColor.GREEN + "Speedrunner set to "
          + p.getName() + " (portal memory cleared)");
      return true;
    }
  }

  /**
   * Ignores any arguments and clears both roles and all portal memory, then saves.
   */
  private class ResetManhuntCommand implements CommandExecutor {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
      hunterUuid = null;
      runnerUuid = null;

      netherPortalOverworld = null;
      netherPortalNether    = null;
      endPortalOverworld    = null;
      endPortalEnd          = null;

      saveState();

      sender.sendMessage(ChatColor.GREEN + "Manhunt reset: roles and portal data cleared.");
      return true;
    }
  }
}
