/*
 * Holds the configuration dialog's values as strings so text fields can bind to them directly.
 * ConfigView binds each property by its getter and setter name, and ConfigController converts them
 * to and from the integer fields of Fm.
 */
package sk.tallemex.fm.none.setup;

public class ConfigBean {

		/**
		 * These defaults stay only when no Fm is given: vatA 19 and vatC 0. The empty ones become
		 * -1 when reinitFM parses them.
		 */
		private String vatE = "";
		private String vatD = "";
		private String vatC = "0";
		private String vatB = "";
		private String vatA = "19";
		private String dkp = "";
		private String header = "";

		public String getVatA() {
				return vatA;
		}

		public void setVatA(String vatA) {
				this.vatA = vatA;
		}

		public String getVatB() {
				return vatB;
		}

		public void setVatB(String vatB) {
				this.vatB = vatB;
		}

		public String getVatC() {
				return vatC;
		}

		public void setVatC(String vatC) {
				this.vatC = vatC;
		}

		public String getVatD() {
				return vatD;
		}

		public void setVatD(String vatD) {
				this.vatD = vatD;
		}

		public String getVatE() {
				return vatE;
		}

		public void setVatE(String vatE) {
				this.vatE = vatE;
		}

		public String getDkp() {
				return dkp;
		}

		public void setDkp(String dkp) {
				this.dkp = dkp;
		}

		public String getHeader() {
				return header;
		}

		public void setHeader(String header) {
				this.header = header;
		}

}
