// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitTask;

public interface Server {

  PluginManager getPluginManager();

  World getWorld(String name);

  Player getPlayer(UUID id);

  Player getPlayerExact(String name);

  /**
   * Bukkit schedules through getScheduler() instead.
   */
  BukkitTask runTaskTimer(Runnable task, long delay, long period);
}
