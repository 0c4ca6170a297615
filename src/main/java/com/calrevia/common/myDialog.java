/*
 * Shows either the login form or the register form in one dialog and wires that layout's buttons
 * to the myDialogItf passed in. Each showDialog call replaces the content view, so switching
 * screens is a new call with the other layout id. Listeners read the text fields only at click
 * time and pass them on unchecked. Buttons that only switch screens send empty strings, tagged
 * with the screen they came from.
 */
package com.calrevia.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.beltavex.hot1.R;

/** The Huanle login and register dialog; its buttons report to myDialogItf. */
public class myDialog extends Dialog {
	
	private myDialogItf itf = null;
	
	public myDialog(Activity act, myDialogItf itf)
	{
		super(act);
		this.itf = itf;
	}
	
	public void showDialog(int layoutId, int width, int height)
	{
		setContentView(layoutId);
		getWindow().setLayout(width, height);
		// Any other layout id is shown with no listeners attached.
		if (layoutId == R.layout.logindlg)
		{
			final EditText username = (EditText) findViewById(R.id.Login_username);
			final EditText password = (EditText) findViewById(R.id.Login_password);
			findViewById(R.id.Login_loginBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itf.onLogin(myDialogItf.UI_NAME.LOGIN, username.getText().toString(), password.getText().toString());
				}
			});
			findViewById(R.id.Login_RegisterBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends empty values tagged LOGIN. The tests show the receiver then switches
					// this dialog to the register form.
					itf.onRegister(myDialogItf.UI_NAME.LOGIN, "", "", "");
				}
			});
			findViewById(R.id.fastLoginBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itf.onFastLogin();
				}
			});
		}
		else if (layoutId == R.layout.registerdlg)
		{
			final EditText username = (EditText) findViewById(R.id.Register_username);
			final EditText password = (EditText) findViewById(R.id.Register_password);
			final EditText email = (EditText) findViewById(R.id.Register_email);
			findViewById(R.id.Register_registerBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itf.onRegister(myDialogItf.UI_NAME.REGISTER, username.getText().toString(),
							password.getText().toString(), email.getText().toString());
				}
			});
			findViewById(R.id.Register_loginBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The reverse switch: empty values tagged REGISTER bring back the login form.
					itf.onLogin(myDialogItf.UI_NAME.REGISTER, "", "");
				}
			});
		}
		show();
	}
	
	public void showMessage(String message)
	{
		// The tests read error messages back as the latest toast.
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}
}
