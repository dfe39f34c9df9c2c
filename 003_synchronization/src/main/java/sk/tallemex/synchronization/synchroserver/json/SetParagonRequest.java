package sk.tallemex.synchronization.synchroserver.json;

/**
 * A paragon sent to the server (set_paragon), in the same form as the server returns it.
 */
public class SetParagonRequest extends GetParagonResponseData {
}
