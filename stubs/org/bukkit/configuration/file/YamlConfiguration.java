/*
 * Loads YAML into text-keyed nested maps and writes them in block style; save makes no missing
 * folders, unlike Bukkit.
 */
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** Stand-in for Bukkit's YamlConfiguration: a YAML file on SnakeYAML. */
public class YamlConfiguration extends ConfigurationSection {
	
	private YamlConfiguration(Map<String, Object> map) {
		super(map);
	}
	
	public static YamlConfiguration loadConfiguration(File file) {
		//An empty configuration when the file is missing
		try (Reader reader = Files.newBufferedReader(file.toPath())) {
			return new YamlConfiguration(textKeys(new Yaml().load(reader)));
		} catch (IOException e) {
			return new YamlConfiguration(new LinkedHashMap<String, Object>());
		}
	}
	
	private static Map<String, Object> textKeys(Object yaml) {
		//Keys that YAML reads as numbers are kept as text
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		if (yaml instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) yaml).entrySet()) {
				map.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? textKeys(e.getValue()) : e.getValue());
			}
		}
		return map;
	}
	
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer writer = Files.newBufferedWriter(file.toPath())) {
			new Yaml(options).dump(map, writer);
		}
	}
}
