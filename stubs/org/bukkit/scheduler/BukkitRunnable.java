// Stand-in for the Bukkit API.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

  /**
   * Unlike Bukkit, rescheduling doesn't throw.
   */
  public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
    return plugin.getServer().runTaskTimer(this, delay, period);
  }
}
