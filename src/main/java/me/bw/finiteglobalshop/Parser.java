/*
 * Resolves item text to "id:data" keys and evaluates the price expressions stored in the shop
 * config. parsePrice splits an expression into '+'-separated terms and resolves each as a number,
 * a vars path or a price of this or another item, calling itself for the latter. Failures surface
 * as "" from parseItem and -1 from parsePrice.
 */
package me.bw.finiteglobalshop;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class Parser {
    
    /**
     * The keyword "this", in any case, uses the held item's type ID and durability.
     */
    public static String parseItem(Player p, String toParse) {
        
        if (toParse.equalsIgnoreCase("this")) {
            ItemStack i = p.getItemInHand();
            return i.getTypeId() + ":" + i.getDurability();
        } else {
            return parseItem(toParse);
        }
    }
    
    public static String parseItem(String toParse) {
        
        // Item names from the config take precedence over direct ID parsing
        toParse = toParse.replace("-", ":");
        
        // An alias is parsed again, so it may name an ID in either separator form or another
        // alias.
        if (FiniteGlobalShop.shopConfig.contains("itemnames." + toParse)) {
            return parseItem(FiniteGlobalShop.shopConfig.getString("itemnames." + toParse));
        }
        
        if (toParse.contains(":")) {
            // Exactly one colon is required; int parsing normalizes "035:04" to "35:4".
            if (toParse.length() - toParse.replace(":", "").length() == 1) {
                String[] split = toParse.split(":");
                if (Methods.isNumeric(split[0]) && Methods.isNumeric(split[1])) {
                    return Integer.parseInt(split[0]) + ":" + Integer.parseInt(split[1]);
                }
            }
        } else if (Methods.isNumeric(toParse)) {
            // A bare ID gets data value 0, e.g. "35" becomes "35:0".
            return Integer.parseInt(toParse) + ":0";
        }
        return "";
    }
    
    public static double parsePrice(String toParse, String item) {
        
        item = parseItem(item).replace(":", "-");
        if (item.equals("")) return -1d;
        
        YamlConfiguration shop = FiniteGlobalShop.shopConfig;
        
        if (!shop.contains("items." + item)) {
            return -1d;
        }
        
        double price = 0;
        
        toParse = toParse.replace(" ", "");
        
        // Example: "50%buy + 2" loses its spaces and splits into "50%buy" and "2"; with a buy
        // price of 10 this gives 0.5 × 10 + 2 = 7.
        for (String s : toParse.split("\\+")) {
            double percent = 1d;
            
            if (s.contains("%")) {
                percent = Double.parseDouble(s.split("%")[0]) / 100d;
                s = s.split("%")[1];
            }
            
            // Non-numeric terms are classified by period count, except that any term whose first
            // segment is vars is read as a config path.
            if (!isDouble(s)) {
                String[] splitByPeriod = s.split("\\.");
                int periodCount = splitByPeriod.length - 1;
                if (splitByPeriod[0].equals("vars")) {
                    price += FiniteGlobalShop.shopConfig.getDouble(s) * percent;
                } else if (periodCount == 0) {
                    if (s.equalsIgnoreCase("buy") || s.equalsIgnoreCase("sell")) {
                        double add = parsePrice(shop.getString("items." + item + "." + s.toLowerCase()), item) * percent;
                        // If the scaled referenced price is negative, as with a -1 failure, the
                        // whole expression returns -1.
                        if (add <0) return -1d;
                        price += add;
                    }
                } else if (periodCount == 1) {
                    String parsedItem = parseItem(splitByPeriod[0]).replace(":", "-");
                    if (parsedItem != "" && (splitByPeriod[1].equalsIgnoreCase("buy") || splitByPeriod[1].equalsIgnoreCase("sell"))) {
                        double add = parsePrice(shop.getString("items." + parsedItem + "." + splitByPeriod[1].toLowerCase()), parsedItem) * percent;
                        if (add <0) return -1d;
                        price += add;
                    }
                } else if (periodCount == 2) {
                    String parsedItem = parseItem(splitByPeriod[1]).replace(":", "-");
                    if (splitByPeriod[0].equalsIgnoreCase("items") && parsedItem != "" && (splitByPeriod[2].equalsIgnoreCase("buy") || splitByPeriod[2].equalsIgnoreCase("sell"))) {
                        double add = parsePrice(shop.getString("items." + parsedItem + "." + splitByPeriod[2].toLowerCase()), parsedItem) * percent;
                        if (add <0) return -1d;
                        price += add;
                    }
                } else {
                    return -1d;
                }
            } else if (isDouble(s)) {
                // A plain number is added directly, scaled by its percentage
                double parsed = Double.parseDouble(s);
                
                // No negative prices allowed
                if (parsed < 0) return -1d;
                
                price += parsed * percent;
            } else {
                return -1d;
            }
        }
        return price;
    }
    
    /**
     * Anything Double.parseDouble accepts counts, including "-2" and "1e3".
     */
    private static boolean isDouble(String toTest) {
        try {
            Double.parseDouble(toTest);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }
}
