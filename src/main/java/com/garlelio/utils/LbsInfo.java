/*
 * Process-wide static holder for integer view ids of a map screen and a shared list of LbsBean
 * entries. Each getter and setter only reads or writes one static field, so the last value set is
 * seen everywhere.
 */
package com.garlelio.utils;

import com.garlelio.data.LbsBean;

import java.util.ArrayList;
import java.util.List;

public class LbsInfo
{
	/**
	 * Every id is 0 until its setter is called.
	 */
	public static int mapview_id,itemizedoverlay,tip_pointer_button_top,back_Button,tel_Button,tel_TextView,contact_TextView;
	/**
	 * One mutable list shared by all callers; nothing here synchronizes access to it.
	 */
	public static List<LbsBean> lbsBean = new ArrayList<LbsBean>();
	
	public static int getItemizedoverlay() {
		return itemizedoverlay;
	}

	public static void setItemizedoverlay(int lbsItemizedoverlay) {
		LbsInfo.itemizedoverlay = lbsItemizedoverlay;
	}

	public static int getMapview_id() {
		return mapview_id;
	}

	public static void setMapview_id(int mapview_id) {
		LbsInfo.mapview_id = mapview_id;
	}

	public static int getTip_pointer_button_top() {
		return tip_pointer_button_top;
	}

	public static void setTip_pointer_button_top(int tip_pointer_button_top) {
		LbsInfo.tip_pointer_button_top = tip_pointer_button_top;
	}

	public static int getBack_Button() {
		return back_Button;
	}

	public static void setBack_Button(int back_Button) {
		LbsInfo.back_Button = back_Button;
	}

	public static int getTel_Button() {
		return tel_Button;
	}

	/**
	 * The parameter names differ from the field, but the setter still writes tel_Button.
	 */
	public static void setTel_Button(int detail_tel) {
		LbsInfo.tel_Button = detail_tel;
	}

	public static int getTel_TextView() {
		return tel_TextView;
	}

	public static void setTel_TextView(int detail_tel_textview) {
		LbsInfo.tel_TextView = detail_tel_textview;
	}

	public static int getContact_TextView() {
		return contact_TextView;
	}

	public static void setContact_TextView(int detail_contact) {
		LbsInfo.contact_TextView = detail_contact;
	}
}
