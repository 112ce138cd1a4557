package com.garlelio.data;

import com.garlelio.utils.Constants;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One ad: the ad_prop columns that AdsDB reads, its metadata files and its map points. A new bean
 * with no id stands for "no ad" (the placeholder view).
 */
public class AdsBean
{
	private String ad_id;
	private int showtime;
	private int cycle;
	private int type;
	private String redirect;
	private String data;
	private String first_name;
	private String last_name;
	private String phone;
	private String email;
	private String address;
	private String share_content;
	private String share_url;
	// null means the ad has no end time.
	private Date endtime;
	private List<MetaDataBean> metaDataBean = new ArrayList<MetaDataBean>();
	private List<LbsBean> lbsBean = new ArrayList<LbsBean>();

	public String getAd_id() { return ad_id; }
	public void setAd_id(String ad_id) { this.ad_id = ad_id; }
	public int getShowTime() { return showtime; }
	public void setShowTime(int showtime) { this.showtime = showtime; }
	public void setCycle(int cycle) { this.cycle = cycle; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getRedirect() { return redirect; }
	public void setRedirect(String redirect) { this.redirect = redirect; }
	public String getData() { return data; }
	public void setData(String data) { this.data = data; }
	public String getFirstName() { return first_name; }
	public void setFirstName(String first_name) { this.first_name = first_name; }
	public String getLastName() { return last_name; }
	public void setLastName(String last_name) { this.last_name = last_name; }
	public String getPhone() { return phone; }
	public void setPhone(String phone) { this.phone = phone; }
	public String getEmail() { return email; }
	public void setEmail(String email) { this.email = email; }
	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getShare_content() { return share_content; }
	public void setShare_content(String share_content) { this.share_content = share_content; }
	public String getShare_url() { return share_url; }
	public void setShare_url(String share_url) { this.share_url = share_url; }
	public Date getEndTime() { return endtime; }
	public void setEndTime(Date endtime) { this.endtime = endtime; }
	public void setMetaDataBean(List<MetaDataBean> metaDataBean) { this.metaDataBean = metaDataBean; }
	public List<LbsBean> getLbsBean() { return lbsBean; }
	public void setLbsBean(List<LbsBean> lbsBean) { this.lbsBean = lbsBean; }

	/**
	 * Local path of the banner image (metadata type 1), "" when there is none.
	 */
	public String getBarImg()
	{
		String path = GetFileByType(Constants.METADATA_TYPE_IMAGE_PANEL);
		return path == null ? "" : path;
	}

	/**
	 * Local path of the big image (metadata type 2) shown by ShearDialog, null when there is none.
	 */
	public String getBigImg()
	{
		return GetFileByType(Constants.METADATA_TYPE_IMAGE_SHOW);
	}

	/**
	 * Local path of the downloaded media file: audio (type 5) for an audio ad, video (type 7)
	 * otherwise; "" when there is none.
	 */
	public String getMediaFilePath()
	{
		String path = GetFileByType(type == Constants.AD_TYPE_AUDIO ? Constants.METADATA_TYPE_AUDIO_DOWNLOAD : Constants.METADATA_TYPE_VIDEO_DOWNLOAD);
		return path == null ? "" : path;
	}

	private String GetFileByType(int metaType)
	{
		for (MetaDataBean meta : metaDataBean)
		{
			if (meta.getType() == metaType)
				return meta.getFile_contents();
		}
		return null;
	}
}
