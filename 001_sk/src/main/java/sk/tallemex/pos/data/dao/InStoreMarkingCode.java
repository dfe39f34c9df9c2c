/*
 * Describes the layout for one two-digit function code. The layout is either a special action, or
 * a weight field with an optional check digit and a weight precision. The article code gets
 * whatever is left of ten digits. Both layout setters validate through checkFunctionCode and then
 * set the whole layout together. The related PosSetup is opened lazily and cached, and persistence
 * goes through the controller class of the same name.
 */
package sk.tallemex.pos.data.dao;

import java.sql.SQLException;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class InStoreMarkingCode extends DbHolder {
	private Long posId=null;

	private String functionCode;
	/**
	 * These defaults give a layout with no weight digits, no check digit and all ten digits for
	 * the article code, with specialAction still false.
	 */
	private int weightField=0;
	private boolean checkDigit=false;
	private int weightPrecision=3;
	private boolean specialAction=false;
	private int articleCode=10;
	
	private PosSetup refPos = null;

	/**
	 * Accepts only the listed codes, compared as exact strings, so "2" or " 02" fail. A null
	 * argument throws NullPointerException rather than the checked Exception.
	 */
	public void checkFunctionCode(String fucntionCode) throws Exception {
		String functionCode = fucntionCode;
		if (functionCode.equals("02")) return;
		if (functionCode.equals("20")) return;
		if (functionCode.equals("21")) return;
		if (functionCode.equals("22")) return;
		if (functionCode.equals("23")) return;
		if (functionCode.equals("24")) return;
		if (functionCode.equals("25")) return;
		if (functionCode.equals("26")) return;
		if (functionCode.equals("27")) return;
		if (functionCode.equals("28")) return;
		if (functionCode.equals("29")) return;
		if (functionCode.equals("37")) return;
		if (functionCode.equals("43")) return;
		throw new Exception("Bad function code");
	}
	
	/**
	 * Validation runs first, so a rejected code leaves the object unchanged; weightPrecision is
	 * not reset here and keeps its earlier value.
	 */
	public void setSpecialAction(String functionCode) throws Exception {
		checkFunctionCode(functionCode);
		this.functionCode = functionCode;
		weightField=0;
		checkDigit=false;
		specialAction=true;
		articleCode=10;
	}
	
	
	public void setWeightEmbeddedCode(String functionCode,boolean checkDigit, int weightField, int weightPrecision) throws Exception {
		checkFunctionCode(functionCode);
		// Example: weightField 5, checkDigit true and precision 2 pass all checks (5-2=3, 5+1=6)
		// and give articleCode 10-6=4.
		if (weightPrecision<0||weightPrecision>3) {
			throw new Exception("Bad weight precision");
		}
		// Allows at most three weight digits before the precision digits; weightField 7 with
		// precision 3 fails because 7-3=4.
		if ((weightField-weightPrecision)>3) {
			throw new Exception("Bad weight precision");
		}
		// Weight digits plus the check digit may take at most six places, which leaves the article
		// code at least four.
		if ((weightField+(checkDigit?1:0))>6) {
			throw new Exception("Bad weight length");
		}
		specialAction=false;
		this.functionCode=functionCode;
		this.weightField=weightField;
		this.checkDigit=checkDigit;
		this.weightPrecision=weightPrecision;
		this.articleCode=10-(weightField+(checkDigit?1:0));		
	}
	
	
	public Long getPosId() {
		return posId;
	}
	public void setPosId(Long posId) {
		// Closes the cached PosSetup only when the id actually changes.
		if (!java.util.Objects.equals(this.posId, posId)) {
			if (refPos!=null) {
				refPos.close();
				refPos = null;
			}
		}
		this.posId = posId;
	}
	public static InStoreMarkingCode create() {
		return new InStoreMarkingCode();
	}
	
	public static InStoreMarkingCode open(Integer posNumber, String functionCode) {
		return sk.tallemex.pos.data.db.controller.InStoreMarkingCode.open(posNumber, functionCode);
	}
	
	public void close() {
		if (refPos!=null) {
			refPos.close();
			refPos = null;
		}
		sk.tallemex.pos.data.db.controller.InStoreMarkingCode.close(this);
	}
	
	public InStoreMarkingCode save() throws SQLException {
		return sk.tallemex.pos.data.db.controller.InStoreMarkingCode.save(this);
	}
	
	/**
	 * Opens the PosSetup for posId on first call and returns the cached one after that, until
	 * setPosId changes the id or close runs.
	 */
	public PosSetup getPos() {
		if (refPos==null) {
			refPos = PosSetup.open(posId);
		}
		return refPos;
	}
	public int getArticleCode() {
		return articleCode;
	}

	public String getFunctionCode() {
		return functionCode;
	}

	public boolean isCheckDigit() {
		return checkDigit;
	}

	public boolean isSpecialAction() {
		return specialAction;
	}

	public int getWeightField() {
		return weightField;
	}

	public int getWeightPrecision() {
		return weightPrecision;
	}

}
