/*
 * Holds the size of the table grid, 7 by 5 by default, saved through XStream. The getters replace
 * any stored value below 1 with that default, so setting 0 reads back as 7 or 5.
 */
package helper.setup.restaurant;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("RestaurantDiagram")
public class RestaurantDiagram
{
    @XStreamAlias("TableX")
    private int tablesX = 7;
    @XStreamAlias("TableY")
    private int tablesY = 5;

    public int getTablesX()
    {
        if(tablesX < 1) return 7;
        return tablesX;
    }

    public void setTablesX(int tablesX)
    {
        this.tablesX = tablesX;
    }

    public int getTablesY()
    {
        if(tablesY < 1) return 5;
        return tablesY;
    }

    public void setTablesY(int tablesY)
    {
        this.tablesY = tablesY;
    }
}
