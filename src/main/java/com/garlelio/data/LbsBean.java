package com.garlelio.data;

/**
 * One lbs_data row: a map point of an ad. Longitude and latitude are decimal degrees as text.
 */
public class LbsBean
{
	private String ad_id;
	private String longitude;
	private String latitude;
	private String address;
	private String name;
	private String tel;

	public String getAd_id() { return ad_id; }
	public void setAd_id(String ad_id) { this.ad_id = ad_id; }
	public String getLongitude() { return longitude; }
	public void setLongitude(String longitude) { this.longitude = longitude; }
	public String getLatitude() { return latitude; }
	public void setLatitude(String latitude) { this.latitude = latitude; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
}
