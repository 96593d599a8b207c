/*
 * Holds one data row of a phone contact as plain fields with getters and setters, filled by
 * whoever loads the rows for a backup. ContactDataSource groups these rows by getContactId and
 * reads getMimeType and data1 to data10 to build each contact's backup record; what each data
 * column means depends on the mimetype.
 */
package com.zentarel;

/**
 * One row of the phone's contacts data table as read for a backup: its ids, mimetype and the
 * fourteen data columns. For a group membership data1 holds the group's title.
 */
public class BackupContact {

	/**
	 * Row id of this data row; within this class only toString reads it.
	 */
	private int id;
	/**
	 * Groups rows: ContactDataSource puts all rows with the same value into one contact record.
	 */
	private int contactId;
	/**
	 * Selects how the data columns are read, e.g. for a phone row data1 is the number, data2 the
	 * type code and data3 the label; a mimetype ContactDataSource does not know adds nothing to
	 * the record.
	 */
	private String mimeType;
	/**
	 * Set through setDataVersion; neither a getter nor toString reads it.
	 */
	private int dataVersion;
	private String data1;
	private String data2;
	private String data3;
	private String data4;
	private String data5;
	private String data6;
	private String data7;
	private String data8;
	private String data9;
	private String data10;
	private String data11;
	private String data12;
	private String data13;
	private String data14;

	public void setId(int id) {
		this.id = id;
	}

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public void setDataVersion(int dataVersion) {
		this.dataVersion = dataVersion;
	}

	public String getData1() {
		return data1;
	}

	public void setData1(String data1) {
		this.data1 = data1;
	}

	public String getData2() {
		return data2;
	}

	public void setData2(String data2) {
		this.data2 = data2;
	}

	public String getData3() {
		return data3;
	}

	public void setData3(String data3) {
		this.data3 = data3;
	}

	public String getData4() {
		return data4;
	}

	public void setData4(String data4) {
		this.data4 = data4;
	}

	public String getData5() {
		return data5;
	}

	public void setData5(String data5) {
		this.data5 = data5;
	}

	public String getData6() {
		return data6;
	}

	public void setData6(String data6) {
		this.data6 = data6;
	}

	public String getData7() {
		return data7;
	}

	public void setData7(String data7) {
		this.data7 = data7;
	}

	public String getData8() {
		return data8;
	}

	public void setData8(String data8) {
		this.data8 = data8;
	}

	public String getData9() {
		return data9;
	}

	public void setData9(String data9) {
		this.data9 = data9;
	}

	public String getData10() {
		return data10;
	}

	public void setData10(String data10) {
		this.data10 = data10;
	}

	public String getData11() {
		return data11;
	}

	public void setData11(String data11) {
		this.data11 = data11;
	}

	public String getData12() {
		return data12;
	}

	public void setData12(String data12) {
		this.data12 = data12;
	}

	public String getData13() {
		return data13;
	}

	public void setData13(String data13) {
		this.data13 = data13;
	}

	public String getData14() {
		return data14;
	}

	public void setData14(String data14) {
		this.data14 = data14;
	}

	@Override
	public String toString() {
		// Prints every field except dataVersion; a field that was never set prints as null.
		return "BackupContact{id=" + id + ", contactId=" + contactId + ", mimeType=" + mimeType + ", "
				+ "data1=" + data1 + ", " + "data2=" + data2 + ", " + "data3=" + data3 + ", " + "data4=" + data4 + ", " + "data5=" + data5 + ", " + "data6=" + data6 + ", " + "data7=" + data7 + ", " + "data8=" + data8 + ", " + "data9=" + data9 + ", " + "data10=" + data10 + ", " + "data11=" + data11 + ", " + "data12=" + data12 + ", " + "data13=" + data13 + ", " + "data14=" + data14 + "}";
	}
}
