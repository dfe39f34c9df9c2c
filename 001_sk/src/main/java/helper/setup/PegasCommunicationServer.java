/*
 * Setup holding a communication directory path, empty by default, and a LoopWait number, 1000 by
 * default, both mapped by XStream.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("PegasCommunicationSetup")
public class PegasCommunicationServer {

    @XStreamAlias("CommunicationDirectory")
    private String communicationDirectory = "";

    @XStreamAlias("LoopWait")
    private Long loopWait = 1000L;

    public String getCommunicationDirectory() {
        return communicationDirectory;
    }

    public void setCommunicationDirectory(String communicationDirectory) {
        this.communicationDirectory = communicationDirectory;
    }

    public long getLoopWait() {
        return loopWait;
    }

    public void setLoopWait(long loopWait) {
        this.loopWait = loopWait;
    }

    /**
     * XStream calls readResolve after reading, and an element absent from the XML can leave a
     * field null. A null loopWait would make getLoopWait throw when unboxing, so both fields get
     * their defaults back here.
     */
    private Object readResolve() {
        if (this.communicationDirectory == null) {
            this.communicationDirectory = "";
        }
        if (this.loopWait == null) {
            this.loopWait = 1000L;
        }
        return this;
    }
}
