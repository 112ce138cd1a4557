/*
 * Forwards a click on the register screen's cancel button to Register.cancel.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

	class RegisterCancelListener  implements View.OnClickListener {
		final Register register;

	    RegisterCancelListener(Register register) {
				this.register=register;
			}

			@Override
			public void onClick(View view) {
			    register.cancel();
			}

	
	}
