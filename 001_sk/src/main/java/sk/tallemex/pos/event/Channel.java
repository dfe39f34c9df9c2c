/*
 * Fans point-of-sale events out to every channel in the shared list ERPSingleton.eventChannels.
 * Each static event method locks that list and walks it by index, calling the matching protected
 * send hook on each channel in list order. Subclasses put themselves into the list and take
 * themselves out through start and stop. Every send hook runs on the caller's thread while the
 * list lock is held. A slow channel therefore delays all later channels, other broadcasts, and any
 * start or stop waiting for the lock.
 */
package sk.tallemex.pos.event;

import general.ERPSingleton;

import helper.Payment;
import helper.WorkingBill;
import helper.WorkingBillItem;

import sk.tallemex.pos.data.dao.Users;

/**
 * This class is base of all channels that produce events. Every registered channel receives each event.
 */
public abstract class Channel implements Runnable {

    public abstract void run();

    /**
     * Any exception, including an interrupt, is ignored. The call just returns early, and the
     * thread's interrupted status stays cleared.
     */
    protected void sleep(int time) {
	try {
	    Thread.sleep(time);
	} catch (Exception e) {
	}
    }

    public abstract void start();

    public abstract void stop();

    /**
     * Holding the lock for the whole loop keeps the list size stable while indexing. A concurrent
     * start or stop waits until every channel has received the event.
     */
    public static void login(boolean login, Users u) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendLogin(login, u);
	    }
	}
    }

    public static void totalVoid(WorkingBill bill) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendTotalVoid(bill);
	    }
	}
    }

    public static void printShipper(WorkingBill bill) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendPrintShipper(bill);
	    }
	}
    }

    public static void printPreparagon(WorkingBill bill) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendPrintPreparagon(bill);
	    }
	}
    }

    public static void addMoneyToDrawer(Payment payment) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendAddMoneyToDrawer(payment);
	    }
	}
    }

    public static void text(String text) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendText(text);
	    }
	}
    }

    /**
     * Both the bill and the single item are passed, so a channel can report the item on its own or
     * in the context of the bill.
     */
    public static void billItem(WorkingBill bill, WorkingBillItem billItem) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendBillItem(bill, billItem);
	    }
	}
    }

    public static void openParagon(WorkingBill bill) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendOpenParagon(bill);
	    }
	}
    }

    public static void closeParagon(WorkingBill bill) {
	synchronized (ERPSingleton.eventChannels) {
	    for (int i = 0; i < ERPSingleton.eventChannels.size(); i++) {
		Channel ch = ERPSingleton.eventChannels.get(i);
		ch.sendCloseParagon(bill);
	    }
	}
    }

    /**
     * The hooks below are called with the list lock held. An implementation that blocks for long
     * stalls every other broadcast.
     */
    protected abstract void sendPrintPreparagon(WorkingBill bill);

    protected abstract void sendPrintShipper(WorkingBill bill);

    protected abstract void sendTotalVoid(WorkingBill bill);

    protected abstract void sendAddMoneyToDrawer(Payment payment);

    protected abstract void sendBillItem(WorkingBill bill, WorkingBillItem billItem);

    protected abstract void sendLogin(boolean login, Users u);

    protected abstract void sendText(String text);

    protected abstract void sendOpenParagon(WorkingBill bill);

    protected abstract void sendCloseParagon(WorkingBill bill);
}
