/*
 * Plugin entry point. On enable it writes any missing default files, loads the main and shop YAML
 * configs into static fields, fills in missing defaults, connects the Vault permission and economy
 * providers, and chooses a language file. Commands extends this class and uses the same static
 * shopConfig, permission and economy fields directly. onCommand handles /shop reload itself and
 * passes every other command to Commands.onCommandAlt. Shop changes stay in memory and are saved
 * to disk only in reload and onDisable.
 */
package me.bw.finiteglobalshop;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class FiniteGlobalShop extends JavaPlugin {
	//Everything starts here...
	
	public static String pluginDir = "plugins" + File.separator + "FiniteGlobalShop" + File.separator;
	
	public static File shopConfigFile = new File(pluginDir + "shop.yml");
	public static File configFile = new File(pluginDir + "config.yml");
	public static File langConfigFile;
	public static File transactionsFile = new File(pluginDir + "transactions.log");
	
	/**
	 * These are first loaded when the class loads, before the default files may exist; reload()
	 * replaces both with fresh loads from disk.
	 */
	public static YamlConfiguration shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
	public static YamlConfiguration config = YamlConfiguration.loadConfiguration(configFile);
	public static YamlConfiguration langConfig;
	
	public static boolean logTransactions = false;
			
    /**
     * Both stay null unless Vault has a matching provider registered; setupPermissions and
     * setupEconomy fill them in during onEnable.
     */
    public static Permission permission = null;
    public static Economy economy = null;
    
	public void onEnable() {
		
		// Must run first, because reload() reassigns config from disk and would discard the
		// language and logging defaults set below.
		reload();
		
		setupPermissions();
		setupEconomy();
		
		if (!config.contains("language")) {
			config.set("language", "Lang-EN.yml"); //Default language
		}
		if (!config.contains("log-transactions")) {
			config.set("log-transactions", true);
		}
		try {
			config.save(configFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		logTransactions = config.getBoolean("log-transactions");
		
		// The language name is resolved inside the plugin directory, so "Lang-EN.yml" becomes
		// pluginDir + "Lang-EN.yml".
		langConfigFile = new File(pluginDir + config.getString("language"));
		
		if (!(langConfigFile.exists())) {
			// If the configured language file is missing, the bundled Lang-EN.yml is written out
			// and saved into the config, so later starts use it as well.
			saveResource("Lang-EN.yml", false); //Default back to Lang-EN.yml if the language cannot be found
			langConfigFile = new File(pluginDir + "Lang-EN.yml");
			
			config.set("language", "Lang-EN.yml");
			try {
				config.save(configFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
				
		langConfig = YamlConfiguration.loadConfiguration(langConfigFile);
	}
	
	public void onDisable() {
				
		try {
			// Stock and bank changes from buy and sell exist only in memory until this save or a
			// reload.
			shopConfig.save(shopConfigFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void reload() {
		//Creates the default files if they don't exist, then loads the configs
		
		if (!(configFile.exists())) {
			this.saveDefaultConfig();
		}
		if (!(shopConfigFile.exists())) {
			saveResource("shop.yml", false);
		}
		if (!transactionsFile.exists()) {
			saveResource("transactions.log", false);
		}
		
		config = YamlConfiguration.loadConfiguration(configFile);
		shopConfig = YamlConfiguration.loadConfiguration(shopConfigFile);
		
		//Initialize blank variables in the config
		
		if (!(shopConfig.contains("bank"))) {
			// A bank of 0 starts the shop with no money; Commands treats a negative bank as
			// infinite money.
			shopConfig.set("bank", 0);
		}
		if (!shopConfig.getKeys(false).contains("vars")) {
			shopConfig.createSection("vars");
		}
		if (!shopConfig.getKeys(false).contains("items")) {
			shopConfig.createSection("items");
		}
		
		//Load / input blank values for items in the config
		
		Set<String> keys = shopConfig.getConfigurationSection("items").getKeys(false);
		// Fills gaps per item: -1 buy or sell marks the item as not tradable in that direction,
		// and a stock of 0 means sold out. Commands treats a negative stock as infinite.
		for (String s : keys) {
			if (!shopConfig.contains("items." + s + ".half-life")) {
				shopConfig.set("items." + s + ".half-life", -1);
			}
			if (!shopConfig.contains("items." + s + ".name")) {
				shopConfig.set("items." + s + ".name", "");
			}
			if (!shopConfig.contains("items." + s + ".name-plural")) {
				shopConfig.set("items." + s + ".name-plural","");
			}
			if (!shopConfig.contains("items." + s + ".buy")) {
				shopConfig.set("items." + s + ".buy", -1);
			}
			if (!shopConfig.contains("items." + s + ".sell")) {
				shopConfig.set("items." + s + ".sell", -1);
			}
			if (!shopConfig.contains("items." + s + ".stock")) {
				shopConfig.set("items." + s + ".stock", 0);
			}
		}
		
		//Then save!
		
		try {
			shopConfig.save(shopConfigFile);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		//Handles /shop reload here; every other command goes to Commands
		
		if (cmd.getLabel().equalsIgnoreCase("shop")) {
			if (args.length == 1) {
				if (args[0].equalsIgnoreCase("reload")) {
					// The console skips the permission check; every other sender is cast to
					// Player.
					if (!sender.equals(Bukkit.getConsoleSender()) && !permission.playerHas((Player)sender, "finiteglobalshop.shop.reload")) { //Permission check
						sender.sendMessage(Methods.getLang("errNoPerm"));
						return true;
					}
					reload();
					sender.sendMessage("§aReload complete.");
					return true;
				}
			}
		}
		// Everything else goes here, including /shop with no arguments and the direct /buy and
		// /sell commands.
		return Commands.onCommandAlt(sender, cmd, commandLabel, args);
	}
	
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }

    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }
        return (economy != null);
    }
}
