package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** Stand-in for Bukkit's JavaPlugin: what the stand-in server sets up and what the plug-in overrides. */
public abstract class JavaPlugin {
	
	private Server server;
	private File dataFolder;
	
	public void setUp(Server server, String name) {
		this.server = server;
		this.dataFolder = new File("plugins", name);
	}
	
	public Server getServer() {
		return server;
	}
	
	public void saveResource(String name, boolean replace) {
		//Copies a resource of the jar into the data folder, keeping an existing file unless replace
		File file = new File(dataFolder, name);
		if (file.exists() && !replace) return;
		dataFolder.mkdirs();
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void saveDefaultConfig() {
		saveResource("config.yml", false);
	}
	
	public void onEnable() {
	}
	
	public void onDisable() {
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		return false;
	}
}
