/*
 * Subclasses decide how readData uses the given list of DataItem entries.
 */
package sk.tallemex.externaldatabank;

import java.util.List;

public abstract class ExternalDatabank {

    public abstract void readData(List<DataItem> order);

}
