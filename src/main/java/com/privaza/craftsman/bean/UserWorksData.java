/*
 * Work summary holding its id, name and first picture path, used by the works grid.
 */
package com.privaza.craftsman.bean;

public class UserWorksData {
	private String ID;
	private String NAME;
	private String PIC1;

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public String getPIC1() {
		return PIC1;
	}
	public void setPIC1(String pIC1) {
		PIC1 = pIC1;
	}
}
