package helper;

/**
 * The table a bill belongs to, for cash registers that have tables (see
 * controller.CashController.getTable).
 */
public interface Desk {
}
