/*
 * Forwards a click on the register screen's save button to Register.save.
 */
package com.sina.free.sm.pro.android.activity;

import android.view.View;

class RegisterSaveListener  implements View.OnClickListener{
	final Register register;
      RegisterSaveListener(Register register) {
			this.register=register;
		}
		@Override
		public void onClick(View view) {
			register.save();
		}

	}
