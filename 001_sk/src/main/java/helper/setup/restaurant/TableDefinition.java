/*
 * Describes one table in the setup's table list: a room name, a table number and a description,
 * all saved through XStream. The number is a string, so values like "9A" are allowed and
 * prepareForSave sorts them after plain numbers. The virtual flag is transient and so never saved.
 * After reading, readResolve gives a table without a room a placeholder of dashes.
 */
package helper.setup.restaurant;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Table")
public class TableDefinition
{
    @XStreamAlias("RoomName")
    private String roomName;
    @XStreamAlias("TableNumber")
    private String tableNumber;
    @XStreamAlias("Description")
    private String tableDescription; 
    private transient boolean virtualTable = false;

    public TableDefinition()
    {
        // Delegates to the one-argument constructor, so a blank table has number "1" and a null
        // room and description.
        this("1");
    }

    public TableDefinition(String tableNumber)
    {
        this.tableNumber = tableNumber;
    }

    public String getTableNumber()
    {
        return tableNumber;
    }

    public String getTableDescription()
    {
        return tableDescription;
    }

    public void setTableDescription(String tableDescription)
    {
        this.tableDescription = tableDescription;
    }

    public void setTableNumber(String tableNumber)
    {
        this.tableNumber = tableNumber;
    }

    public boolean isVirtualTable()
    {
        return virtualTable;
    }

    public void setVirtualTable(boolean virtualTable)
    {
        this.virtualTable = virtualTable;
    }

    public String getRoomName()
    {
        return roomName;
    }

    public void setRoomName(String roomName)
    {
        this.roomName = roomName;
    }

    private Object readResolve()
    {
        if(roomName == null)
        {
            roomName = "--------";
        }
        return this;
    }
}
