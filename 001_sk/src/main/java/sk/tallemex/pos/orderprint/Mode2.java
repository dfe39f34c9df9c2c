/*
 * Builds order tickets for the printers set on each commodity, from either a working bill or a
 * server order, and then sends them out. Each print method first calls the matching
 * prepareOrderedItemsToDocument. That method attaches message items to the commodity before them
 * and merges items through a consolidation object. It then formats a name-and-amount block plus
 * message lines and passes every line to addToDocs. addToDocs fills a nested map of printer name
 * to copy number to Document, writing a header when a copy is first created. print then walks that
 * map, printing the LOCAL printer's documents directly and saving the rest, while printWidth sets
 * the width of every line.
 */
package sk.tallemex.pos.orderprint;

import general.ERPSingleton;

import helper.FM;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillMessageItem;

import holder.OrderedItem;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.pos.communication.server.Order;
import sk.tallemex.pos.communication.server.OrderItem;
import sk.tallemex.pos.communication.server.OrderItemCommodity;
import sk.tallemex.pos.communication.server.OrderItemMessage;

public class Mode2 extends AbstractMode {		
    /**
     * Characters per printed line; name blocks, message lines and header lines are cut or padded
     * to this width, and Mode4 sets it to 32 in its constructor.
     */
    protected int printWidth = 40;
    
    /**
     * Prints the tickets built from the bill: for each printer name and each copy, a LOCAL
     * document goes to FM.printNoFmDoc and any other is stored through Document.save. Both maps
     * are HashMaps, so the order of printers and copies is not fixed. Building the tickets clears
     * the bill's ordered items, so a second call on the same bill has nothing to print.
     */
    public void print(WorkingBill bill) throws SQLException {
        Map docs = prepareOrderedItemsToDocument(bill);	
        Set printersKey = docs.keySet();
        for (Iterator j = printersKey.iterator(); j.hasNext();) {
            String printer = (String) j.next();
            Map copies = (Map) docs.get(printer);
            Set copiesKey = copies.keySet();
            for (Iterator k = copiesKey.iterator(); k.hasNext();) {		            		
                Integer copy = (Integer) k.next();
                Document doc = (Document) copies.get(copy);
                // The printer name LOCAL selects direct printing through FM instead of storing the
                // document; the comparison is case-sensitive.
                if (printer.equals("LOCAL")) {
                    StringBuilder output = new StringBuilder();
                    FM.printNoFmDoc(doc, output);
                } else {
                    doc.save();
                }
            }
        }
    }

    /**
     * Same dispatch as the bill variant, for tickets built from a server order; this path does not
     * clear the order's items.
     */
    public void print(Order order) throws SQLException {
        Map docs = prepareOrderedItemsToDocument(order);
        Set printersKey = docs.keySet();
        for (Iterator j = printersKey.iterator(); j.hasNext();) {
            String printer = (String) j.next();
            Map copies = (Map) docs.get(printer);
            Set copiesKey = copies.keySet();
            for (Iterator k = copiesKey.iterator(); k.hasNext();) {		            		
                Integer copy = (Integer) k.next();
                Document doc = (Document) copies.get(copy);
                if (printer.equals("LOCAL")) {
                    StringBuilder output = new StringBuilder();
                    FM.printNoFmDoc(doc, output);
                } else {
                    doc.save();
                }
            }
        }
    }
     
    /**
     * Turns the bill's uncanceled ordered items into tickets grouped by printer. Each message item
     * is appended to a buffer that belongs to the last commodity item seen. When the next
     * commodity arrives, or the list ends, that commodity is added to the consolidation with its
     * add flag and collected messages. Example: items Soup, 'no salt', 'hot', Tea give Soup with
     * message 'no salt\nhot' and Tea with an empty message.
     */
    private Map prepareOrderedItemsToDocument(WorkingBill bill) {
        Map docs = new HashMap();
        Consolidation consolidation = new Consolidation();
        OrderedItem lastItem = null;            
        StringBuilder lastMessage = new StringBuilder();
        for (int i = 0; i < bill.getOrderedItemSize(); i++) {
            OrderedItem orderedItem = bill.getOrderedItemAt(i);                                
            if (orderedItem.isCanceled()) {
                continue;
            }
            if (orderedItem.getItem() instanceof WorkingBillMessageItem) {
                // A message that comes before any commodity item has no owner and is dropped.
                if (lastItem != null) {
                    WorkingBillMessageItem mItem = (WorkingBillMessageItem) orderedItem.getItem();                                            
                    // Several messages for one item are joined by newlines, which the printing
                    // loop later splits back into separate lines.
                    if (lastMessage.length() > 0) {
                        lastMessage.append("\n");
                    }
                    lastMessage.append(mItem.getItemName());
                }
            } else {
                // Any item that is not a message is taken as a commodity item, and the cast in the
                // add call fails if it is something else. The previous commodity is flushed first
                // so it keeps only the messages that followed it.
                if (lastItem != null) {
                    consolidation.add((WorkingBillCommodityItem) lastItem.getItem(), lastItem.isAdd(), lastMessage);
                    lastItem = null;                            
                    lastMessage = new StringBuilder();
                }
                lastItem = orderedItem;
            }
        }                
        
        // Flushes the final commodity, which has no following commodity to trigger the add inside
        // the loop.
        if (lastItem != null) {
            consolidation.add((WorkingBillCommodityItem) lastItem.getItem(), lastItem.isAdd(), lastMessage);
            lastItem = null;                            
            lastMessage = new StringBuilder();
        }
        
        // Each consolidated entry yields one name block and its message lines for up to three
        // printers, each printer being used only when its name is non-null and non-empty.
        for (ConsolidationKey key : consolidation.getItems().keySet()) {
            ConsolidationData data = consolidation.getItems().get(key);
            // The amount is formatted with the configured POS precision and always ends the name
            // block at the right edge.
            String amountText = data.getAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
            String commodityText;
            if (ERPSingleton.getConfig().getRestaurantSetup().isPrintCommodityCodeOnOrder()) {
                commodityText = key.getCommodity().getCommodityCode() + " " + key.getCommodity().getCommodityName();
            } else {
                commodityText = key.getCommodity().getCommodityName();
            }
            // Example with printWidth 40 and a 4-character amount text: maxTextWidth is 35. A
            // 10-character name is padded to 35, then a space and the amount are added, giving
            // exactly 40 characters.
            int maxTextWidth = printWidth - 1 - amountText.length();
            if (commodityText.length() <= maxTextWidth) {                
                commodityText = commodityText + "                                                                 ";
                commodityText = commodityText.substring(0, printWidth - 1 - amountText.length()) + " " + amountText;
            } else {
                // A longer name takes two lines. It is padded or cut to 2*printWidth-1-amount
                // characters before the space and amount are added. At width 40 with a 4-character
                // amount the block is exactly 80 characters, and name text beyond 75 characters is
                // lost.
                commodityText = commodityText + "                                                                                                                                                                             ";
                commodityText = commodityText.substring(0, printWidth * 2 - 1 - amountText.length()) + " " + amountText;
            }
            // Printer 1 of the commodity: the entry is recorded in the order report and its lines
            // are added to this printer's documents for getPrinterCopy1 copies.
            if (key.getCommodity().getCommodity().getPrinterName1() != null && !key.getCommodity().getCommodity().getPrinterName1().equals("")) {
                try {
                    // The same entry is reported twice, with the codes 40 and 41. An SQLException
                    // from either call is caught and ignored, so a report failure does not stop
                    // the ticket. If the first call fails, the second is skipped.
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getCommodity().getPrinterName1(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getCommodity().getPrinterName1(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                } catch (SQLException e) {}
                // The name block is sent in printWidth-sized pieces; its length is always
                // printWidth or twice that, so one or two lines result.
                for (int j = 0; j < commodityText.length(); j += printWidth) {
                    String paddedLine = commodityText + "                                                                                                                                                                             ";		    		                         
                    addToDocs(docs, key.getCommodity().getCommodity().getPrinterName1(), key.getCommodity().getCommodity().getPrinterCopy1(), paddedLine.substring(j, j + printWidth), bill);                
                }                                                               
                // Message lines are split on the newlines added while grouping; blank or
                // whitespace-only lines are skipped.
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    // Each message line is broken into printWidth chunks, each padded with spaces
                    // to the full width. Example at width 40: a 50-character message gives two
                    // lines, the second holding its last 10 characters followed by 30 spaces.
                    for (int j = 0; j < x[i].length(); j += printWidth) {			                         
                        String paddedLine = x[i] + "                                                                                                                                                                             ";		                  
                        addToDocs(docs, key.getCommodity().getCommodity().getPrinterName1(), key.getCommodity().getCommodity().getPrinterCopy1(), paddedLine.substring(j, j + printWidth), bill);		                                                        
                    }	
                }
            }
            // Printer 2 repeats the printer 1 steps with getPrinterName2 and getPrinterCopy2, so
            // an item set up for several printers appears on each of them.
            if (key.getCommodity().getCommodity().getPrinterName2() != null && !key.getCommodity().getCommodity().getPrinterName2().equals("")) {
                try {
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getCommodity().getPrinterName2(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getCommodity().getPrinterName2(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                } catch (SQLException e) {}
                for (int j = 0; j < commodityText.length(); j += printWidth) {
                    // No padding is needed here because the name block length is an exact multiple
                    // of printWidth, so every substring end stays in range.
                    addToDocs(docs, key.getCommodity().getCommodity().getPrinterName2(), key.getCommodity().getCommodity().getPrinterCopy2(), commodityText.substring(j, j + printWidth), bill);                
                }                
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    for (int j = 0; j < x[i].length(); j += printWidth) {
                        addToDocs(docs, key.getCommodity().getCommodity().getPrinterName2(), key.getCommodity().getCommodity().getPrinterCopy2(), (x[i] + "                                                                                                                                                                             ").substring(j, j + printWidth), bill);		    		
                    }	
                }
            }
            // Printer 3 follows the same steps with the third printer name and copy count.
            if (key.getCommodity().getCommodity().getPrinterName3() != null && !key.getCommodity().getCommodity().getPrinterName3().equals("")) {
                try {
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getCommodity().getPrinterName3(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getCommodity().getPrinterName3(), key.getCommodity().getWarehouse().getWarehouseCode(), key.getCommodity().getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                }catch (SQLException e) {}
                for (int j = 0; j < commodityText.length(); j += printWidth) {		    		
                    addToDocs(docs, key.getCommodity().getCommodity().getPrinterName3(), key.getCommodity().getCommodity().getPrinterCopy3(), commodityText.substring(j, j + printWidth), bill);                
                }                
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    for (int j = 0; j < x[i].length(); j += printWidth) {
                        addToDocs(docs, key.getCommodity().getCommodity().getPrinterName3(), key.getCommodity().getCommodity().getPrinterCopy3(), (x[i] + "                                                                                                                                                                             ").substring(j, j + printWidth), bill);		    		
                    }	
                }
            }
        }	    
                
        // The bill's ordered items are cleared once the documents are built, so they are not
        // printed again on a later call; this happens even when no item had a printer set.
        bill.clearOrderedItems();            
        return docs;    
    }
    
    /**
     * Server-order counterpart of the bill version. It groups items the same way, but has no
     * canceled-item check. Commodity data comes from the order items themselves, and the header
     * data comes from the order instead of a bill.
     */
    private Map prepareOrderedItemsToDocument(Order order) {
        Map docs = new HashMap();
        OrderConsolidation consolidation = new OrderConsolidation();
        OrderItemCommodity lastItem = null;            
        StringBuilder lastMessage = new StringBuilder();
        for (int i = 0; i < order.getItems().size(); i++) {
            OrderItem orderItem = order.getItems().get(i);                                
            // Messages attach to the preceding commodity; one arriving before any commodity is
            // dropped.
            if (orderItem instanceof OrderItemMessage){
                if (lastItem != null) {
                    OrderItemMessage mItem = (OrderItemMessage) orderItem;                                            
                    if (lastMessage.length() > 0) {
                        lastMessage.append("\n");
                    }
                    lastMessage.append(mItem.getMessage());
                }
            } else {
                if (lastItem != null) {
                    consolidation.add(lastItem, lastItem.isAdd(), lastMessage);
                    lastItem = null;                            
                    lastMessage = new StringBuilder();
                }
                // Every non-message order item must be an OrderItemCommodity, or this cast fails.
                lastItem = (OrderItemCommodity) orderItem;
            }
        }                
        
        if (lastItem != null) {
            consolidation.add(lastItem, lastItem.isAdd(), lastMessage);
            lastItem = null;                            
            lastMessage = new StringBuilder();
        }
        
        // OrderConsolidation keeps its entries in a HashMap, so the order of lines on a ticket
        // need not follow the order's item order.
        for (OrderConsolidationKey key : consolidation.getItems().keySet()) {
            ConsolidationData data = consolidation.getItems().get(key);
            String amountText = data.getAmount().toString(ERPSingleton.getConfig().getPosAmountPrecision());
            String commodityText;
            if (ERPSingleton.getConfig().getRestaurantSetup().isPrintCommodityCodeOnOrder()) {
                commodityText = key.getCommodity().getCommodityCode() + " " + key.getCommodity().getCommodityName();
            } else {
                commodityText = key.getCommodity().getCommodityName();
            }
            int maxTextWidth = printWidth - 1 - amountText.length();
            if (commodityText.length() <= maxTextWidth) {                
                commodityText = commodityText + "                                                                 ";
                commodityText = commodityText.substring(0, printWidth - 1 - amountText.length()) + " " + amountText;
            } else {
                commodityText = commodityText + "                                                                                                                                                                             ";
                commodityText = commodityText.substring(0, printWidth * 2 - 1 - amountText.length()) + " " + amountText;
            }
            if (key.getCommodity().getPrinterName1() != null && !key.getCommodity().getPrinterName1().equals("")) {
                try {
                    // This path passes the fixed warehouse code "0" to the report instead of a
                    // commodity warehouse.
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getPrinterName1(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getPrinterName1(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                } catch (SQLException e) {}
                for (int j = 0; j < commodityText.length(); j += printWidth) {
                    // The sub-table string is parsed as an int for the header, so a non-numeric
                    // sub-table throws NumberFormatException. The internal sequence is null, so
                    // tickets from this path never show the sequence block.
                    addToDocs(docs, key.getCommodity().getPrinterName1(), key.getCommodity().getPrinterCopy1(), commodityText.substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);                
                }                                                
                
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    for (int j = 0; j < x[i].length(); j += printWidth) {			                         
                        addToDocs(docs, key.getCommodity().getPrinterName1(), key.getCommodity().getPrinterCopy1(), (x[i] + "                                                                                                                                                                             ").substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);		                                                        
                    }	
                }
            }
            if (key.getCommodity().getPrinterName2() != null && !key.getCommodity().getPrinterName2().equals("")) {
                try {
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getPrinterName2(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getPrinterName2(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                } catch (SQLException e) {}
                for (int j = 0; j < commodityText.length(); j += printWidth) {
                    addToDocs(docs, key.getCommodity().getPrinterName2(), key.getCommodity().getPrinterCopy2(), commodityText.substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);                
                }                
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    for (int j = 0; j < x[i].length(); j += printWidth) {
                        addToDocs(docs, key.getCommodity().getPrinterName2(), key.getCommodity().getPrinterCopy2(), (x[i] + "                                                                                                                                                                             ").substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);		    		
                    }	
                }
            }
            if (key.getCommodity().getPrinterName3() != null && !key.getCommodity().getPrinterName3().equals("")) {
                try {
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 40, key.getCommodity().getPrinterName3(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                    registoreToOrderReport(ERPSingleton.getPos().getId(), 41, key.getCommodity().getPrinterName3(), "0", key.getCommodity().getCommodityCode(), data.getAmount(), data.getPrice());
                }catch (SQLException e) {}
                for (int j = 0; j < commodityText.length(); j += printWidth) {		    		
                    addToDocs(docs, key.getCommodity().getPrinterName3(), key.getCommodity().getPrinterCopy3(), commodityText.substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);                
                }                
                String[] x = key.getMessage().split("\n");
                for (int i = 0; i < x.length; i++) {
                    if (x[i].trim().equals("")) continue;
                    for (int j = 0; j < x[i].length(); j += printWidth) {
                        addToDocs(docs, key.getCommodity().getPrinterName3(), key.getCommodity().getPrinterCopy3(), (x[i] + "                                                                                                                                                                             ").substring(j, j + printWidth), order.getTable(), Integer.parseInt(order.getSubTable()), order.getTeller(),null);		    		
                    }	
                }
            }
        }	    
                            
        return docs;    
    }				

    /**
     * Supplies the header data from the bill: its table, sub-table, user name and internal
     * sequence.
     */
    private void addToDocs(Map docs, String printerName, int copy, String text, WorkingBill bill) {
    	addToDocs(docs, printerName, copy, text, bill.getTable(), bill.getSubTable(), bill.getUser().getName(),bill.getInternalSequence());
    }
    
    /**
     * Appends one text line to every copy of a printer's ticket. docs maps a printer name to a map
     * from copy number (1 to copy) to Document. Missing maps and documents are created on first
     * use, and a new document gets its header before the line. A copy count of zero or less adds
     * no documents but still leaves an empty entry for the printer, which print then skips.
     */
    private void addToDocs(Map docs, String printerName, int copy, String text, String table, Integer subtable, String teller, Long  internalSequence) {
    	Map docsCopy;
        if (docs.containsKey(printerName)) {            
            docsCopy = ((Map) docs.get(printerName));
        } else {
            docsCopy = new HashMap();                                                
            docs.put(printerName, docsCopy);
        }
        for (int i = 1; i <= copy; i++) {                                            
            Document doc;
            // Copies are keyed by boxed Integer, matching the Integer casts in print.
            if (docsCopy.containsKey(i)) {
                doc = (Document) docsCopy.get(i);
            } else {
                // A new copy gets its header: POS line, table line, paragon line, teller line, an
                // optional sequence block, the time and a dash rule.
                doc = new Document();                
                doc.setPrinterId(printerName);
                doc.setPos(ERPSingleton.getPos());
            		    	            	
                String pos = Localization.getString("order.pos");
                String txt = pos + ": " + ERPSingleton.getPos().getPosNumber() + "-" + ERPSingleton.getPos().getPosName();  
                // Header lines longer than printWidth are cut; shorter ones are left as they are.
                if (txt.length() > printWidth) txt = txt.substring(0, printWidth);                		    	
                doc.add(new DocumentItem(txt));
            		    	
                String tableText = Localization.getString("order.table");
                String tableName = "";
                // The table description is looked up only when a restaurant hash exists and knows
                // the table; otherwise the table line shows only the table identifier.
                if (ERPSingleton.getRestaurantHash() != null) {
                	if (ERPSingleton.getRestaurantHash().getTable(table) != null) {
                		if (ERPSingleton.getRestaurantHash().getTable(table).getTableDescription() != null) {
                			tableName = ERPSingleton.getRestaurantHash().getTable(table).getTableDescription();
                			if (tableName.length() > printWidth) tableName = tableName.substring(0, printWidth);
                		}
                	}
                }
                tableText = tableText + ":" + table + " " + tableName;
                if (tableText.length() > printWidth) tableText = tableText.substring(0, printWidth);
                // The sub-table is printed under the localized paragon label; a null sub-table
                // prints as "null".
                String subtableText = Localization.getString("order.paragon") + ":" + subtable;
                if (subtableText.length() > printWidth) subtableText = subtableText.substring(0, printWidth);
                doc.add(new DocumentItem(tableText));
                doc.add(new DocumentItem(subtableText));
            		    	
                // Padding with %-Ns and then cutting to printWidth makes the teller line exactly
                // printWidth wide, whether the text is shorter or longer.
                String tellerText = String.format("%-" + printWidth + "s", Localization.getString("order.teller") + ": " + teller);
                doc.add(new DocumentItem(tellerText.substring(0, printWidth)));

                // The sequence block appears only when the config enables it and a sequence is
                // given, which never happens for server orders. Its star lines and centred number
                // are 40 characters wide regardless of printWidth.
                if (ERPSingleton.getConfig().isPrintSequenceNumber() && internalSequence != null) {
            		doc.add(new DocumentItem("          ********************          "));
            		// the sequence number centred in a 40-character line
		    			int len = 40;
		    			// Centring example: for sequence 12345 the string is 85 characters and mid
		    			// is 42 (integer division before the float). start is 22 and end 62, so
		    			// the 40-character slice holds 18 spaces, the five digits and 17 spaces.
		    			String out = String.format("%40s%s%40s", "",internalSequence,"");
		    			float mid=(out.length()/2);
              float start=mid-(len/2);
              float end=start+len;
              doc.add(new DocumentItem(out.substring((int)start,(int)end)));
			    		doc.add(new DocumentItem("          ********************          "));
		    	}
          
                // The time printed is taken when the copy is first created, not when later lines
                // are added to it.
                final SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                doc.add(new DocumentItem(sdf.format(new Date(System.currentTimeMillis()))));
                // The dash rule is cut to printWidth, so the dash literal must be at least that
                // long.
                doc.add(new DocumentItem("---------------------------------------------------------".substring(0, printWidth)));
                // Storing the document makes later calls for the same printer and copy append to
                // it instead of writing a new header.
                docsCopy.put(i, doc);
            }
            // The line is added to every copy from 1 to copy, so all copies of a printer get the
            // same content.
            doc.add(new DocumentItem(text));
        }         
    }
}
