/*
 * Static handlers turn a clicked ad into a system action: dialing, adding a contact, opening a
 * store or web link, sharing text, playing a local media file, showing the big-image dialog or
 * opening the map screen. Most of them build an Intent from the AdsBean and start it on the given
 * Context. For SMS, MMS and push-mail ads, editTextDialog collects a phone number or email into
 * the static editText. On confirm, sendRequester runs httpPost on a new thread, which builds JSON
 * with requestContent, encrypts and Base64-encodes it, posts it to the ad's redirect URL and hands
 * any body to parseJson. requestContent reads editText, so the dialog must exist before a request
 * is sent.
 */
package com.garlelio.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garlelio.data.ADDataManager;
import com.garlelio.data.AdsBean;
import com.garlelio.lbs.LBSMapActivity;
import com.garlelio.utils.Constants;
import com.garlelio.utils.CryptionHelper;
import com.garlelio.utils.Utils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告条被点击后处理的动作
 * 
 */
public class BannerAction {
	/**
	 * Shared by editTextDialog, its click listeners and requestContent on the worker thread; each
	 * new dialog replaces it, so a request reads the field of whichever dialog was created last.
	 */
	private static EditText editText;

	/**
	 * ACTION_DIAL opens the dialer with the ad's data already filled in as the number; the user
	 * still has to place the call.
	 */
	public static void callIVR(Context ctx, AdsBean mAdbean) { // 一键拨号
		Intent intent = new Intent("android.intent.action.DIAL", Uri
				.parse("tel:" + mAdbean.getData()));
		ctx.startActivity(intent);
	}

	// 保存到电话本
	public static void savePim(Context ctx, AdsBean mAdbean) {
		// Opens the system new-contact screen prefilled from the ad; phone, name, email and postal
		// are the standard contact-insert extra keys.
		Intent intent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(
				Uri.parse("content://com.android.contacts"), "contacts"));
		intent.putExtra("phone", mAdbean.getPhone());
		// Under a zh-CN locale the name is first name then last name, otherwise last then first,
		// with no separator either way.
		if (Utils.getLocaleLanguageZH_CN())
			intent.putExtra("name", mAdbean.getFirstName()
					+ mAdbean.getLastName());
		else
			intent.putExtra("name", mAdbean.getLastName()
					+ mAdbean.getFirstName());
		intent.putExtra("email", mAdbean.getEmail());
		intent.putExtra("postal", mAdbean.getAddress());
		ctx.startActivity(intent);
	}

	// 软件下载, 可以直接跳转到market中的下载
	public static void appDownLoad(Context ctx, AdsBean mAdbean) {
		String url = mAdbean.getRedirect();
		try {
			// 含有 details?id= 的地址转成 market://details?id=... 直接跳转到market
			if (url.lastIndexOf("details?id=") > 0) {
				url = url.substring(mAdbean.getRedirect().lastIndexOf("id="));
				url = "market://details?" + url;
				Log.e("BannerAction", "market === " + url);
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(it);
			} else {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(it);
			}

		} catch (Exception e) {
			// If anything above throws, such as no app handling the market link, the raw redirect
			// URL is opened instead; if no app handles that either, the click opens nothing.
			try {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				ctx.startActivity(it);
			} catch (Exception e1) {
				Log.e("BannerAction", "no app for " + url, e1);
			}
		}

	}

	/**
	 * Opens LBSMapActivity in the caller's task.
	 */
	public static void startLBS(Context ctx) {
		Intent intent = new Intent();
		intent.setClass(ctx, LBSMapActivity.class);
		ctx.startActivity(intent);
	}

	// 广告分享
	public static void shareDialog(Context ctx, String shareContent) {
		// Plain-text share through a chooser, so the user picks the target app each time.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(Intent.EXTRA_TEXT, shareContent);
		ctx.startActivity(Intent.createChooser(intent, "分享"));
	}
	/**
	 * 大分享图
	 */
	public static void showBigShareImageDialog(Context context, AdsBean adbean, String panelID){
		// ShearDialog reads the image file and builds its layout only when show() triggers its
		// onCreate.
		ShearDialog sh = new ShearDialog(context, adbean, panelID);
		sh.show();
	}

	// 默认浏览器中打开
	public static void showBrowser(Context ctx, String url, boolean posInTop) {
		// FLAG_ACTIVITY_NEW_TASK lets the call start an activity from a Context that is not an
		// Activity.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(intent);
	}

	// 系统播放器播放url
	public static void setPlayerUrl(Context ctx, String url) {
		Intent intent_Music;
		Uri uri;
		// The extension comes from the last dot and is compared case-insensitively:
		// /sdcard/ad/clip.MP4 plays as video, song.mp3 as audio, and a path with no dot gets an
		// empty extension and only the toast.
		int dotIndex = url.lastIndexOf(".");

		String ext = dotIndex < 0 ? "" : url.substring(dotIndex);

		if (ext.toLowerCase().equals(".mp4")
				|| ext.toLowerCase().equals(".3gp")) {

			uri = Uri.parse("file://" + url);
			Intent intent_Video = new Intent(Intent.ACTION_VIEW);
			intent_Video.setType("video/*");
			intent_Video.setDataAndType(uri, "video/*");
			((Activity) ctx).startActivityForResult(intent_Video, 0);

		} else if (ext.toLowerCase().equals(".mp3")) {
			intent_Music = new Intent(Intent.ACTION_VIEW);
			uri = Uri.parse("file://" + url);
			intent_Music.setType("audio/*");
			intent_Music.setDataAndType(uri, "audio/*");
			((Activity) ctx).startActivityForResult(intent_Music, 0);
		} else {
			Toast.makeText(ctx, "视频链接已损坏！", Toast.LENGTH_SHORT).show();

		}

	}

	// 手机和EMail
	public static void editTextDialog(final Context ctx,
			final AdsBean mAdbean) {
		String inputNum;
		String inputEmail;
		String buttonConfirm;
		String buttonCancel;
		// Dialog text is Chinese under a zh-CN locale and English otherwise.
		if (Utils.getLocaleLanguageZH_CN()) {
			inputNum = "请输入手机号码";
			inputEmail = "请输入Email地址";
			buttonConfirm = "确定";
			buttonCancel = "取消";
		} else {
			inputNum = "Please input your phone number to receive SMS";
			inputEmail = "Please input your E-mail Address to receive E-mail";
			buttonConfirm = "Yes";
			buttonCancel = "No";
		}
		// Previously confirmed input is prefilled; an empty value or the literal text null counts
		// as none and shows the hint instead.
		final String inputNumber = ADDataManager.GetDataManager(ctx)
				.Get_InputNumber();
		final String inputMail = ADDataManager.GetDataManager(ctx)
				.Get_InputEmail();
		editText = new EditText(ctx);
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
		// SMS and MMS ads get a phone keypad limited to 16 characters, push-mail ads get an email
		// prompt, and any other type gets an untitled dialog with an empty field.
		if (mAdbean.getType() == Constants.AD_TYPE_MMS || mAdbean.getType() == Constants.AD_TYPE_SMS) {
			editText.setInputType(InputType.TYPE_CLASS_PHONE);
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					16) });
			if (inputNumber == null || inputNumber.equals("") || inputNumber.equals("null"))
				editText.setHint(inputNum);
			else
				editText.setText(inputNumber);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setHint("");
				}

			});
			alertDialog.setTitle(inputNum);

		} else if (mAdbean.getType() == Constants.AD_TYPE_PUSH_MAIL) {
			if (inputMail == null || inputMail.equals("") || inputMail.equals("null"))
				editText.setHint(inputEmail);
			else
				editText.setText(inputMail);
			editText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editText.setHint("");
				}

			});
			alertDialog.setTitle(inputEmail);

		}

		alertDialog.setView(editText);
		alertDialog.setPositiveButton(buttonConfirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The request thread starts before the input is saved, but it reads the
						// same editText, so it sends what the user typed; every type other than
						// SMS and MMS stores the text as the email.
						BannerAction.sendRequester(ctx, mAdbean);
						if (mAdbean.getType() == Constants.AD_TYPE_MMS || mAdbean.getType() == Constants.AD_TYPE_SMS)
							ADDataManager.GetDataManager(ctx).Set_InputNumber(
									"" + editText.getText());
						else
							ADDataManager.GetDataManager(ctx).Set_InputEmail(
									"" + editText.getText());
					}
				}).setNegativeButton(buttonCancel, null).create();

		alertDialog.show();
	}

	public static String requestContent(Context ctx, AdsBean mAdbean) {
		// Stays null if a JSONException is thrown; httpPost then throws on getBytes, catches it
		// and returns an empty result.
		String value = null;
		JSONObject param = new JSONObject();
		try {
			param.put("handset_id", ADDataManager.GetDataManager(ctx)
					.GetHandsetID());
			param.put("date", Utils.getSysNowTime());
			param.put("ad_id", mAdbean.getAd_id());
			param.put("ad_type", mAdbean.getType());
			// The same typed text fills both mobile_no and email, whatever the ad type.
			param.put("mobile_no", editText.getText());
			param.put("email", editText.getText());
			value = param.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static void parseJson(String jsonContent) {

		try {
			JSONObject obj = new JSONObject(jsonContent);
			// getString throws JSONException when state or message is missing, which is caught and
			// printed; state values 1, 0 and others lead to no further action here.
			String state = obj.getString("state");
			obj.getString("message");
			if (state.equals("1")) {

			} else if (state.equals("0")) {

			} else {

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void httpPost(Context ctx, AdsBean mAdbean) {
		// Runs on sendRequester's worker thread; a null or empty reply is only logged.
		String parameters = requestContent(ctx, mAdbean);
		String result = httpPost(mAdbean.getRedirect(), parameters);
		if (result == null || result.length() == 0) {
			Log.d("BannerAction", "ConnectTask Requester Error");
		} else {
			parseJson(result);
		}
	}

	/**
	 * Returns the response body only for HTTP 200; any other status, or any exception along the
	 * way, leaves the initial empty string.
	 */
	public static String httpPost(String url, String parameters) {
		String result = "";
		try {
			// 创建post请求
			HttpPost httpPost = new HttpPost(url);
			// HTTP客户端
			DefaultHttpClient httpClient = new DefaultHttpClient();
			// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			// 读取超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 30000);
			// 加密
			CryptionHelper crypt = new CryptionHelper();
			// The JSON text is encrypted with CryptionHelper and then Base64-encoded so the body
			// is plain ASCII text; getBytes uses the platform default charset.
			byte[] encPostdata = crypt.encrypt(parameters.getBytes());
			String strPostData = new String(
					Base64.encode(encPostdata, Base64.DEFAULT), "UTF-8");
			StringEntity stringEntity = new StringEntity(strPostData, "UTF-8");
			// 设置请求体
			httpPost.setEntity(stringEntity);
			// 执行post操作。返回HTTP响应信息
			HttpResponse rsp = httpClient.execute(httpPost);
			if (rsp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 读取响应内容
				HttpEntity httpEntity = rsp.getEntity();
				result = EntityUtils.toString(httpEntity);
			}

			httpClient.getConnectionManager().shutdown();
		} catch (Exception e) {

		}
		return result;
	}

	public static void sendRequester(final Context ctx, final AdsBean adbean) {
		// The post runs on a new thread because Android does not allow network calls on the main
		// thread; the reply is not passed back to the caller.
		new Thread(new Runnable() {
			@Override
			public void run() {
				httpPost(ctx, adbean);				
			}
		}).start();
	}

}
