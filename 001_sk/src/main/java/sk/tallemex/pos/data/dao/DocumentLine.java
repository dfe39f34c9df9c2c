/*
 * Data holder for one text row of a document, identified by the document id and a row number, with
 * accessors only.
 */
package sk.tallemex.pos.data.dao;

import sk.tallemex.pos.data.dao.general.DbHolder;

public class DocumentLine extends DbHolder {
	private Long	documentId;
	/**
	 * Primitive int, so an unset row number reads as 0 rather than null, unlike documentId.
	 */
	private int		rowNumber;
	private String	text;

	public DocumentLine() {
	}

	public Long getDocumentId() {
		return documentId;
	}

	public void setDocumentId(Long documentId) {
		this.documentId = documentId;
	}

	public int getRowNumber() {
		return rowNumber;
	}

	public void setRowNumber(int rowNumber) {
		this.rowNumber = rowNumber;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
