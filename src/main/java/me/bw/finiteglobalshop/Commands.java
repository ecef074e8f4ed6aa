package me.bw.finiteglobalshop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Extends the plugin class only to reach its static shopConfig, permission and economy fields
 * directly.
 */
public class Commands extends FiniteGlobalShop {

	
	
	/**
	 * Routes /shop subcommands and the direct /buy and /sell commands. Returning false makes
	 * Bukkit print the command's usage text.
	 */
	public static boolean onCommandAlt (CommandSender sender, Command cmd, String commandLabel, String[] args) {
		
		String name = cmd.getName();
		if (name.equalsIgnoreCase("shop")) {
			//General shop commands, checked without aliasing
		
			if (args.length == 0) {
				showHelp(sender, 1);
				return true;
			}
			String arg = args[0];
			if (arg.equalsIgnoreCase("help")) {
				//Help command
				
				if (args.length > 1) {
					helpCommand(sender, cmd, commandLabel, args);
					return true;
				}
				showHelp(sender, 1);
				return true;
			} else if (arg.equalsIgnoreCase("info")) {
				//Info command
				
				infoCommand(sender, commandLabel, args);
				return true;
			} else if (arg.equalsIgnoreCase("buy")) {
				//Buy command
				
				ArrayList<String> newList = new ArrayList<String>(Arrays.asList(args));
				// Drops "buy" so the remaining arguments have the same shape as a direct /buy. The
				// label passed on is "buy", so the log records that instead of "shop".
				newList.remove(0);
				buyCommand(sender, arg, newList.toArray(new String[newList.size()]));
				return true;
			} else if (arg.equalsIgnoreCase("sell")) {
				//Sell command
				
				ArrayList<String> newList = new ArrayList<String>(Arrays.asList(args));
				newList.remove(0);
				sellCommand(sender, arg, newList.toArray(new String[newList.size()]));
				return true;
			} else {
				//The command does not exist
				
				return false;
			}
			
		} else if (name.equalsIgnoreCase("buy")) {
			//Direct buy command
			
			buyCommand(sender, commandLabel, args);
			return true;
		} else if (name.equalsIgnoreCase("sell")) {
			//Direct sell command
			
			sellCommand(sender, commandLabel, args);
			return true;
		} else {
			return false;
		}
	}
	
	public static void helpCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		//Help command for one page of help
		
		if (args.length == 2) { //There is a page parameter
			if (Methods.isNumeric(args[1])) { //Check numeric
				// Parsed as a double and truncated, so "2.0" and "2.7" both mean page 2.
				showHelp(sender, (int)Double.parseDouble(args[1])); //Show help
			} else { //If not numeric, output error
				sender.sendMessage(Methods.getLang("errIncParam"));
			}
		}
	}
	
	public static void showHelp(CommandSender sender, int page) {
		//Implements the help for /shop help, /buy help, etc.
		
		String help = "§3================= §bShop Help: Page 1/1§3 =================\n"
				+ "§b§9<...>§b = required, §9{...}§b means optional, §6this§b = item in your hand.\n"
				+ Methods.getLang("infoHelpCommand") + "\n"
				+ "§2Sell an item to the global shop:\n"
				+ Methods.getLang("infoSellCommand") + "\n"
				+ "§2Buy an item from the global shop:\n"
				+ Methods.getLang("infoBuyCommand") + "\n"
				+ "§2Get information on an item (price, stock, etc.):\n"
				+ Methods.getLang("infoInfoCommand") + "\n"
				+ "§3====================================================\n";
		
		for (String s : help.split("\n")) {
			sender.sendMessage(s);
		}
	}
	
	public static void buyCommand(CommandSender sender, String commandLabel, String[] args) {
		//Buy command
		
		if (!(sender instanceof Player)) { //Buy command is for players only
			sender.sendMessage("§cYou must be a player to buy and sell in the shop!");
			return;
		}
		
		Player player = (Player)sender;
		
		if (!permission.playerHas(player, "finiteglobalshop.shop.buy")) { //Permission check
			player.sendMessage(Methods.getLang("errNoPerm"));
			return;
		}
		
		if (args.length < 1 || args.length > 2) { //Command parameter count check
			player.sendMessage("§cIncorrect parameters!");
			player.sendMessage(Methods.getLang("infoBuyCommand"));
			return;
		}
		
		//Parse the item to make sure it's formatted correctly
		
		String item = Parser.parseItem(player, args[0]).replace(':', '-');
		int amount = 1;
		
		if (item.equals("")) { //Invalid item check
			player.sendMessage(Methods.getLang("errInvalidItem"));
			player.sendMessage(Methods.getLang("infoBuyCommand"));
			return;
		}
		
		if (args.length == 2) {
			// This only rejects text that is not an integer. Zero and negative values are caught
			// after the shop lookup.
			if (!Methods.isNumericInt(args[1])) { //Invalid amount check
				player.sendMessage(Methods.getLang("errPosInt"));
				player.sendMessage(Methods.getLang("infoBuyCommand"));
				return;
			}
		}
		
		if (!(shopConfig.contains("items." + item))) { //Config contains item check
			player.sendMessage(Methods.getLang("errNotInShop"));
			return;
		}
		
		if (args.length == 2) { //Amount check
			amount = (int)Double.parseDouble(args[1]);
			if (amount <= 0) {
				player.sendMessage(Methods.getLang("errPosInt"));
				player.sendMessage(Methods.getLang("infoBuyCommand"));
				return;
			}
		}
		
		//Variables taken from the config
		
		YamlConfiguration shop = shopConfig;
		// A negative stock means infinite stock and 0 means sold out. The contains check above
		// guarantees the key exists.
		int itemsInStock = shop.getInt("items." + item + ".stock");
		double balance = economy.getBalance(player.getName());
		
		if (itemsInStock == 0) { //Item is sold out check
			player.sendMessage("§cThis item is sold out!");
			return;
		}
		
		// Only a finite stock caps the amount. For example, asking for 8 with 5 in stock buys 5.
		if (amount > itemsInStock && itemsInStock >= 0) { //Stock overflow check
			amount = itemsInStock;
		}
		
		//Calculate price
		
		double price = Methods.getItemPrice(item, amount, true);
		
		// A negative price means the item has no buy price. Items default to buy -1 in reload.
		if (price < 0) { //Item cannot be bought in the shop check
			player.sendMessage("§cThis item cannot be bought from the shop!");
			return;
		}
		
		if (price > balance) { //Antiskint check
			player.sendMessage("§cYou do not have enough money!");
			return;
		}
		
		//Then actually give / take items
		
		String[] splitItem = item.split("-");
		int type = Integer.parseInt(splitItem[0]);
		byte damage = Byte.parseByte(splitItem[1]);
		
		int notAdded = 0;
		
		// addItem returns the leftovers keyed by argument index. Only one stack is passed, so only
		// key 0 can appear. For example, buying 10 with room for 6 leaves 4, and 6 are exchanged.
		HashMap<Integer, ItemStack> remaining = player.getInventory().addItem(new ItemStack(type, amount, damage));
		
		if (remaining.size() > 0) {
			notAdded = remaining.get(0).getAmount();
		}
		
		int itemsExchanged = amount - notAdded;
		
		// The price is recomputed so the player pays only for items that fit.
		if (itemsExchanged != amount) { //Recalculate price if not full purchase
			price = Methods.getItemPrice(item, itemsExchanged, true);
		}
		
		// The new stock is based on the value read before the purchase.
		if (itemsInStock >= 0) { //Don't take items from the stock if the stock is infinite
			shop.set("items." + item + ".stock", itemsInStock - itemsExchanged);
		}
		
		double bank = shop.getDouble("bank");
						
		// A negative bank means infinite money and is never changed.
		if (bank >= 0) { //Profit is not recorded if the shop has infinite money
			bank = bank + price;
			shop.set("bank", bank);
		}
		
		//Now give / take money
		
		economy.withdrawPlayer(player.getName(), price);
		
		//Output message
		
		boolean plural = itemsExchanged != 1;
		
		// Reads "name" or "name-plural". Both default to "" in reload.
		String itemName = shopConfig.getString("items." + item + ".name" + (plural ? "-plural" : ""));
		
		String message = "§3You bought §2" + itemsExchanged + " " + itemName + "§3 from the shop for §2$" + Methods.toCurrencyFormat(price);
		player.sendMessage(message);
		
		Methods.logTransaction(player, commandLabel, args, message, price, itemsExchanged);
	}

	public static void sellCommand(CommandSender sender, String commandLabel, String[] args) {
		//Sell command
		
		if (!(sender instanceof Player)) { //Sell command is for players only
			sender.sendMessage("§cYou must be a player to buy and sell in the shop!");
			return;
		}
					
		Player player = (Player)sender;
		
		if (!permission.playerHas(player, "finiteglobalshop.shop.sell")) { //Permission check
			player.sendMessage(Methods.getLang("errNoPerm"));
			return;
		}
		if (args.length < 1 || args.length > 2) { //Argument count check
			player.sendMessage("§cIncorrect parameters!");
			player.sendMessage(Methods.getLang("infoBuyCommand"));
			return;
		}
		
		//Parse the item to make sure it's formatted correctly
		
		String item = Parser.parseItem(player, args[0]).replace(':', '-');
		int amount = 1;
		
		if (item.equals("")) { //Invalid item check
			player.sendMessage(Methods.getLang("errInvalidItem"));
			player.sendMessage(Methods.getLang("infoBuyCommand"));
			return;
		}
		
		if (args.length == 2) {
			if (!Methods.isNumericInt(args[1])) { //Invalid number check
				player.sendMessage(Methods.getLang("errPosInt"));
				player.sendMessage(Methods.getLang("infoBuyCommand"));
				return;
			}
		}
		
		if (!(shopConfig.contains("items." + item))) { //Config contains item check
			player.sendMessage(Methods.getLang("errNotInShop"));
			return;
		}
		
		if (args.length == 2) {
			//Convert to a double because args[1] may be a double representation of an int
			//Convert to int to remove decimal
			
			amount = (int)Double.parseDouble(args[1]);
			if (amount <= 0) {
				player.sendMessage(Methods.getLang("errPosInt"));
				player.sendMessage(Methods.getLang("infoSellCommand"));
				return;
			}
		}
		
		//Variables taken from the config
		
		YamlConfiguration shop = shopConfig;
		int itemsInStock = shop.getInt("items." + item + ".stock");
		double bank = shop.getDouble("bank");
		
		// Priced for the requested amount first, so the bank check runs before any items are
		// taken.
		double price = Methods.getItemPrice(item, amount, false);
		
		if (price < 0) { //Item cannot be sold to the shop check
			player.sendMessage(Methods.getLang("errNotInShop"));
			return;
		}
		
		// The bank check is skipped when the bank is negative, which means infinite money.
		if (price > bank && bank >= 0) { //Check if the shop can afford it
			player.sendMessage(Methods.getLang("errBankMoney"));
			return;
		}
		
		//Item retrieval from player
		
		String[] splitItem = item.split("-");
		int type = Integer.parseInt(splitItem[0]);
		byte damage = Byte.parseByte(splitItem[1]);
		
		int itemsExchanged = 0;
		
		// The held stack is used first if both its type and its durability match. For example,
		// with 10 held and 16 requested, the hand is emptied and 6 are sought in the inventory.
		if (player.getItemInHand().getTypeId() == type && player.getItemInHand().getDurability() == damage) {
			//First, take items from hand
			int handAmount = player.getItemInHand().getAmount();
			
			if (handAmount >= amount) {
				itemsExchanged = itemsExchanged + amount;
				handAmount -= amount;
				amount = 0;
			} else {
				itemsExchanged = itemsExchanged + handAmount;
				amount -= handAmount;
				handAmount = 0;
			}
			
			if (handAmount == 0) {
				// Setting null clears the hand slot once the held stack is used up.
				player.setItemInHand(null);
			} else {
				player.getItemInHand().setAmount(handAmount);
			}
		}
		
		//Then consider inventory
		
		HashMap<Integer, ItemStack> remaining = player.getInventory().removeItem(new ItemStack(type, amount, damage));
		
		itemsExchanged = itemsExchanged + amount;
		
		if (remaining.size() > 0) {
			itemsExchanged -= remaining.get(0).getAmount();
		}
		
		// The price is recomputed for the count actually removed, which can be lower than the
		// amount checked against the bank.
		price = Methods.getItemPrice(item, itemsExchanged, false);
		
		if (itemsInStock >= 0) { //Don't add items if the stock is infinite
			shop.set("items." + item + ".stock", itemsInStock + itemsExchanged);
		}
		
		//Now give / take money
		
		economy.depositPlayer(player.getName(), price);
		if (bank >= 0) { //Infinite money check; don't take money if money is infinite
			// The bank is reduced from the value read before the items were removed.
			shopConfig.set("bank", bank - price);
		}
		
		//Output message
		
		boolean plural = itemsExchanged != 1;
		
		String itemName = shopConfig.getString("items." + item + ".name" + (plural ? "-plural" : ""));
		
		String message = "§3You sold §2" + itemsExchanged + " " + itemName + "§3 to the shop for §2$" + Methods.toCurrencyFormat(price);
		player.sendMessage(message);
		
		Methods.logTransaction(player, commandLabel, args, message, price, itemsExchanged);
	}
	
	public static void infoCommand(CommandSender sender, String commandLabel, String[] args) {
		//Info command for /shop info
		
		if (!sender.equals(Bukkit.getConsoleSender()) && !permission.playerHas((Player)sender, "finiteglobalshop.shop.info")) { //Permission check
			sender.sendMessage(Methods.getLang("errNoPerm"));
			return;
		}
		
		if (args.length > 3) { //Overload parameters check
			sender.sendMessage(Methods.getLang("errIncParam"));
			sender.sendMessage(Methods.getLang("infoBuyCommand"));
			return;
		}
			
		//Grab bank
		
		double bank = shopConfig.getDouble("bank");
			
		// args[0] is "info", so a single argument means no item was given.
		if (args.length == 1) { //No item check
			//Display shop bank only
			
			sender.sendMessage("§3The shop has §2" + (bank < 0 ? "infinite money" : "$" + Methods.toCurrencyFormat(bank)) + "§3 in its bank");
			
			return;
		}
		
		//Parse for item
		
		String item = "";
		// The console has no Player, so it uses the overload without one.
		if (sender instanceof Player) { //Could be the console
			item = Parser.parseItem((Player)sender, args[1]).replace(':', '-');
		} else {
			item = Parser.parseItem(args[1]).replace(':', '-');
		}
		int amount = 1;
		
		if (item.equals("")) { //Invalid item check
			sender.sendMessage(Methods.getLang("errInvalidItem"));
			sender.sendMessage("§a/buy <item> {amount}");
			return;
		}
		
		if (args.length == 3) {
			if (!Methods.isNumericInt(args[2])) { //Invalid amount check
				sender.sendMessage(Methods.getLang("errPosInt"));
				sender.sendMessage("§a/buy <item/§6this§a> {amount}");
				return;
			}
		}
		
		if (!(shopConfig.contains("items." + item))) { //Config contains item check
			sender.sendMessage(Methods.getLang("errNotInShop"));
			return;
		}
		
		if (args.length == 3) {
			//Amount parsing
			//Convert to a double because args[2] may be a double representation of an int
			//Convert to int to remove decimal
			
			amount = (int)Double.parseDouble(args[2]);
			// Zero is accepted here, while buy and sell reject it.
			if (amount < 0) {
				sender.sendMessage(Methods.getLang("errPosInt"));
				sender.sendMessage(Methods.getLang("infoSellCommand"));
				return;
			}
		}
		
		int stock = shopConfig.getInt("items." + item + ".stock");
		
		boolean pluralStock = stock != 1;
		boolean pluralAmount = amount != 1;
		
		String itemNameStock = shopConfig.getString("items." + item + ".name" + (pluralStock ? "-plural" : ""));
		String itemNameAmount = shopConfig.getString("items." + item + ".name" + (pluralAmount ? "-plural" : ""));
		
		// A negative stock is shown as "infinity".
		sender.sendMessage("§3There " + (pluralStock ? "are" : "is") + " §2" + (stock < 0 ? "infinity" : stock) + " " + itemNameStock + "§3 remaining in the shop");
		
		double buyPrice = Methods.getItemPrice(item, amount, true);
		double sellPrice = Methods.getItemPrice(item, amount, false);
		
		// Negative prices mean the item has no buy or sell price, so those lines are left out.
		if (buyPrice >= 0) {
			sender.sendMessage("§3You can buy §2" + amount + " " + itemNameAmount + "§3 for §2$" + Methods.toCurrencyFormat(buyPrice));
		}
		
		if (sellPrice >= 0) {
			sender.sendMessage("§3You can sell §2" + amount + " " + itemNameAmount + "§3 for §2$" + Methods.toCurrencyFormat(sellPrice));
		}
	}
	
}
