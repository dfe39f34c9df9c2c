/*
 * Abstract XStream-mapped base that carries only an enabled flag, false by default, for its
 * subclasses.
 */
package helper.setup;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("Camera")
public abstract class Camera {

	@XStreamAlias("enabled")
	protected Boolean enabled = false;

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
