/*
 * Declares read and write access to a paged detail view: master values addressed by column alone,
 * and detail cells addressed by column, master row and detail row.
 */
package ui.model;

public interface EntityDetailModel {

    public int getPagesCount();

    public String getMasterTitleAt(int col);

    public Object getMasterElementAt(int col);

    public int getMasterSize();

    public void setMasterValueAt(Object value, int col);

    public String getTitleAt(int col, int row_master, int row);

    public Object getElementAt(int col, int row_master, int row);

    public int getSize(int col, int row_master);

    public int getCols(int row_master);

    public void setValueAt(int col, Object value, int row_master, int row);


}
