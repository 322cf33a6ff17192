// Stand-in for a Minecraft server: loads the plug-in from plugin.yml and runs console lines.
package standin;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.World.Environment;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {

  private record StandInWorld(String getName, Environment getEnvironment) implements World {
  }

  private record Task(Runnable run, long start, long period) implements BukkitTask {
  }

  private final PrintStream out;
  private final Map<String, World> worlds = new HashMap<>();
  private final List<StandInPlayer> players = new ArrayList<>();
  private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
  private final List<Task> tasks = new ArrayList<>();
  private final Map<String, PluginCommand> commands = new HashMap<>();
  private long currentTick;

  public StandInServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
    this.out = out;
    // Only these three worlds exist, so any other name in a move or portal line fails with Unknown
    // world.
    worlds.put("world", new StandInWorld("world", Environment.NORMAL));
    worlds.put("world_nether", new StandInWorld("world_nether", Environment.NETHER));
    worlds.put("world_the_end", new StandInWorld("world_the_end", Environment.THE_END));
    Bukkit.setServer(this);

    Map<String, Object> description =
        new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
    String name = (String) description.get("name");
    for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
      commands.put((String) command, new PluginCommand());
    }
    JavaPlugin plugin = (JavaPlugin) Class.forName((String) description.get("main"))
        .getDeclaredConstructor().newInstance();
    plugin.init(this, new File(pluginsFolder, name), commands, new Logger(name, null) {
      @Override
      public void log(LogRecord record) {
        print("[" + name + "] " + record.getMessage());
      }
    });
    plugin.onEnable();
  }

  public static void main(String[] args) throws ReflectiveOperationException {
    StandInServer server = new StandInServer(new File("plugins"),
        new PrintStream(System.out, true, StandardCharsets.UTF_8));
    for (Scanner in = new Scanner(System.in); in.hasNextLine(); ) {
      String line = in.nextLine();
      if (line.trim().equals("stop")) return;
      server.handle(line);
    }
  }

  public void handle(String line) {
    String[] words = line.trim().split("\\s+");
    try {
      switch (words[0]) {
        case "join" -> {
          players.add(new StandInPlayer(words[1]));
          print(words[1] + " joined the game");
        }
        case "move" -> getPlayerExact(words[1]).location = location(words);
        case "portal" -> portal(getPlayerExact(words[1]), location(words));
        case "kill" -> print(words[1] + " died, drops: " + call(
            new EntityDeathEvent(EntityType.valueOf(words[1]), new ArrayList<>())).getDrops());
        case "tick" -> tick((words.length > 1) ? Long.parseLong(words[1]) : 1);
        default -> {
          PluginCommand command = commands.get(words[0]);
          if (command == null) {
            print("Unknown command: " + words[0]);
          } else {
            // Commands always run with the console as sender, never a player, and their replies
            // print without a prefix.
            command.execute(this::print, words[0], Arrays.copyOfRange(words, 1, words.length));
          }
        }
      }
    } catch (Exception e) {
      print("Error: " + ((e.getCause() != null) ? e.getCause() : e));
    }
  }

  private void portal(StandInPlayer player, Location to) throws ReflectiveOperationException {
    boolean end = player.getWorld().getEnvironment() == Environment.THE_END
        || to.getWorld().getEnvironment() == Environment.THE_END;
    player.location = call(new PlayerPortalEvent(player, player.location, to,
        end ? TeleportCause.END_PORTAL : TeleportCause.NETHER_PORTAL)).getTo();
  }

  private void tick(long count) {
    for (long end = currentTick + count; currentTick < end; currentTick++) {
      for (Task task : tasks) {
        // Tasks advance only on tick lines, not in real time: one registered at tick t with delay
        // d runs at t+d, t+d+period and so on, and tick N processes the next N tick numbers.
        if (currentTick >= task.start && (currentTick - task.start) % task.period == 0) {
          task.run.run();
        }
      }
    }
  }

  private Location location(String[] words) {
    World world = getWorld(words[2]);
    if (world == null) throw new IllegalArgumentException("Unknown world: " + words[2]);
    return new Location(world, Double.parseDouble(words[3]), Double.parseDouble(words[4]),
        Double.parseDouble(words[5]), (words.length > 6) ? Float.parseFloat(words[6]) : 0, 0);
  }

  private <E> E call(E event) throws ReflectiveOperationException {
    // Handlers run in registration order with no priorities, and a throwing one ends the call, so
    // handle prints its cause; Bukkit logs handler errors and goes on.
    for (Map.Entry<Listener, Method> handler : handlers) {
      if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
        handler.getValue().invoke(handler.getKey(), event);
      }
    }
    return event;
  }

  /**
   * Colour codes are stripped before printing.
   */
  private void print(String text) { out.println(text.replaceAll("\u00A7.", "")); }

  @Override
  public PluginManager getPluginManager() { return this; }

  @Override
  public World getWorld(String name) { return worlds.get(name); }

  @Override
  public Player getPlayer(UUID id) {
    return players.stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
  }

  @Override
  public StandInPlayer getPlayerExact(String name) {
    return players.stream().filter(p -> p.name.equalsIgnoreCase(name)).findFirst().orElse(null);
  }

  @Override
  public BukkitTask runTaskTimer(Runnable run, long delay, long period) {
    Task task = new Task(run, currentTick + delay, period);
    tasks.add(task);
    return task;
  }

  @Override
  public void registerEvents(Listener listener, Plugin plugin) {
    for (Method method : listener.getClass().getDeclaredMethods()) {
      if (method.isAnnotationPresent(EventHandler.class)) {
        method.setAccessible(true);
        handlers.add(Map.entry(listener, method));
      }
    }
  }

  private class StandInPlayer implements Player {

    private final String name;
    /**
     * Each player starts at world 0 64 0 with yaw 0.
     */
    private Location location = new Location(worlds.get("world"), 0, 64, 0);

    StandInPlayer(String name) {
      this.name = name;
    }

    @Override
    public String getName() { return name; }

    @Override
    public UUID getUniqueId() { // as in offline mode
      return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public World getWorld() { return location.getWorld(); }

    @Override
    public Location getLocation() { return location; }

    @Override
    public void sendMessage(String message) { print("[" + name + "] " + message); }

    @Override
    public Spigot spigot() {
      return new Spigot() {
        @Override
        public void sendMessage(ChatMessageType position, BaseComponent component) {
          print("[" + name + " " + position + "] " + component.toPlainText());
        }
      };
    }
  }
}
