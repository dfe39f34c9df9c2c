/*
 * Wraps a TableDefinition with an ordered list of the bill summaries parked on that table. List
 * positions are the indexes RestaurantHash uses, and removing an entry shifts later ones down by
 * one. The class has no locking of its own.
 */
package sk.tallemex.pos.helper.restaurant;

import helper.setup.restaurant.TableDefinition;

import java.util.ArrayList;
import java.util.List;

import sk.tallemex.pos.data.holder.ParagonInfo;

public class Table
{
    private TableDefinition tableDefinition;
    private List<ParagonInfo> paragons = new ArrayList<ParagonInfo>();

    public Table(TableDefinition tableDefinition)
    {
        this.tableDefinition = tableDefinition;
    }

    public String getTableNumber()
    {
        return tableDefinition.getTableNumber();
    }

    public String getTableDescription()
    {
        return tableDefinition.getTableDescription();
    }

    /**
     * Inserts at index and shifts later entries up; index must lie between 0 and the current
     * count.
     */
    public void addInfo(int index, ParagonInfo info)
    {
        paragons.add(index, info);
    }

    public void addInfo(ParagonInfo info)
    {
        paragons.add(info);
    }

    public int getParagonCount()
    {
        return paragons.size();
    }

    public ParagonInfo getParagonInfo(int index)
    {
        return paragons.get(index);
    }

    public ParagonInfo removeParagon(int i)
    {
        return paragons.remove(i);
    }

    /**
     * RestaurantHash creates virtual tables on demand and drops them when they become empty.
     */
    public boolean isVirtualTable()
    {
        return tableDefinition.isVirtualTable();
    }

    public TableDefinition getTable()
    {
        return tableDefinition;
    }
}
