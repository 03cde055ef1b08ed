package com.telravo.repairedoutside.activity;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text watcher tied to one activity. Its three callbacks run around each edit of whichever field
 * it watches.
 */
class PasswordChangeActivity$12 implements TextWatcher {

	final PasswordChangeActivity activity;

	PasswordChangeActivity$12(PasswordChangeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void afterTextChanged(Editable s) {
		this.activity.updateSubmitButton();
	}

	@Override
	public void beforeTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}

	@Override
	public void onTextChanged(CharSequence charsequence, int i, int j,
			int k) {
	}
}
