// Stand-in for the Bukkit API. YAML through snakeyaml; a dotted path names nested sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.yaml.snakeyaml.Yaml;

/**
 * Keeps YAML data in nested maps reached by dotted paths; unlike Bukkit, whose save throws a
 * checked IOException, a failed write here throws UncheckedIOException.
 */
public class FileConfiguration {

  private Map<String, Object> root = new LinkedHashMap<>();

  @SuppressWarnings("unchecked")
  public static FileConfiguration load(File file) {
    FileConfiguration config = new FileConfiguration();
    try {
      if (file.exists() && new Yaml().load(Files.readString(file.toPath())) instanceof Map map) {
        config.root = map;
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    return config;
  }

  public void save(File file) {
    try {
      file.getParentFile().mkdirs();
      Files.writeString(file.toPath(), new Yaml().dump(root));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public String getString(String path) { return Objects.toString(get(path), null); }

  public double getDouble(String path) {
    return (get(path) instanceof Number number) ? number.doubleValue() : 0;
  }

  public boolean isConfigurationSection(String path) { return get(path) instanceof Map; }

  /** Null removes the key, and with it any section below it. */
  @SuppressWarnings("unchecked")
  public void set(String path, Object value) {
    String[] keys = path.split("\\.");
    Map<String, Object> section = root;
    for (int i = 0; i < keys.length - 1; i++) {
      if (!(section.get(keys[i]) instanceof Map)) {
        if (value == null) return;
        section.put(keys[i], new LinkedHashMap<String, Object>());
      }
      section = (Map<String, Object>) section.get(keys[i]);
    }
    if (value == null) {
      section.remove(keys[keys.length - 1]);
    } else {
      section.put(keys[keys.length - 1], value);
    }
  }

  private Object get(String path) {
    Object value = root;
    for (String key : path.split("\\.")) {
      value = (value instanceof Map<?, ?> section) ? section.get(key) : null;
    }
    return value;
  }
}
