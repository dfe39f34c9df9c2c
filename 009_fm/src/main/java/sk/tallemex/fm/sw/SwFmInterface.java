/*
 * Declares a single method, reinitFm, which takes a close-for-reconfiguration flag, a ConfigBean
 * and payment types keyed by Long.
 */
package sk.tallemex.fm.sw;

import java.util.Map;

import sk.tallemex.fm.sw.dao.PaymentType;
import sk.tallemex.fm.sw.setup.ConfigBean;

public interface SwFmInterface {

	void reinitFm(boolean closeForReconfiguration, ConfigBean fmConfigBean, Map<Long, PaymentType> paymentTypes);

}
