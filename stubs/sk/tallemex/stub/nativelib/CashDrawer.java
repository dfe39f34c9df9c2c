/*
 * Stand-in for the cash drawer library of the prox PS3100 till (CashDrawer.dll / CashDrawer.so),
 * reached through the JNative stand-in: it opens no drawer, it records which drawer was asked to
 * open.
 */
package sk.tallemex.stub.nativelib;

import java.util.ArrayList;
import java.util.List;

public class CashDrawer {

	private static final List<Integer> opened = new ArrayList<Integer>();

	/** int fnPxCashDrawerOpen(int drawer); 0 = done. */
	public static synchronized int fnPxCashDrawerOpen(int drawer) {
		opened.add(drawer);
		return 0;
	}

	/** The drawers opened so far, in order. */
	public static synchronized List<Integer> getOpened() {
		return new ArrayList<Integer>(opened);
	}
}
