package org.bukkit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for a Bukkit server: not Minecraft, only the host's part for this plug-in.
 * Loads the plug-in of plugin.yml with an in-memory Vault economy and permissions, then runs typed lines:
 *   /shop info 1-0          a command as the console
 *   Steve /buy 1-0 3        a command as a player
 *   give Steve 1 64 0       items (player, type, amount, damage); the first slot is the hand
 *   money Steve 100         money
 *   grant Steve finiteglobalshop.shop.buy
 *   stop                    disables the plug-in (so does the end of the input)
 */
public class Server {
	
	private final ServicesManager servicesManager = new ServicesManager();
	private final Map<String, Player> players = new HashMap<String, Player>();
	private final Map<String, Double> balances = new HashMap<String, Double>();
	private final Map<String, Set<String>> nodes = new HashMap<String, Set<String>>();
	private Map<String, Map<String, Object>> commands;
	private JavaPlugin plugin;
	
	public ServicesManager getServicesManager() {
		return servicesManager;
	}
	
	/**
	 * An unknown name makes a new player, unlike Bukkit, which gives null for a player not online.
	 */
	public Player getPlayer(String name) {
		if (!players.containsKey(name)) players.put(name, new Player(name));
		return players.get(name);
	}
	
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
		commands = (Map<String, Map<String, Object>>) description.get("commands");
		servicesManager.register(Economy.class, new Economy() {
			public double getBalance(String playerName) {
				return balances.containsKey(playerName) ? balances.get(playerName) : 0;
			}
			public void withdrawPlayer(String playerName, double amount) {
				balances.put(playerName, getBalance(playerName) - amount);
			}
			public void depositPlayer(String playerName, double amount) {
				balances.put(playerName, getBalance(playerName) + amount);
			}
		});
		servicesManager.register(Permission.class, new Permission() {
			public boolean playerHas(Player player, String node) {
				return nodes.containsKey(player.getName()) && nodes.get(player.getName()).contains(node);
			}
		});
		plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.setUp(this, (String) description.get("name"));
		plugin.onEnable();
	}
	
	public boolean run(String line) {
		//Runs one typed line; false once the server stops
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("stop")) {
			plugin.onDisable();
			return false;
		} else if (words[0].equals("give") && words.length == 5) {
			getPlayer(words[1]).getInventory().addItem(new ItemStack(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Short.parseShort(words[4])));
		} else if (words[0].equals("money") && words.length == 3) {
			Economy economy = servicesManager.getRegistration(Economy.class).getProvider();
			economy.depositPlayer(words[1], Double.parseDouble(words[2]));
			System.out.println(words[1] + " has $" + economy.getBalance(words[1]));
		} else if (words[0].equals("grant") && words.length == 3) {
			if (!nodes.containsKey(words[1])) nodes.put(words[1], new HashSet<String>());
			nodes.get(words[1]).add(words[2]);
		} else {
			int at = words[0].startsWith("/") ? 0 : 1;
			CommandSender sender = at == 0 ? Bukkit.getConsoleSender() : getPlayer(words[0]);
			String label = words.length > at ? words[at].substring(1) : "";
			Map<String, Object> command = commands.get(label.toLowerCase());
			if (words.length <= at || !words[at].startsWith("/") || command == null) {
				System.out.println("Unknown command: " + line);
			} else try {
				if (!plugin.onCommand(sender, new Command(label.toLowerCase()), label, Arrays.copyOfRange(words, at + 1, words.length))) {
					// Sent as written, unlike Bukkit, which puts the label in place of <command>.
					sender.sendMessage((String) command.get("usage"));
				}
			} catch (RuntimeException e) {
				//As a server does: the sender is told, the error is logged, the server goes on
				sender.sendMessage("§cAn internal error occurred while attempting to perform this command");
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public static void main(String[] args) throws Exception {
		Server server = new Server();
		server.start();
		Scanner in = new Scanner(System.in);
		while (server.run(in.hasNextLine() ? in.nextLine() : "stop"));
	}
}
