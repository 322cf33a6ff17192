// Stand-in for the Bukkit API.
package org.bukkit;

public enum ChatColor {
  /**
   * Five of Bukkit's colors.
   */
  GREEN('a'), AQUA('b'), RED('c'), WHITE('f'), GRAY('7');

  private final char code;

  ChatColor(char code) { this.code = code; }

  @Override
  public String toString() { return "\u00A7" + code; }
}
