/*
 * Region record with id, parent id, name and code fields; only the id and name can be read back.
 */
package com.privaza.craftsman.bean;

public class RegionData {
	private String ID;
	private String PID;
	private String NAME;
	private String CODE;

	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public void setPID(String pID) {
		PID = pID;
	}
	public String getNAME() {
		return NAME;
	}
	public void setNAME(String nAME) {
		NAME = nAME;
	}
	public void setCODE(String cODE) {
		CODE = cODE;
	}
}
