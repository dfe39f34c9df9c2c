/*
 * Turns a restaurant order into printer tickets and sends them out. The order can be a client-side
 * WorkingBill or a server-side Order. Each print overload calls the matching
 * prepareOrderedItemsToDocument, which walks the items and formats each commodity into one or two
 * fixed-width lines. It writes report rows for each commodity and passes the lines to addToDocs
 * for up to three printers set on the commodity. addToDocs keeps a map from printer name to copy
 * number to Document, adding a header to each copy on first use, so every copy of a printer's
 * ticket gets the same lines. Message items follow the printers of the commodity before them.
 * print then either prints each document directly, for the printer named LOCAL, or saves it for
 * that printer.
 */
package sk.tallemex.pos.orderprint;

import general.ERPSingleton;

import helper.Commodity;
import helper.FM;
import helper.WorkingBill;
import helper.WorkingBillCommodityItem;
import helper.WorkingBillMessageItem;

import holder.OrderedItem;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import localization.Localization;

import printserver.helper.Document;
import printserver.helper.DocumentItem;

import sk.tallemex.pos.communication.server.Order;
import sk.tallemex.pos.communication.server.OrderItem;
import sk.tallemex.pos.communication.server.OrderItemCommodity;
import sk.tallemex.pos.communication.server.OrderItemMessage;

public class Mode1 extends AbstractMode {

    /**
     * Width of one ticket line, used for the line split and for cutting header lines. The sequence
     * block in the header uses a fixed width of 40 and does not follow this field.
     */
    protected int printWidth = 40;
    
    // Vytvori vysledne dokumenty (jeden dokument pre danu tlaciaren a kopiu tlace). Nasledne tieto
    // dokumenty posle do zodpovedajucich tlaciarni.
    public void print(WorkingBill workingBill) throws SQLException {
        // All documents are built before anything is printed. The WorkingBill variant clears the
        // bill's ordered items while building, so they are gone before any document is printed or
        // saved.
        Map<String, Map<Integer, Document>> docs = prepareOrderedItemsToDocument(workingBill);
        
        // Preiterovanie cez vsetky dokumenty a ich vytlacenie
        Set<String> printersKey = docs.keySet(); // zoznam pouzitych tlaciarni
        // Printers and copies are iterated through HashMap key sets, so the order in which they
        // are printed or saved is not fixed.
        for (String printer : printersKey) { // pre danu tlaciaren
            Map<Integer, Document> copies = docs.get(printer); // zoznam kopii daneho dokumentu (vid metoda prepareOrderedItemsToDocument)
            Set<Integer> copiesKey = copies.keySet();
            for (Integer copy : copiesKey) { // pre danu kopiu
                Document doc = copies.get(copy); // vyber si dokument
                
                // Only the exact, case-sensitive name LOCAL is printed directly. Every other
                // printer name goes through save.
                if (printer.equals("LOCAL")) { // spec. pripad, lokalna tlac
                    StringBuilder buffer = new StringBuilder();
                    FM.printNoFmDoc(doc, false, buffer);
                }
                else {
                    doc.save(); // ulozi dokument pre tlac na danej tlaciarni
                }
            }
        }
    }

    // Vytvori vysledne dokumenty (jeden dokument pre danu tlaciaren a kopiu tlace). Nasledne tieto
    // dokumenty posle do zodpovedajucich tlaciarni.
    public void print(Order order) throws SQLException {
        // Same flow as the WorkingBill overload. This builder passes no internal sequence, so
        // these tickets never get the sequence block, and it leaves the Order's items in place.
        Map<String, Map<Integer, Document>> docs = prepareOrderedItemsToDocument(order);
        
        // Preiterovanie cez vsetky dokumenty a ich vytlacenie
        Set<String> printersKey = docs.keySet(); // zoznam pouzitych tlaciarni
        for (String printer : printersKey) { // pre danu tlaciaren
            Map<Integer, Document> copies = docs.get(printer); // zoznam kopii daneho dokumentu (vid metoda prepareOrderedItemsToDocument)
            Set<Integer> copiesKey = copies.keySet();
            for (Integer copy : copiesKey) { // pre danu kopiu
                Document doc = copies.get(copy); // vyber si dokument
                
                if (printer.equals("LOCAL")) { // spec. pripad, lokalna tlac
                    StringBuilder buffer = new StringBuilder();
                    FM.printNoFmDoc(doc, false, buffer);
                }
                else {
                    doc.save(); // ulozi dokument pre tlac na danej tlaciarni
                }
            }
        }
    }

    // Z objednavky v server side
    private Map<String, Map<Integer, Document>> prepareOrderedItemsToDocument(Order workingBill) {
        // Vysledne dokumenty su tu
        Map<String, Map<Integer, Document>> docs = new HashMap<String, Map<Integer,Document>>();

        // Message items have no printer of their own, so they go to this commodity's printers with
        // its copy counts. A message that comes before the first commodity is dropped.
        Commodity lastCommodity = null; // ku kazdej sprave je naviazana posledna polozka a tu je reprezentovana
        for (int i = 0; i < workingBill.getItems().size(); i++) { // pre vsetko zo zoznamu objednavky
            OrderItem item = workingBill.getItems().get(i);
            
            if (item instanceof OrderItemMessage) {
                if (lastCommodity != null) {
                    OrderItemMessage mItem = (OrderItemMessage)item;
                    
                    if (lastCommodity.getPrinterName1() != null && !lastCommodity.getPrinterName1().equals("")) {
                        // The sub-table string goes through Integer.parseInt, so a non-numeric
                        // sub-table throws NumberFormatException out of print. Messages are sent
                        // as a single unsplit line and are not written to the order report.
                        addToDocs(docs, lastCommodity.getPrinterName1(), lastCommodity.getPrinterCopy1(), mItem.getMessage(), 
                                workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                    if (lastCommodity.getPrinterName2() != null && !lastCommodity.getPrinterName2().equals("")) {
                        addToDocs(docs, lastCommodity.getPrinterName2(), lastCommodity.getPrinterCopy2(), mItem.getMessage(), 
                                workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                    if (lastCommodity.getPrinterName3() != null && !lastCommodity.getPrinterName3().equals("")) {
                        addToDocs(docs, lastCommodity.getPrinterName3(), lastCommodity.getPrinterCopy3(), mItem.getMessage(), 
                                workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                }
            }
            else { // Commodity
                OrderItemCommodity cItem = (OrderItemCommodity)item;
                // Only the commodity code is read from the order item. The name and the printer
                // settings used below are read from this Commodity object.
                Commodity c = new Commodity(cItem.getCommodityCode(), null, null);
                
                sk.tallemex.math.Number amount, price;
                // Items not flagged as add have both amount and price negated, so amount 2 prints
                // and is reported as -2. The minus sign then counts in the length of amountText.
                if(cItem.isAdd()) {
                    amount = cItem.getAmount(); 
                    price = cItem.getTotal();
                }
                else {
                    amount = cItem.getAmount().negate();
                    price = cItem.getTotal().negate();
                }
                
                String amountText = amount.toString(ERPSingleton.getConfig().getPosAmountPrecision()); // pocet kusov
                
                // Separator
                String separator = " ";
                
                String commodityText; // pomocna premenna
                if(ERPSingleton.getConfig().getRestaurantSetup().isPrintCommodityCodeOnOrder()) {
                    commodityText = c.getCommodityCode() + " " + c.getCommodityName();
                } else {
                    commodityText = c.getCommodityName();
                }
                
                // Vypocet, ci sa text zmesti do jedneho riadku
                int maxTextWidth = printWidth - 1 - amountText.length();

                // Formatovanie na jeden alebo dva riadky s poctom kusov na konci
                if(commodityText.length() <= maxTextWidth) {
                    // Example with printWidth 40 and amountText "2": the limit is 38, so a 20-char
                    // name is padded with spaces, cut to 38 and followed by " 2". That gives
                    // exactly 40 chars with the amount at the right edge.
                    commodityText = commodityText+"                                                                 ";
                    commodityText = commodityText.substring(0, printWidth-1-amountText.length())+separator+amountText;
                } else {
                    commodityText = commodityText+"                                                                                                                                                                             ";
                    // For a longer name with amountText "2", the text is cut to 80-1-1 = 78 chars
                    // and " 2" is appended, giving 80 chars, which is two print lines with the
                    // amount ending the second. Any name text past 78 chars is lost.
                    commodityText = commodityText.substring(0, printWidth*2-1-amountText.length())+separator+amountText;                    
                }

                // A null or empty printer name means the slot is unused. The three slots are
                // checked independently, so one commodity can be printed and reported on up to
                // three printers.
                if (c.getPrinterName1() != null && !c.getPrinterName1().equals("")) {
                    try { // Odkladat do databazy
                        // Two report rows are written per configured printer, with 40 and 41 as
                        // the second argument and the same values otherwise. The warehouse code is
                        // fixed to "0" here. An SQLException is swallowed, so a failed report
                        // write does not stop the ticket lines.
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName1(), "0", c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName1(), "0", c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}

                    // commodityText is exactly printWidth or twice printWidth long at this point.
                    // Each substring of printWidth chars therefore stays in range and becomes one
                    // ticket line.
                    for(int j=0; j<commodityText.length(); j+=printWidth) { // Jednotlive riadky
                        addToDocs(docs, c.getPrinterName1(), c.getPrinterCopy1(), 
                                commodityText.substring(j, j+printWidth), workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                }

                if (c.getPrinterName2() != null && !c.getPrinterName2().equals("")) {
                    try {
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName2(), "0", c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName2(), "0", c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}
                    
                    for(int j=0; j<commodityText.length(); j+=printWidth) {
                        addToDocs(docs, c.getPrinterName2(), c.getPrinterCopy2(), 
                                commodityText.substring(j, j+printWidth), workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                }

                if (c.getPrinterName3() != null && !c.getPrinterName3().equals("")) {
                    try {
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName3(), "0", c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName3(), "0", c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}
                    
                    for(int j=0; j<commodityText.length(); j+=printWidth) {
                        addToDocs(docs, c.getPrinterName3(), c.getPrinterCopy3(),
                                commodityText.substring(j, j+printWidth), workingBill.getTable(), Integer.parseInt(workingBill.getSubTable()), workingBill.getTeller(), null);
                    }
                }
                
                // Assigned only after the commodity's lines are added, so the messages that follow
                // go to the same printers.
                lastCommodity = c;
            }
        }
        
        return docs;
    }    
    
    private Map<String, Map<Integer, Document>> prepareOrderedItemsToDocument(WorkingBill workingBill) {

        // Vysledne dokumenty su tu
        Map<String, Map<Integer, Document>> docs = new HashMap<String, Map<Integer,Document>>();

        Commodity lastCommodity = null; // ku kazdej sprave je naviazana posledna polozka a tu je reprezentovana
        for (int i = 0; i < workingBill.getOrderedItemSize(); i++) { // pre vsetko zo zoznamu ordered items
            OrderedItem orderedItem = workingBill.getOrderedItemAt(i);
            
            // Canceled items produce no lines and no report rows, and they do not become
            // lastCommodity. A message after a canceled item therefore attaches to the commodity
            // before it.
            if (orderedItem.isCanceled()) continue;
            
            if (orderedItem.getItem() instanceof WorkingBillMessageItem) {

                if (lastCommodity != null) {
                    WorkingBillMessageItem mItem = (WorkingBillMessageItem)orderedItem.getItem();
                    
                    if (lastCommodity.getPrinterName1() != null && !lastCommodity.getPrinterName1().equals("")) {
                        // Message lines are not split, so text longer than printWidth is added as
                        // one item. The header values come from the bill through the short
                        // addToDocs overload.
                        addToDocs(docs, lastCommodity.getPrinterName1(), lastCommodity.getPrinterCopy1(), mItem.getItemName(), workingBill);
                    }
                    if (lastCommodity.getPrinterName2() != null && !lastCommodity.getPrinterName2().equals("")) {
                        addToDocs(docs, lastCommodity.getPrinterName2(), lastCommodity.getPrinterCopy2(), mItem.getItemName(), workingBill);
                    }
                    if (lastCommodity.getPrinterName3() != null && !lastCommodity.getPrinterName3().equals("")) {
                        addToDocs(docs, lastCommodity.getPrinterName3(), lastCommodity.getPrinterCopy3(), mItem.getItemName(), workingBill);
                    }
                }
            }
            else { // Pokrm
                
                WorkingBillCommodityItem cItem = (WorkingBillCommodityItem)orderedItem.getItem();
                // Unlike the Order builder, the Commodity and its printer settings are taken from
                // the bill item itself.
                Commodity c = cItem.getCommodity().getCommodity();
                
                sk.tallemex.math.Number amount, price;
                if(orderedItem.isAdd()) {
                    amount = cItem.getRealAmount(); 
                    // The price goes only into the order report and is never printed on the
                    // ticket.
                    price = cItem.getRealTotalPriceWithVat(7);
                }
                else {
                    amount = cItem.getRealAmount().negate();
                    price = cItem.getRealTotalPriceWithVat(7).negate();
                }
                
                String amountText = amount.toString(ERPSingleton.getConfig().getPosAmountPrecision()); // pocet kusov
                
                // Separator
                String separator = " ";
                
                String commodityText; // pomocna premenna
                if(ERPSingleton.getConfig().getRestaurantSetup().isPrintCommodityCodeOnOrder()) {
                    commodityText = c.getCommodityCode() + " " + c.getCommodityName();
                } else {
                    commodityText = c.getCommodityName();
                }
                
                // Vypocet, ci sa text zmesti do jedneho riadku
                int maxTextWidth = printWidth - 1 - amountText.length();

                // Formatovanie na jeden alebo dva riadky s poctom kusov na konci
                if(commodityText.length() <= maxTextWidth) {
                    commodityText = commodityText+"                                                                 ";
                    commodityText = commodityText.substring(0, printWidth-1-amountText.length())+separator+amountText;
                } else {
                    commodityText = commodityText+"                                                                                                                                                                             ";
                    commodityText = commodityText.substring(0, printWidth*2-1-amountText.length())+separator+amountText;                    
                }

                if (c.getPrinterName1() != null && !c.getPrinterName1().equals("")) {
                    try { // Odkladat do databazy
                        // This builder reports the item's warehouse code, where the Order builder
                        // passes "0".
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName1(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName1(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}

                    for(int j=0; j<commodityText.length(); j+=printWidth) { // Jednotlive riadky
                        addToDocs(docs, c.getPrinterName1(), c.getPrinterCopy1(), 
                                commodityText.substring(j, j+printWidth), workingBill);
                    }
                }

                if (c.getPrinterName2() != null && !c.getPrinterName2().equals("")) {
                    try {
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName2(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName2(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}
                    
                    for(int j=0; j<commodityText.length(); j+=printWidth) {
                        addToDocs(docs, c.getPrinterName2(), c.getPrinterCopy2(), 
                                commodityText.substring(j, j+printWidth), workingBill);
                    }
                }

                if (c.getPrinterName3() != null && !c.getPrinterName3().equals("")) {
                    try {
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 40, c.getPrinterName3(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                        registoreToOrderReport(ERPSingleton.getPos().getId(), 41, c.getPrinterName3(), cItem.getCommodity().getWarehouse().getWarehouseCode(), c.getCommodityCode(), amount, price);
                    } 
                    catch (SQLException e) {}
                    
                    for(int j=0; j<commodityText.length(); j+=printWidth) {
                        addToDocs(docs, c.getPrinterName3(), c.getPrinterCopy3(),
                                commodityText.substring(j, j+printWidth), workingBill);
                    }
                }
                
                lastCommodity = c;
            }
        }
        
        // Cleared after every document is built but before print prints or saves any of them. A
        // second call on the same bill finds no items and prints nothing.
        workingBill.clearOrderedItems();
        
        return docs;
    }

    /**
     * Reads table, sub-table, user name and internal sequence from the bill. This lets WorkingBill
     * tickets show the sequence block when it is configured.
     */
    private void addToDocs(Map<String, Map<Integer, Document>> docs, String printerName,
            int copy, String text, WorkingBill workingBill) {
        
        addToDocs(docs, printerName, copy, text, workingBill.getTable(), workingBill.getSubTable(), workingBill.getUser().getName(), workingBill.getInternalSequence());
    }

    /**
     * Appends one text line to every copy from 1 to copy for the printer. The printer's copy map
     * and each copy's header are created the first time they are needed. A copy count of 0 or less
     * adds nothing. Because documents are created lazily, the header time is when the first line
     * for that printer and copy arrived.
     */
    private void addToDocs(Map<String, Map<Integer, Document>> docs,
            String printerName, int copy, String text, String table,
            Integer subtable, String teller, Long internalSequence) {
        
        // Ak pre tlaciaren zatial neexistuje druha uroven struktury (kopie), tak ju vytvor
        Map<Integer, Document> docsCopy;
        // The first call for a printer name creates its copy map. Later calls reuse the map, so
        // all lines for one printer end up in the same set of documents.
        if(docs.containsKey(printerName))
            docsCopy = docs.get(printerName);
        else {
            docsCopy = new HashMap<Integer, Document>();
            docs.put(printerName, docsCopy);
        }
        
        // Pre kazdu kopiu: dokument uz je v zozname, alebo sa vytvori novy s hlavickou.
        // Nasledne sa don prida text.
        for(int i=1; i<=copy; i++) {
            Document doc;
            // Copies are numbered from 1. Each copy is a separate Document with the same header
            // and the same lines.
            if(docsCopy.containsKey(i))
                doc = docsCopy.get(i);
            else {
                // hlavicka
                doc = new Document();
                doc.setPrinterId(printerName);
                doc.setPos(ERPSingleton.getPos());

                // Pokladna
                String txt = Localization.getString("order.pos") + ": " + ERPSingleton.getPos().getPosNumber() + "-" + ERPSingleton.getPos().getPosName();
                // Every header line is cut to printWidth so it never wraps on the printer.
                if (txt.length() > printWidth) txt = txt.substring(0, printWidth);
                doc.add(new DocumentItem(txt));

                // Stol a jeho popis
                String tableText = Localization.getString("order.table");
                String tableName = "";
                // If the restaurant hash, the table or its description is missing, the name stays
                // empty and no exception is thrown.
                if(ERPSingleton.getRestaurantHash() != null && ERPSingleton.getRestaurantHash().getTable(table) != null && ERPSingleton.getRestaurantHash().getTable(table).getTableDescription() != null) {
                    tableName = ERPSingleton.getRestaurantHash().getTable(table).getTableDescription();
                    if (tableName.length() > printWidth) tableName = tableName.substring(0, printWidth);
                }
                tableText = tableText + ":" + table + " " + tableName;
                // The description was already cut to printWidth, but label, table number and name
                // together can still be longer, so the whole line is cut again.
                if (tableText.length() > printWidth) tableText = tableText.substring(0, printWidth);
                
                // Paragon
                String subtableText = Localization.getString("order.paragon") + ":" + subtable;
                if (subtableText.length() > printWidth) subtableText = subtableText.substring(0, printWidth);

                // Stol a paragon do hlavicky
                doc.add(new DocumentItem(tableText)); 
                doc.add(new DocumentItem(subtableText));

                // Obsluha, doplnena medzerami a orezana na sirku tlace
                String tellerText = Localization.getString("order.teller")+": "+teller+"                             ";
                // The teller name is padded with spaces, then cut to at most printWidth chars. A
                // long name is truncated rather than wrapped.
                doc.add(new DocumentItem(tellerText.substring(0, Math.min(printWidth, tellerText.length()))));
                
                // The block appears only when the config enables it and a sequence is given. The
                // Order path always passes null, so only WorkingBill tickets can show it.
                if (ERPSingleton.getConfig().isPrintSequenceNumber() && internalSequence != null) {
                    doc.add(new DocumentItem("          ********************          "));
                    
                    int len = 40;
                    // The sequence is surrounded by 40 spaces on each side. For sequence 123, out
                    // is 83 chars long with the digits at index 40 to 42.
                    String out = String.format("%"+len+"s%s%"+len+"s", "", internalSequence, "");
                    // Integer division runs before the float conversion. For 83 chars, mid is 41,
                    // start is 21 and end is 61, so the slice is 19 spaces, "123" and 18 spaces,
                    // which is 40 chars.
                    float mid = out.length()/2;
                    float start = mid - (len/2);
                    float end = start + len;
                    doc.add(new DocumentItem(out.substring((int)start, (int)end))); // centrovane poradove cislo
                    
                    doc.add(new DocumentItem("          ********************          "));
                }
                
                // Aktualny cas
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                // Uses the local time at the moment this copy's document is created, not when it
                // is printed.
                doc.add(new DocumentItem(sdf.format(new Date(System.currentTimeMillis()))));

                // Oddelovac hlavicky, dokument sa ulozi do slovnika kopii
                doc.add(new DocumentItem("---------------------------------------------------------".substring(0, printWidth)));
                // Stored under its copy number only after the header is complete, so later lines
                // for this printer and copy reuse it and skip the header.
                docsCopy.put(i, doc);
            }
            
            // Runs for both new and existing documents, so every copy gets the same text in the
            // same order.
            doc.add(new DocumentItem(text));
        }
    }
}
