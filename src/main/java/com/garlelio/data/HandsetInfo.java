package com.garlelio.data;

/**
 * Holder for per-handset sync state. handset_id starts as "-1" until assigned. ttl is compared
 * against epoch millis and is 0 until set.
 */
public class HandsetInfo 
{
	//手機UUID
	private String handset_id="-1";
	//ttl(Sync use) Time to Live
	private long ttl;
	//輸入號碼與E-mail
	private String input_number;
	private String input_email;
	
	
	public String getHandsetID() {
		return handset_id;
	}
	
	public void setHandsetID(String handsetid) {
		this.handset_id = handsetid;
	}
	
	public long getTTL() {
		return ttl;
	}
	
	public void setTTL(long ttl) {
		this.ttl = ttl;
	}
	
	public String getInputNumber() {
		return input_number;
	}
	
	public void setInputNumber(String input_number) {
		this.input_number = input_number;
	}
	
	public String getInputEmail() {
		return input_email;
	}
	
	public void setInputEmail(String input_email) {
		this.input_email = input_email;
	}
	
	
}
