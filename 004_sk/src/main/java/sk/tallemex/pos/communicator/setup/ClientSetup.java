package sk.tallemex.pos.communicator.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * One POS that may connect to the communicator; messages are stored once for each client id.
 */
@XStreamAlias("Client")
public class ClientSetup {

  @XStreamAlias("Id")
  private Long id;

  public Long getId() {
    return id;
  }
}
