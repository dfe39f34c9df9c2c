/*
 * Moves configuration values between an Fm record and a ConfigBean, and runs the ConfigView dialog
 * over that bean. The constructor fills the bean from the given Fm. runDialog shows the modal
 * dialog and reports the outcome. reinitFM is called from the dialog's Initialize button; it
 * recreates the database schema and saves a new Fm built from the bean's current text.
 */
package sk.tallemex.fm.none.setup;

import java.util.logging.Logger;

import javax.swing.JFrame;

import sk.tallemex.fm.none.dao.Fm;
import sk.tallemex.fm.none.hibernate.HibernateUtil;
import sk.tallemex.ui.Controller;
import sk.tallemex.utils.Properties;

public class ConfigController extends Controller {

		static Logger logger = Logger.getLogger(ConfigController.class.toString());
		private Properties setup;
		private ConfigBean bean;
		Fm fm;

		public ConfigController(Fm fm, JFrame parent) {
				super();

				dialog = new ConfigView(parent, true, this);

				setup = setup;

				bean = new ConfigBean();

				this.fm = fm;

				// A null fm leaves the bean's defaults. A negative VAT value is shown as empty
				// text, the reverse of reinitFM, so -1 round-trips as an empty field.
				if (fm != null) {
						bean.setDkp(fm.getDkp());
						bean.setHeader(fm.getHeader());
						if (fm.getVatA() < 0) {
								bean.setVatA("");
						} else {
								bean.setVatA(fm.getVatA() + "");
						}
						if (fm.getVatB() < 0) {
								bean.setVatB("");
						} else {
								bean.setVatB(fm.getVatB() + "");
						}
						if (fm.getVatC() < 0) {
								bean.setVatC("");
						} else {
								bean.setVatC(fm.getVatC() + "");
						}
						if (fm.getVatD() < 0) {
								bean.setVatD("");
						} else {
								bean.setVatD(fm.getVatD() + "");
						}
						if (fm.getVatE() < 0) {
								bean.setVatE("");
						} else {
								bean.setVatE(fm.getVatE() + "");
						}
				}

		}

		/**
		 * Spusti dialog
		 * @return uspesnost/neuspesnost ukoncenia dialogu
		 */
		public boolean runDialog() {
				// setVisible blocks here because the dialog is modal, so the check below sees how
				// the user closed it.
				canceled = true;
				getDialog().setBean(bean);
				dialog.setVisible(true);
				if (getDialog().isSubmitted()) {
						submitInvoke();
				} else {
						cancelInvoke();
				}
				return isSubmitted();
		}

		public ConfigView getDialog() {
				return (ConfigView) dialog;
		}

		/**
		 * Unparsable text, an empty field included, becomes -1. For example "19" stores 19, while
		 * "" or "19.5" stores -1. The schema is recreated before the save. The new Fm is local, so
		 * the fm field still holds the constructor's record.
		 */
		public void reinitFM() {
				HibernateUtil.shutdown();
				HibernateUtil.init();

				Fm fm = new Fm();

				fm.setDkp(bean.getDkp());
				fm.setHeader(bean.getHeader());
				try {
						fm.setVatA(Integer.parseInt(bean.getVatA()));
				} catch (java.lang.NumberFormatException nfe) {
						fm.setVatA(-1);
				}
				try {
						fm.setVatB(Integer.parseInt(bean.getVatB()));
				} catch (java.lang.NumberFormatException nfe) {
						fm.setVatB(-1);
				}
				try {
						fm.setVatC(Integer.parseInt(bean.getVatC()));
				} catch (java.lang.NumberFormatException nfe) {
						fm.setVatC(-1);
				}
				try {
						fm.setVatD(Integer.parseInt(bean.getVatD()));
				} catch (java.lang.NumberFormatException nfe) {
						fm.setVatD(-1);
				}
				try {
						fm.setVatE(Integer.parseInt(bean.getVatE()));
				} catch (java.lang.NumberFormatException nfe) {
						fm.setVatE(-1);
				}
				fm.setFmState(1);
				fm.save();
		}
}
