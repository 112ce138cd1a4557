package com.sina.free.sm.pro.android.activity;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The link part of Login's agreement text: a tap shows the user agreement. Login styles the span.
 */
class AgreementURLSpan extends ClickableSpan {
	final Login login;
	AgreementURLSpan(Login login) {
		this.login = login;
	}

	@Override
	public void onClick(View widget) {
		login.showUserAgreement();
	}
}
