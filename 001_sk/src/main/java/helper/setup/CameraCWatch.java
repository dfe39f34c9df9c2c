/*
 * Holds the network address and login of a camera server as four text settings, each read and
 * written through its own accessor and stored as XML under the alias on its field. Every setting
 * starts as an empty string.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * CWatch camera server that receives the POS events (see sk.tallemex.pos.event.CwatchChannel).
 */
@XStreamAlias("CameraCWatch")
public class CameraCWatch extends Camera {

	/**
	 * Kept as text, like the port, and nothing here checks its form.
	 */
	@XStreamAlias("ip")
	private String ip = "";

	@XStreamAlias("port")
	private String port = "";

	@XStreamAlias("login")
	private String login = "";

	@XStreamAlias("password")
	private String password = "";

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
