/*
 * Dotted paths walk nested maps, making sections on the way when setting.
 */
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Bukkit's ConfigurationSection: a map of YAML values read and written by dotted paths. */
public class ConfigurationSection {
	
	protected final Map<String, Object> map;
	
	protected ConfigurationSection(Map<String, Object> map) {
		this.map = map;
	}
	
	@SuppressWarnings("unchecked")
	private Map<String, Object> parent(String path, boolean create) {
		//The map that holds the path's last key, with the sections on the way made if asked
		Map<String, Object> section = map;
		String[] keys = path.split("\\.");
		for (int i = 0; i < keys.length - 1 && section != null; i++) {
			Object next = section.get(keys[i]);
			if (!(next instanceof Map) && create) {
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = next instanceof Map ? (Map<String, Object>) next : null;
		}
		return section;
	}
	
	private static String last(String path) {
		return path.substring(path.lastIndexOf('.') + 1);
	}
	
	public Object get(String path) {
		Map<String, Object> section = parent(path, false);
		return section == null ? null : section.get(last(path));
	}
	
	public boolean contains(String path) {
		return get(path) != null;
	}
	
	public void set(String path, Object value) {
		parent(path, true).put(last(path), value);
	}
	
	public ConfigurationSection createSection(String path) {
		set(path, new LinkedHashMap<String, Object>());
		return getConfigurationSection(path);
	}
	
	@SuppressWarnings("unchecked")
	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}
	
	/**
	 * Here deep is ignored and only top-level keys come back, unlike Bukkit, where true also lists
	 * nested paths.
	 */
	public Set<String> getKeys(boolean deep) {
		return map.keySet();
	}
	
	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public double getDouble(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).doubleValue() : 0;
	}
	
	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}
	
	public boolean getBoolean(String path) {
		return Boolean.TRUE.equals(get(path));
	}
}
