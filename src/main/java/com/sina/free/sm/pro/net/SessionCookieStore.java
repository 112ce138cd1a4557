/*
 * Implements a cookie store whose add, clear and expiry calls do nothing, so getCookies hands back
 * the same list, which stays empty unless a caller fills it.
 */
package com.sina.free.sm.pro.net;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

class SessionCookieStore implements CookieStore {

	List cookies = new ArrayList();

	@Override
	public void addCookie(Cookie cookie) {
	}

	@Override
	public List getCookies() {
		return cookies;
	}

	@Override
	public boolean clearExpired(Date date) {
		return false;
	}

	@Override
	public void clear() {
	}
}
