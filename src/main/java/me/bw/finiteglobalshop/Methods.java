/*
 * Static helpers for validating numeric text, reading language strings, appending transaction
 * records and pricing a multi-unit buy or sell. getItemPrice maps an item name to its config key
 * via Parser.parseItem, takes the base price from Parser.parsePrice, applies stock decay and
 * rounds up with roundUp. Configs and log settings come from static fields of FiniteGlobalShop.
 */
package me.bw.finiteglobalshop;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.commons.lang.StringUtils;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Methods {
    
    /**
     * Allows only digits and at most one period, so "12.5" passes but "-3" and "1e3" fail.
     */
    public static boolean isNumeric(String toTest) {
        if (toTest.length() - toTest.replace(".", "").length() > 1) {
            return false;
        }
        for (char c : toTest.toCharArray()) {
            if (!Character.isDigit(c) && c != '.') {
                return false;
            }
        }
        return true;
    }
    
    public static boolean isNumericInt(String toTest) {
        // Whole values only: "3.0" casts to 3 and stays equal, "3.5" does not.
        if (isNumeric(toTest) && (int) Double.parseDouble(toTest) == Double.parseDouble(toTest)) {
            return true;
        }
        return false;
    }
    
    public static String getLang(String entry) {
        // Turns & into the section sign Minecraft uses for formatting codes.
        return FiniteGlobalShop.langConfig.getString(entry).replace('&', '§');
    }
    
    public static void logTransaction(Player player, String commandLabel, String[] args, String message, double moneyExchanged, int itemsExchanged) {
        if (!FiniteGlobalShop.logTransactions) return;
        File log = FiniteGlobalShop.transactionsFile;
        String command = commandLabel + " " + StringUtils.join(args, " ");
        try {
            // Append mode adds each record after the existing log; on an IOException its stack
            // trace is printed and nothing is thrown.
            BufferedWriter writer = new BufferedWriter(new FileWriter(log, true));
            writer.write("[" + player.getName() + "] /" + command + "\n" + ChatColor.stripColor(message) + "\nMoney exchanged: " + moneyExchanged + "\nItems exchanged: " + itemsExchanged + "\n\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static double getItemPrice(String item, int amount, boolean buyOrSell) {
        if (amount > 0) {
            
            YamlConfiguration shop = FiniteGlobalShop.shopConfig;
            String buySell = buyOrSell ? "buy" : "sell";
            
            // Config keys use '-' where parsed IDs use ':', so "35:4" is read from items.35-4.
            item = Parser.parseItem(item).replace(":", "-");
            if (item.equals("")) return -1d;
            
            double result = 0;
            double startPrice = Parser.parsePrice(shop.getString("items." + item + "." + buySell), item);
            double halfLife = shop.getDouble("items." + item + ".half-life");
            int stock = shop.getInt("items." + item + ".stock");
            
            if (halfLife > 0 && stock >= 0) {
                
                // Each unit's price halves for every half-life worth of stock
                int sell = buyOrSell ? 0 : amount;
                if (amount > 0) {
                    for (int i = 0; i < amount; i++) {
                        double newValue = startPrice / Math.pow(2, (stock - i + sell) / halfLife);
                        result += newValue;
                    }
                } else {
                    result = 0;
                }
                
            } else {
                result = amount * startPrice;
            }
            
            return roundUp(result, 2);
        }
        return 0d;
    }
    
    /**
     * Scales, truncates and adds one step unless the scaled value is already whole: 4.946 at 2
     * decimals is 494.6, (int)495.6 is 495, giving 4.95.
     */
    public static double roundUp(double toRound, int decimalsToKeep) {
        
        double tenToPower = Math.pow(10, decimalsToKeep);
        
        double timesTenToPower = toRound * tenToPower;
        if ((int) timesTenToPower == timesTenToPower) {
            return toRound;
        }
        
        return (int) (timesTenToPower + 1) / tenToPower;
    }
    
    public static String toCurrencyFormat(double toConvert) {
        // Pads the fraction to two digits: "5.0" becomes "5.00", while "4.95" or a longer fraction
        // is returned unchanged.
        String result = String.valueOf(toConvert);
        int zerosToAdd;
        
        if (!result.contains(".")) {
            result += ".00";
        } else {
            zerosToAdd = 2 - result.split("\\.")[1].length();
            if (zerosToAdd > 0) {
                for (int i = 0; i < zerosToAdd; i ++) {
                    result += "0";
                }
            } else {
                return result;
            }
        }

        return result;
    }
}
