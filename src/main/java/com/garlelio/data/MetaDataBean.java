package com.garlelio.data;

import com.garlelio.utils.Constants;
import com.garlelio.utils.Utils;

/**
 * One meta_data row: a file of an ad. file_contents is the local path of the downloaded file;
 * the online types (text, online audio, online video) have none and are used through url/content.
 */
public class MetaDataBean
{
	private String ex;
	private int type;
	private String file_contents;
	private int size;
	private String ad_id;
	private String content;
	private String url;

	public String getEx() { return ex; }
	public void setEx(String ex) { this.ex = ex; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
	public String getFile_contents() { return file_contents; }
	public void setFile_contents(String file_contents) { this.file_contents = file_contents; }
	public int getSize() { return size; }
	public void setSize(int size) { this.size = size; }
	public String getAd_id() { return ad_id; }
	public void setAd_id(String ad_id) { this.ad_id = ad_id; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	/**
	 * True when the item can be used: its file exists, or for an online type it has a url or
	 * content.
	 */
	public boolean isExist()
	{
		if (IsOnline(type))
			return (url != null && url.length() > 0) || (content != null && content.length() > 0);
		return file_contents != null && file_contents.length() > 0 && Utils.isHasFile(file_contents);
	}

	/**
	 * Text, online audio and online video are not downloaded.
	 */
	public static boolean IsOnline(int type)
	{
		return type == Constants.METADATA_TYPE_TEXT || type == Constants.METADATA_TYPE_AUDIO_ONLINE || type == Constants.METADATA_TYPE_VIDEO_ONLINE;
	}
}
