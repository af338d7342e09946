/*
 * Plain holder for one order's fields, all kept as strings with a getter and setter each. The list
 * adapter reads names, address, time, phone, id and status from it to fill rows. It also writes
 * STATUS after a successful accept.
 */
package com.privaza.craftsman.bean;

public class OrderListData {
	/**
	 * Sent as the "id" parameter in both the accept and to-service requests.
	 */
	private String ID;
	private String USER_ID;
	private String SHOP_ID;
	private String ARTISAN;
	private String PRODUCT_ID;
	private String TIME;
	private String ADDR;
	/**
	 * Compared as text by the adapter. "1" shows a row as not yet accepted, and "2" enables
	 * dispatch. getView calls equals on it, so a row cannot be drawn while this is null.
	 */
	private String STATUS;
	private String CREATEDT;
	/**
	 * Shown verbatim as the row's time, with no parsing or formatting.
	 */
	private String BOOKSTARTDT;
	private String BOOKENDDT;
	private String NEXTODT;
	private String SERVE_TYPE;
	
	
	private String SHOP_NAME;
	private String ARTISANNAME;
	/**
	 * Shown as the row title only when PRODUCT_NAME is null.
	 */
	private String SERVE_TYPE_NAME;
	
	private String USER_NAME;
	private String PRODUCT_NAME;
	
	private String PRODUCT_LOGO;
	
	/**
	 * Shown verbatim as the row's phone number, or empty when null.
	 */
	private String USER_MOBILE;
	
	public String getPRODUCT_LOGO() {
		return PRODUCT_LOGO;
	}
	public void setPRODUCT_LOGO(String pRODUCT_LOGO) {
		PRODUCT_LOGO = pRODUCT_LOGO;
	}
	public String getUSER_MOBILE() {
		return USER_MOBILE;
	}
	public void setUSER_MOBILE(String uSER_MOBILE) {
		USER_MOBILE = uSER_MOBILE;
	}
	public String getPRODUCT_NAME() {
		return PRODUCT_NAME;
	}
	public void setPRODUCT_NAME(String pRODUCT_NAME) {
		PRODUCT_NAME = pRODUCT_NAME;
	}
	public String getID() {
		return ID;
	}
	public void setID(String iD) {
		ID = iD;
	}
	public String getUSER_ID() {
		return USER_ID;
	}
	public void setUSER_ID(String uSER_ID) {
		USER_ID = uSER_ID;
	}
	public String getSHOP_ID() {
		return SHOP_ID;
	}
	public void setSHOP_ID(String sHOP_ID) {
		SHOP_ID = sHOP_ID;
	}
	public String getARTISAN() {
		return ARTISAN;
	}
	public void setARTISAN(String aRTISAN) {
		ARTISAN = aRTISAN;
	}
	public String getPRODUCT_ID() {
		return PRODUCT_ID;
	}
	public void setPRODUCT_ID(String pRODUCT_ID) {
		PRODUCT_ID = pRODUCT_ID;
	}
	public String getTIME() {
		return TIME;
	}
	public void setTIME(String tIME) {
		TIME = tIME;
	}
	public String getADDR() {
		return ADDR;
	}
	public void setADDR(String aDDR) {
		ADDR = aDDR;
	}
	public String getSTATUS() {
		return STATUS;
	}
	/**
	 * The adapter calls this with "2" after the server confirms an accept, changing the shared
	 * list item in place.
	 */
	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
	}
	public String getCREATEDT() {
		return CREATEDT;
	}
	public void setCREATEDT(String cREATEDT) {
		CREATEDT = cREATEDT;
	}
	public String getBOOKSTARTDT() {
		return BOOKSTARTDT;
	}
	public void setBOOKSTARTDT(String bOOKSTARTDT) {
		BOOKSTARTDT = bOOKSTARTDT;
	}
	public String getBOOKENDDT() {
		return BOOKENDDT;
	}
	public void setBOOKENDDT(String bOOKENDDT) {
		BOOKENDDT = bOOKENDDT;
	}
	public String getNEXTODT() {
		return NEXTODT;
	}
	public void setNEXTODT(String nEXTODT) {
		NEXTODT = nEXTODT;
	}
	public String getSERVE_TYPE() {
		return SERVE_TYPE;
	}
	public void setSERVE_TYPE(String sERVE_TYPE) {
		SERVE_TYPE = sERVE_TYPE;
	}
	public String getSHOP_NAME() {
		return SHOP_NAME;
	}
	public void setSHOP_NAME(String sHOP_NAME) {
		SHOP_NAME = sHOP_NAME;
	}
	public String getARTISANNAME() {
		return ARTISANNAME;
	}
	public void setARTISANNAME(String aRTISANNAME) {
		ARTISANNAME = aRTISANNAME;
	}
	public String getSERVE_TYPE_NAME() {
		return SERVE_TYPE_NAME;
	}
	public void setSERVE_TYPE_NAME(String sERVE_TYPE_NAME) {
		SERVE_TYPE_NAME = sERVE_TYPE_NAME;
	}
	public String getUSER_NAME() {
		return USER_NAME;
	}
	public void setUSER_NAME(String uSER_NAME) {
		USER_NAME = uSER_NAME;
	}
	
	
}
