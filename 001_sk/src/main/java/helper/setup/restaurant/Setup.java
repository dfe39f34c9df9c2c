/*
 * Holds the restaurant settings that XStream reads from and writes to XML under the alias
 * RestaurantSetup: a list of table definitions, the grid diagram, a set of switches and the class
 * name of the order print mode. After loading, readResolve fills in defaults for wrapper fields
 * the XML lacks. init must then run to rebuild the transient print mode from that class name and
 * to repair a null list, a null diagram or a negative subtable minimum. Before writing,
 * prepareForSave replaces the table list with a sorted copy. getTable, addTable and removeTable
 * all work on that one list by index.
 */
package helper.setup.restaurant;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import sk.tallemex.pos.orderprint.AbstractMode;
import sk.tallemex.pos.orderprint.Mode1;

@XStreamAlias("RestaurantSetup")
public class Setup
{
    /* Ulohou tejto instancie je rozhodovat o tom, ako sa vytlaci objednavka pri jednotlivych prikazoch. Reprezentuje teda akysi default muod.*/
    private transient AbstractMode orderPrintMode = new Mode1();

    @XStreamAlias("TableDefinitionsList")
    private List<TableDefinition> tableDefinitionList = new ArrayList<TableDefinition>();

    @XStreamAlias("OpenDeskSelectionAfterLogin")
    private boolean openDeskSelectionAfterLogin = true;

    @XStreamAlias("TryToLoginAfterLogout")
    private boolean tryToLoginAfterLogout = true;

    @XStreamAlias("UseQuickBill")
    private boolean useQuickBill = true;

    @XStreamAlias("DontDisplayBillSelectionForOneBillsTable")
    private boolean dontDisplayBillSelectionForOneBillsTable = true;

    @XStreamAlias("VirtualTable")
    private boolean virtualTable = false;

    @XStreamAlias("RestaurantDiagram")
    private RestaurantDiagram restaurantDiagram = new RestaurantDiagram();

    @XStreamAlias("ShowSortimentAtRootAfterParagonClosed")
    private boolean showSortimentAtRootAfterParagonClosed = false;

    @XStreamAlias("TVoidPrintOrderToKitchen")
    private boolean tVoidPrintOrderToKitchen = false;

    /**
     * init raises a negative value read from XML to 0.
     */
    @XStreamAlias("GenerSubtableMinimal")
    private int subtableMinimal = 0;

    @XStreamAlias("GraphicalDeskSelectionSchema")
    private String graphicDeskSelectionSchema = null;

    /**
     * Fully qualified name of the AbstractMode class that init instantiates; readResolve sets it
     * to the Mode1 class name when the XML has none.
     */
    @XStreamAlias("OrderToKitchenName")
    private String orderToKitchenName = null;

    /**
     * These are wrapper Booleans, so a tag missing from the XML arrives as null and readResolve
     * can supply a default; the is-getters unbox them.
     */
    @XStreamAlias("SortCommodityBySortimentIndex")
    private Boolean sortCommodityBySortimentIndex = false;

    @XStreamAlias("PrintCommodityCodeOnOrder")
    private Boolean printCommodityCodeOnOrder = true;

    /**
     * A new Setup starts at true, but readResolve sets false when the value is missing from the
     * XML.
     */
    @XStreamAlias("HashSortimentToMemory")
    private Boolean hashSortimentToMemory = true;

    public Setup()
    {}

    public boolean isHashSortimentToMemory()
    {
        return hashSortimentToMemory;
    }

    public void setHashSortimentToMemory(boolean hashSortimentToMemory)
    {
        this.hashSortimentToMemory = hashSortimentToMemory;
    }

    public boolean isPrintCommodityCodeOnOrder()
    {
        return printCommodityCodeOnOrder;
    }

    public void setPrintCommodityCodeOnOrder(boolean printCommodityCodeOnOrder)
    {
        this.printCommodityCodeOnOrder = printCommodityCodeOnOrder;
    }

    public boolean isSortCommodityBySortimentIndex()
    {
        return sortCommodityBySortimentIndex;
    }

    public void setSortCommodityBySortimentIndex(boolean sortCommodityBySortimentIndex)
    {
        this.sortCommodityBySortimentIndex = sortCommodityBySortimentIndex;
    }

    public boolean isTVoidPrintOrderToKitchen()
    {
        return tVoidPrintOrderToKitchen;
    }

    public void setTVoidPrintOrderToKitchen(boolean voidPrintOrderToKitchen)
    {
        tVoidPrintOrderToKitchen = voidPrintOrderToKitchen;
    }

    public boolean isShowSortimentAtRootAfterParagonClosed()
    {
        return showSortimentAtRootAfterParagonClosed;
    }

    public void setShowSortimentAtRootAfterParagonClosed(boolean showSortimentAtRootAfterParagonClosed)
    {
        this.showSortimentAtRootAfterParagonClosed = showSortimentAtRootAfterParagonClosed;
    }

    public RestaurantDiagram getRestaurantDiagram()
    {
        return restaurantDiagram;
    }

    public void setRestaurantDiagram(RestaurantDiagram restaurantDiagram)
    {
        this.restaurantDiagram = restaurantDiagram;
    }

    public int getTablesCount()
    {
        // Valid indexes for getTable and removeTable run from 0 to this count minus 1; the
        // ArrayList throws IndexOutOfBoundsException outside that range.
        return tableDefinitionList.size();
    }

    public TableDefinition getTable(int index)
    {
        return tableDefinitionList.get(index);
    }

    public void addTable(TableDefinition table)
    {
        tableDefinitionList.add(table);
    }

    public void removeTable(int index)
    {
        // Later tables shift down by one, so an index a caller held for a table after this one now
        // points to the next table.
        tableDefinitionList.remove(index);
    }

    public boolean isOpenDeskSelectionAfterLogin()
    {
        return openDeskSelectionAfterLogin;
    }

    public boolean isTryToLoginAfterLogout()
    {
        return tryToLoginAfterLogout;
    }

    public boolean isUseQuickBill()
    {
        return useQuickBill;
    }

    public boolean isVirtualTable()
    {
        return virtualTable;
    }

    public void setVirtualTable(boolean virtualTable)
    {
        this.virtualTable = virtualTable;
    }

    public void setOpenDeskSelectionAfterLogin(boolean openDeskSelectionAfterLogin)
    {
        this.openDeskSelectionAfterLogin = openDeskSelectionAfterLogin;
    }

    public void setTryToLoginAfterLogout(boolean tryToLoginAfterLogout)
    {
        this.tryToLoginAfterLogout = tryToLoginAfterLogout;
    }

    public void setUseQuickBill(boolean useQuickBill)
    {
        this.useQuickBill = useQuickBill;
    }

    public AbstractMode getOrderPrintMode() {
        // On a newly constructed Setup this is Mode1; after loading from XML it reflects the saved
        // class name only once init has run.
        return orderPrintMode;
    }

    public String getGraphicDeskSelectionSchema()
    {
        return graphicDeskSelectionSchema;
    }

    public void setGraphicDeskSelectionSchema(String graphicDeskSelectionSchema)
    {
        this.graphicDeskSelectionSchema = graphicDeskSelectionSchema;
    }

    public String getOrderToKitchenName()
    {
        return orderToKitchenName;
    }

    public void setOrderToKitchenName(String orderToKitchenName)
    {
        this.orderToKitchenName = orderToKitchenName;
    }

    public void init()
    {
        //MOJE POZNAMKY: Inicializacna metoda, ktorou sa pokusim inicijalizovat jednotlive polozky instancie tejto triedy.
        if(tableDefinitionList == null)
        {
            tableDefinitionList = new ArrayList<TableDefinition>();
        }
        if(restaurantDiagram == null)
        {
            restaurantDiagram = new RestaurantDiagram();
        }
        // A negative minimum such as -3 becomes 0; zero and positive values are left as they are.
        if(subtableMinimal < 0)
        {
            subtableMinimal = 0;
        }
        // A null name makes Class.forName throw, and a class that is not an AbstractMode fails the
        // cast; both reach the catch and fall back to Mode1.
        try {
            //MOJE POZNAMKY: Vysklada novy objekt triedy s nazvom orderToKitchenName, ak existuje.
            orderPrintMode = (AbstractMode) Class.forName(orderToKitchenName).newInstance();
        } catch(Exception e) {
            //MOJE POZNAMKY: Inak defaultne vysklada novy objekt typu Mode1.
            orderPrintMode = new Mode1();
        }
    }

    /**
     * Orders tables by number before writing. When both numbers parse as integers they compare
     * numerically, so "2" comes before "10". Integer numbers come before all others, and the rest
     * compare as strings, so "10" comes before "A" and "10" also comes before "9A".
     */
    public void prepareForSave()
    {
        //do not assume tablesDefinitionList is sorted
        TableDefinition[] td = new TableDefinition[tableDefinitionList.size()];
        // Sorting works on this array copy, and the list is rebuilt from it afterwards.
        td = tableDefinitionList.toArray(td);
        Arrays.sort(td, new Comparator<TableDefinition>(){
            public int compare(TableDefinition f1, TableDefinition f2) {
                // Null marks a table number that did not parse, including a null number, because
                // parseInt throws NumberFormatException for it.
                Integer n1 = null;
                Integer n2 = null;
                try {
                    //MOJE POZNAMKY: Rozparsuje retazec na int.
                    n1 = Integer.parseInt(f1.getTableNumber());
                } catch (Exception e) {
                }
                try {
                    //MOJE POZNAMKY: Rozparsuje retazec na int.
                    n2 = Integer.parseInt(f2.getTableNumber());
                } catch (Exception e) {
                }
                if (n1 != null && n2 != null) {
                    return n1.compareTo(n2);
                }
                if (n1 != null) {
                    return -1;
                }
                if (n2 != null) {
                    return 1;
                }
                // Reached only when neither number parses, so the strings compare by character:
                // "9A" against "A" puts "9A" first, since '9' sorts before 'A'.
                return f1.getTableNumber().compareTo(f2.getTableNumber());
            }
        });
        // The field now points to a new ArrayList in sorted order, so a reference to the old list
        // obtained earlier no longer reflects this setup.
        tableDefinitionList = new ArrayList<TableDefinition>();
        for (int i = 0; i < td.length; i++) {
            tableDefinitionList.add(td[i]);
        }
    }

    public boolean isDontDisplayBillSelectionForOneBillsTable()
    {
        return dontDisplayBillSelectionForOneBillsTable;
    }

    public void setDontDisplayBillSelectionForOneBillsTable(boolean dontDisplayBillSelectionForOneBillsTable)
    {
        this.dontDisplayBillSelectionForOneBillsTable = dontDisplayBillSelectionForOneBillsTable;
    }

    /**
     * The object returned here is what the reader receives, and it is always this same instance.
     * The print mode is not built here; that is left to init.
     */
    private Object readResolve()
    {
        //MOJE POZNAMKY: Po nacitani z XML doplni predvolene hodnoty chybajucich poloziek.
        if(orderToKitchenName == null)
        {
            orderToKitchenName = "sk.tallemex.pos.orderprint.Mode1";
        }

        if(sortCommodityBySortimentIndex == null)
        {
            sortCommodityBySortimentIndex = false;
        }

        if(printCommodityCodeOnOrder == null)
        {
            printCommodityCodeOnOrder = true;
        }

        if(hashSortimentToMemory == null)
        {
            hashSortimentToMemory = false;
        }

        return this;
    }
}
