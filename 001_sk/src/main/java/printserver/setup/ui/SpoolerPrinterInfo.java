package printserver.setup.ui;

/**
 * One row of the spooler view: a printer's id, its configured name and how many documents wait
 * for it.
 */
public class SpoolerPrinterInfo {

    private String id;
    private String name;
    private int count;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
