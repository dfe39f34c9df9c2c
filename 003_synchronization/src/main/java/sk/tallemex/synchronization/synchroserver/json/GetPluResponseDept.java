/*
 * Department record from the PLU response: a code, a description, an integer VAT, six behaviour
 * flags and three printer name and copy-count pairs. It has getters and setters and a toString
 * that lists every field. The flags use primitive boolean and the counts primitive int, so absent
 * values default to false and 0, unlike the boxed fields of the paragon beans. The boolean
 * accessors follow the isX/setX pattern, so bean-style introspection derives property names such
 * as service and container from them rather than isService.
 */
package sk.tallemex.synchronization.synchroserver.json;

public class GetPluResponseDept
{
    private String code;
    private String description;
    /**
     * VAT as a plain int; 0 is both a valid value and the default when the field is absent.
     */
    private int vat;
    private boolean isService;
    private boolean isContainer;
    private boolean isDecimalAmount;
    private boolean isNegativeItem;
    private boolean isOpenPrice;
    private boolean isNoDiscount;
    /**
     * Printer slot 1 is a printer name with its copy count, and slots 2 and 3 repeat the same
     * pair; a slot never set holds a null name and a count of 0.
     */
    private String printerName1;
    private int printerCopy1;
    private String printerName2;
    private int printerCopy2;
    private String printerName3;
    private int printerCopy3;

    public GetPluResponseDept()
    {
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public int getVat()
    {
        return vat;
    }

    public void setVat(int vat)
    {
        this.vat = vat;
    }

    public boolean isService()
    {
        return isService;
    }

    public void setService(boolean isService)
    {
        this.isService = isService;
    }

    public boolean isContainer()
    {
        return isContainer;
    }

    public void setContainer(boolean isContainer)
    {
        this.isContainer = isContainer;
    }

    public boolean isDecimalAmount()
    {
        return isDecimalAmount;
    }

    public void setDecimalAmount(boolean isDecimalAmount)
    {
        this.isDecimalAmount = isDecimalAmount;
    }

    public boolean isNegativeItem()
    {
        return isNegativeItem;
    }

    public void setNegativeItem(boolean isNegativeItem)
    {
        this.isNegativeItem = isNegativeItem;
    }

    public boolean isOpenPrice()
    {
        return isOpenPrice;
    }

    public void setOpenPrice(boolean isOpenPrice)
    {
        this.isOpenPrice = isOpenPrice;
    }

    public boolean isNoDiscount()
    {
        return isNoDiscount;
    }

    public void setNoDiscount(boolean isNoDiscount)
    {
        this.isNoDiscount = isNoDiscount;
    }

    public String getPrinterName1()
    {
        return printerName1;
    }

    public void setPrinterName1(String printerName1)
    {
        this.printerName1 = printerName1;
    }

    public int getPrinterCopy1()
    {
        return printerCopy1;
    }

    public void setPrinterCopy1(int printerCopy1)
    {
        this.printerCopy1 = printerCopy1;
    }

    public String getPrinterName2()
    {
        return printerName2;
    }

    public void setPrinterName2(String printerName2)
    {
        this.printerName2 = printerName2;
    }

    public int getPrinterCopy2()
    {
        return printerCopy2;
    }

    public void setPrinterCopy2(int printerCopy2)
    {
        this.printerCopy2 = printerCopy2;
    }

    public String getPrinterName3()
    {
        return printerName3;
    }

    public void setPrinterName3(String printerName3)
    {
        this.printerName3 = printerName3;
    }

    public int getPrinterCopy3()
    {
        return printerCopy3;
    }

    public void setPrinterCopy3(int printerCopy3)
    {
        this.printerCopy3 = printerCopy3;
    }

    /**
     * Builds one "Label: value" line per field, each ending in a newline; for example, a
     * department without a description gives "Description: null", and booleans print as true or
     * false.
     */
    @Override
    public String toString()
    {
        // The labels are appended in field declaration order, so the text follows the declarations
        // above.
        StringBuilder sb = new StringBuilder();
        sb.append("Code: ");
        sb.append(this.code);
        sb.append("\n");
        sb.append("Description: ");
        sb.append(this.description);
        sb.append("\n");
        sb.append("Vat: ");
        sb.append(this.vat);
        sb.append("\n");
        sb.append("IsService: ");
        sb.append(this.isService);
        sb.append("\n");
        sb.append("IsContainer: ");
        sb.append(this.isContainer);
        sb.append("\n");
        sb.append("IsDecimalAmount: ");
        sb.append(this.isDecimalAmount);
        sb.append("\n");
        sb.append("IsNegativeItem: ");
        sb.append(this.isNegativeItem);
        sb.append("\n");
        sb.append("IsOpenPrice: ");
        sb.append(this.isOpenPrice);
        sb.append("\n");
        sb.append("IsNoDicount: ");
        sb.append(this.isNoDiscount);
        sb.append("\n");
        sb.append("PrinterName1: ");
        sb.append(this.printerName1);
        sb.append("\n");
        sb.append("PrinterCopy1: ");
        sb.append(this.printerCopy1);
        sb.append("\n");
        sb.append("PrinterName2: ");
        sb.append(this.printerName2);
        sb.append("\n");
        sb.append("PrinterCopy2: ");
        sb.append(this.printerCopy2);
        sb.append("\n");
        sb.append("PrinterName3: ");
        sb.append(this.printerName3);
        sb.append("\n");
        sb.append("PrinterCopy3: ");
        sb.append(this.printerCopy3);
        // The output ends with a trailing newline after the last printer copy line.
        sb.append("\n");
        
        return sb.toString();
    }
}
