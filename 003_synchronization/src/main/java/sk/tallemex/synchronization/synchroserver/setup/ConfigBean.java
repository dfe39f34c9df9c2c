package sk.tallemex.synchronization.synchroserver.setup;

/**
 * Settings of the synchroserver synchronizer: the address of the server and the wait of the PLU
 * loading loop in ms.
 */
public class ConfigBean {

    private String serverAddress;

    private int loadpluLoop;

    public String getServerAddress() {
        return serverAddress;
    }

    public void setServerAddress(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    public int getLoadpluLoop() {
        return loadpluLoop;
    }

    public void setLoadpluLoop(int loadpluLoop) {
        this.loadpluLoop = loadpluLoop;
    }
}
