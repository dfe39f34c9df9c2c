package sk.tallemex.synchronization.synchroserver.json;

/**
 * Reply to set_paragon; its data carries the paragon id the server keeps the paragon under.
 */
public class SetParagonResponse extends GetParagonResponse {
}
