/*
 * Static helpers for mail display and filtering. They map an address domain to a logo drawable,
 * step to the next or previous message in the shared mailList, and keep in-memory sets of blocked
 * senders and observed MailInfo objects. They also check whether a message involves the default
 * account and validate a comma- or semicolon-separated address list.
 */
package com.sina.free.sm.pro.support;

import com.sina.free.sm.pro.R;
import com.sina.free.sm.pro.data.store.AccountManager;
import com.sina.free.sm.pro.model.MailInfo;
import com.sina.free.sm.pro.model.MailItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FilterUtil {
	
	/**
	 * Raw list of MailItem read by getNext and getPrevious; when it is null, both return null.
	 */
	public static List mailList;
	
    /**
     * Keys are exact domains such as "qq.com"; a subdomain like "vip.qq.com" has no entry of its
     * own and gets the default logo.
     */
    public static final Map<String, Integer> logoResIds = new HashMap<String, Integer>();

    private static final Set<String> blockedSenders = new HashSet<String>();

    private static HashSet<MailInfo> observers = new HashSet<MailInfo>();

    static {
		logoResIds.put("139.com", R.drawable.email_logo_139);
		logoResIds.put("163.com", R.drawable.email_logo_163);
		logoResIds.put("189.cn", R.drawable.email_logo_189);
		logoResIds.put("21cn.com", R.drawable.email_logo_21cn);
		logoResIds.put("aim.com", R.drawable.email_logo_aim);
		logoResIds.put("aol.com", R.drawable.email_logo_aol);
		logoResIds.put("aol.com.china", R.drawable.email_logo_aol);
		logoResIds.put("babeeta.com", R.drawable.email_logo_bbt);
		logoResIds.put("shangmail.com", R.drawable.email_logo_bbt);
		logoResIds.put("bjtu.edu.cn", R.drawable.email_logo_bjtu);
		logoResIds.put("bupt.cn", R.drawable.email_logo_bupt);
		logoResIds.put("eyou.com", R.drawable.email_logo_ey);
		logoResIds.put("foxmail.com", R.drawable.email_logo_foxmail);
		logoResIds.put("fudan.edu.cn", R.drawable.email_logo_fudan);
		logoResIds.put("gmail.com", R.drawable.email_logo_gmail);
		logoResIds.put("googlemail.com", R.drawable.email_logo_gmail);
		logoResIds.put("hexun.com", R.drawable.email_logo_hexun);
		logoResIds.put("hotmail.com", R.drawable.email_logo_hotmail);
		logoResIds.put("live.com", R.drawable.email_logo_hotmail);
		logoResIds.put("live.cn", R.drawable.email_logo_hotmail);
		logoResIds.put("mail.bnu.edu.cn", R.drawable.email_logo_bnu);
		logoResIds.put("mail.nankai.edu.cn", R.drawable.email_logo_nankai);
		logoResIds.put("msn.cn", R.drawable.email_logo_hotmail);
		logoResIds.put("msn.com", R.drawable.email_logo_hotmail);
		logoResIds.put("pku.edu.cn", R.drawable.email_logo_pku);
		logoResIds.put("qq.com", R.drawable.email_logo_qq);
		logoResIds.put("sina.com", R.drawable.email_logo_sina);
		logoResIds.put("sina.com.cn", R.drawable.email_logo_sina);
		logoResIds.put("sogou.com", R.drawable.email_logo_sogou);
		logoResIds.put("sohu.com", R.drawable.email_logo_sohu);
		logoResIds.put("tom.com", R.drawable.email_logo_tom);
		logoResIds.put("tianya.com", R.drawable.email_logo_tianya);
		logoResIds.put("tongji.edu.cn", R.drawable.email_logo_tongji);
		logoResIds.put("yahoo.cn", R.drawable.email_logo_yahoo);
		logoResIds.put("yahoo.com", R.drawable.email_logo_yahoo);
		logoResIds.put("yahoo.com.cn", R.drawable.email_logo_yahoo);
		logoResIds.put("yahoo.com.hk", R.drawable.email_logo_yahoo);
		logoResIds.put("yahoo.com.sg", R.drawable.email_logo_yahoo);
		logoResIds.put("yahoo.com.de", R.drawable.email_logo_yahoo);
		logoResIds.put("yeah.net", R.drawable.email_logo_yeah);
		logoResIds.put("zoho.com", R.drawable.email_logo_zoho);
	}
    
    /**
     * The logo of the mail domain in logoResIds; R.drawable.new_sina_logo_account for null or an
     * unknown domain.
     */
    public static int getLogoResource (String from)
    {
        Integer resource;
        if (from == null)
            return  R.drawable.new_sina_logo_account;
        resource = logoResIds.get(from);
        if(resource == null)
        {
            resource = R.drawable.new_sina_logo_account;
        }
        return resource;
    }
    
    /**
     * Works on a copy, so the shared list isn't reordered and later changes to it don't affect
     * this lookup.
     */
    public static MailItem getNext(MailItem item) {
		ArrayList<MailItem> clone = new ArrayList<MailItem>();
		if (mailList == null) return null;
		clone.addAll(mailList);
		List<MailItem> mails = clone;
		return findNext(mails, item);
	}

	/**
	 * Returns the element after item, or null when item is last or the list is empty. If item is
	 * absent, indexOf gives -1, so a non-empty list returns its first element: with three mails,
	 * -1 < 2 holds and get(0) is returned.
	 */
	private static MailItem findNext(List<MailItem> mails, MailItem item) {
		if (mails != null) {
			int index = mails.indexOf(item);
			if (index < (mails.size() - 1)) {
				return mails.get(index + 1);
			}
		}
		return null;
	}
    
    public static void addObserver (MailInfo mailInfo)
    {
        observers.add(mailInfo);
    }
    
	/**
	 * Reverses the copy and reuses findNext, so the element after item in reverse order is the one
	 * before it originally. A first item or an empty list gives null, and an absent item gives the
	 * original last element.
	 */
	public static MailItem getPrevious(MailItem item) {
		ArrayList<MailItem> clone = new ArrayList<MailItem>();
		if (mailList == null) return null;
		clone.addAll(mailList);
		List<MailItem> mails = clone;
		if (mails != null) {
			Collections.reverse(mails);
			return findNext(mails, item);
		}
		return null;
	}
    
    public static void removeObserver (MailInfo mailInfo)
    {
        observers.remove(mailInfo);
    }
    
    public static void blockSender(String sender)
    {
        blockedSenders.add(sender);
    }
    
    public static boolean isObserved(MailInfo message)
    {
        return observers.contains(message);
    }
    
    public static boolean matchesAccount(MailItem message)
    {
        String account;
        account = AccountManager.getDefaultAddress();
        return 
        message.toAddr != null && message.toAddr.contains(account) || 
        message.cc != null && message.cc.contains(account) || 
        message.bcc != null && message.bcc.contains(account) || 
        message.fromAddr != null && message.fromAddr.contains(account);
    }
    
    public static boolean isBlocked(String sender)
    {
        return blockedSenders.contains(sender);
    }
    
    public static boolean isValidAddressList(String value)
    {
        // Null, empty or whitespace-only input is rejected.
        if(value == null || value.trim().length() == 0) return false;
        value = value.trim();
        String VALID_ADDRESS_LIST_PATTERN =
        "([\\w-\\.\\\\+]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([\\w-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        String pattern = 
        "((\".*\")|('.*'))(\\s)*<(\\s)*(\\w+((-|_|\\.)\\w+)*)@(\\w+\\.([a-zA-Z]+)(\\.\\w+)?)(\\s)*>";
        Pattern quoted = Pattern.compile("\".*?\"");
        Matcher matcher = quoted.matcher(value);
        value = matcher.replaceAll("");
        String array[] = value.split("(,|;)");
        Pattern p = Pattern.compile("<(.*)?>");
        for(String address : array){
            address = address.trim();
            matcher = p.matcher(address);
            if(matcher.find()){
                address = matcher.group(1);
            }            
            if (!address.trim().matches(VALID_ADDRESS_LIST_PATTERN) && !address.trim().matches(pattern)) return false;
        }
        return true;
     }
}
