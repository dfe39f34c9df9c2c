package sk.tallemex.swing.tree;

import javax.swing.tree.TreeModel;

/**
 * Rozhranie pre pouzitie komponentu JTreeTable.
 * 
 * 
 */
public interface TreeTableModel extends TreeModel {

	/**
	 * Vrati ciselnu hodnotu stlpcov v tabulke
	 * 
	 * 
	 * 
	 * @return hodnotu pocet stlpcov
	 */
	public int getColumnCount();

	/**
	 * Vrati retazec reprezentujuci nazov stplca na indexe columnIdx.
	 * 
	 * @param columnIdx
	 * @return retazec s nazvom stlpca
	 */
	public String getColumnName(int columnIdx);

	/**
	 * Vrati triedu pre hodnoty v stlpci. Tato trieda je vyuzita najma pre
	 * renderovanie a editaciu stlpca.
	 * 
	 * @param columnIdx
	 * @return trieda ako napr. Long.class, String.class ci ine
	 */
	public Class getColumnClass(int columnIdx);

	/**
	 * Vrati hodnotu na pozicii treeNode a columnIdx
	 * 
	 * 
	 * @param treeNode
	 * @param columnIdx
	 * @return object na pozicii
	 */
	public Object getValueAt(Object treeNode, int columnIdx);

	/**
	 * Vrati true, ak je hodnota na pozicii je editovatelna. Jednotlive prvky
	 * (TreeNode) vo vrcholovom stlpci vymysleny koncept pre tabulku implementue
	 * TreeNode);
	 * 
	 * 
	 * @param treeNode
	 * @param columnIdx
	 * @return true, ak su hodnoty editovatelne
	 */
	public boolean isCellEditable(Object treeNode, int columnIdx);

	/**
	 * Priradi hodnotu object na poziciu treeNode a colIndex. Pozicia je
	 * definovana takisto ako pri isEditable
	 * 
	 * 
	 * @param object
	 * @param treeNode
	 * @param columnIdx
	 */
	public void setValueAt(Object object, Object treeNode, int columnIdx);

}
