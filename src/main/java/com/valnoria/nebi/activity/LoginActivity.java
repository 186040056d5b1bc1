/*
 * Runs the login screen. On start it reads the remembered account from the local username table,
 * deletes any extra rows, and fills in the user code, password and customer or salesman choice.
 * Pressing the login button or the keyboard Done action calls login, which checks the connection
 * and empty fields, shows a spinner and starts a background thread. That thread fills the static
 * Session.Current, checks the licence, fetches a session string, rewrites the stored account,
 * opens the browser with the session and ends the process. A failed login or licence check shows a
 * toast and leaves the screen open.
 */
package com.valnoria.nebi.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoria.nebi.R;
import com.valnoria.nebi.helper.BaseActionBarActivity;
import com.valnoria.nebi.helper.HelperFunctions;
import com.valnoria.nebi.model.Customer;
import com.valnoria.nebi.model.DatabaseHandler;
import com.valnoria.nebi.model.Licence;
import com.valnoria.nebi.model.Salesman;
import com.valnoria.nebi.model.Session;
import com.valnoria.nebi.model.Session.LoginType;
import com.valnoria.nebi.model.UserName;

import java.util.List;

public class LoginActivity extends BaseActionBarActivity {
	
	/**
	 * Spinner shown while the background login runs. A new one is created on each login attempt,
	 * and the thread dismisses it once the remote login call returns.
	 */
	ProgressDialog progressDialog;
	/**
	 * The activity itself, kept so dialogs, toasts and the database helper inside anonymous
	 * classes get the activity rather than the inner object that this would name there.
	 */
	Context context=this;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
         
        
        DatabaseHandler db=new DatabaseHandler(this);
        
        
       // The row count picks the path. With 0 rows the fields stay empty and customer is selected.
       // With 1 row that row is read. With more, the first row is kept and the rest are deleted,
       // leaving a single stored account.
       int count =  db.getUserNameCount();
       String username = "";
       String password = "";
       String customercode = "";
       // The stored type "1" means salesman and any other value means customer, so the default "0"
       // selects the customer radio button.
       String logintype = "0";
       
       if(count == 0)
       {}
       else if(count == 1)
       {
    	   // Each call rereads the whole table, but nothing changes between these calls, so all
    	   // four values come from the same row.
    	   username = db.getAllUserNames().get(0).UserName;
    	   password = db.getAllUserNames().get(0).Password;
    	   customercode = db.getAllUserNames().get(0).CustomerCode;
    	   logintype = db.getAllUserNames().get(0).LoginType;
       }
       else
       {
    	   List<UserName> allUserNames =  db.getAllUserNames();
    	   
    	   username = allUserNames.get(0).UserName;
    	   password = allUserNames.get(0).Password;
    	   customercode = allUserNames.get(0).CustomerCode;
    	   logintype = allUserNames.get(0).LoginType;
    	   
    	   // Keep only the first stored user name
    	   for(int i = 1 ; i < allUserNames.size() ; i++)
    	   {
    		   db.deleteUserName(allUserNames.get(i)); 
    	   }    	   
       }
        
        ((EditText)findViewById(R.id.txt_LoginUserCode)).setText(username);
        ((EditText)findViewById(R.id.txt_LoginPassword)).setText(password);
        
        if(0 == logintype.compareTo("1"))
        {
        	((RadioButton)findViewById(R.id.rb_LoginSalesman)).setChecked(true);
        }
        else
        {
        	((RadioButton)findViewById(R.id.rb_LoginCustomer)).setChecked(true);
        }
        
        
        // When a user code is remembered, the cursor starts in the password field.
        if(username.compareTo("") != 0) 
        	findViewById(R.id.txt_LoginPassword).requestFocus();
                
        EditText passwordText = findViewById(R.id.txt_LoginPassword);
        passwordText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a login. Returning false leaves the keyboard's own
                // handling of the action in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                	login();
                }
                return false;  
            }
        });
		
		Button button_login=findViewById(R.id.btn_Login);
		button_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				login();																
			}
		});
		
		
    }
	
	@Override
	public void onBackPressed() {
		// Back does not just close this screen. It asks for confirmation, and OK ends the whole
		// process.
		askExit();
	}
	
	void askExit()
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        
        alertDialog.setTitle(R.string.attention)
                .setMessage(R.string.exit_question)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                            	
                            	android.os.Process.killProcess(android.os.Process.myPid());
                               
                            }
                        })
                .setNegativeButton(android.R.string.no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                // Cancel only closes the dialog and leaves the login screen as it
                                // was.
                                dialog.cancel();
                            }
                        });
        alertDialog.show();
	}

	void login()
	{
		HideSoftKeyboard();
		
		if(CheckInternetConnection())
		{
			
			EditText usercodeEdit=findViewById(R.id.txt_LoginUserCode);
			String usercode= usercodeEdit.getText().toString();
			
			EditText passwordEdit=findViewById(R.id.txt_LoginPassword);
			String password= passwordEdit.getText().toString();
			
		
			// Both fields must be non-empty according to HelperFunctions.isStringEmpty. Otherwise
			// the blank-field toast is shown and no thread is started.
			if(!HelperFunctions.isStringEmpty(usercode) && !HelperFunctions.isStringEmpty(password))
			{
				progressDialog=new ProgressDialog(context);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage(getString(R.string.logging_in));
				progressDialog.setCancelable(false);				
				progressDialog.show();
				
				// The remote calls run on this thread, and anything that shows a toast is posted
				// back through runOnUiThread.
				Thread thread = new Thread()
				{
					@Override
					public void run()
					{												
						RadioButton rb_LoginCustomer=findViewById(R.id.rb_LoginCustomer);
						RadioButton rb_LoginSalesman=findViewById(R.id.rb_LoginSalesman);
						 
						// The login type is written into the static session first, because
						// Licence.Check and the code below read it from there. If neither radio
						// button is checked, the previous static value stays.
						if(rb_LoginCustomer.isChecked()) // customer is checked
						{
					         Session.Current.LoginType = LoginType.Customer;
						}
						else if(rb_LoginSalesman.isChecked())
						{				
							Session.Current.LoginType = LoginType.Salesman;
						}
												
												
						// The fields are read again inside the thread, so the values used are the
						// ones present when the thread runs.
						EditText usercodeEdit=findViewById(R.id.txt_LoginUserCode);
						String usercode= usercodeEdit.getText().toString();
						
						EditText passwordEdit=findViewById(R.id.txt_LoginPassword);
						String password= passwordEdit.getText().toString();
						
						// A customer login passes the typed user code as both the customer code
						// and the user code.
						if(Session.Current.LoginType == LoginType.Customer)					
							Session.Current.Customer = Customer.Login(usercode, usercode, password);
						
						if(Session.Current.LoginType == LoginType.Salesman)					
							Session.Current.Salesman = Salesman.Login(usercode, password);
						
						
						
						// The spinner closes as soon as the login reply is in, before the licence
						// and session calls.
						progressDialog.dismiss();
					
				
						// A null user means the remote login failed or its reply did not parse.
						// The user sees the login error toast and can try again.
						if(Session.Current.LoginType == LoginType.Salesman && Session.Current.Salesman == null)
						{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context, R.string.login_error, Toast.LENGTH_LONG).show();
				                }
							});					
						}
						else if(Session.Current.LoginType == LoginType.Customer && Session.Current.Customer == null)
						{
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context, R.string.login_error, Toast.LENGTH_LONG).show();
				                }
							});
							
						}
						else					
						{
							
							// CheckLicence shows the server's refusal message itself, so a false
							// result needs nothing more here.
							boolean licencesStatus = CheckLicence();
							
							if(licencesStatus )
							{							
								String session = "";
								
								// A customer is identified by the id of its nested Users record
								// and a salesman by its own id. The type is 0 or 1 from LoginType,
								// and both calls pass 1 as the last argument.
								if(Session.Current.LoginType == LoginType.Customer)
									session = Salesman.GetSession(Session.Current.Customer.Users.Id,LoginType.Customer.getNumericType(),1);
								
								if(Session.Current.LoginType == LoginType.Salesman)
									session = Salesman.GetSession(Session.Current.Salesman.Id,LoginType.Salesman.getNumericType(),1);
								
								
								// The customer code is saved empty for both login types.
								String customercode = "";
								
								
								 // The stored type mirrors the LoginType numbers: "1" for salesman
								 // and "0" for customer, the same strings onCreate reads back.
								 String logintype = "1";
								 if(Session.Current.LoginType == LoginType.Customer)									                       
									 logintype = "0";
								 
								
								//Insert User into database
								DatabaseHandler db=new DatabaseHandler(context);
								
								// The same one-row rule as onCreate applies. An empty table gets
								// an insert, a single row is overwritten by its id, and extra rows
								// are deleted before the first row is overwritten.
								int count =  db.getUserNameCount();
								if(count == 0)
									db.addUserNames(new UserName(usercode,password,customercode,logintype));
								else if(count == 1)
								{
									UserName u = db.getAllUserNames().get(0);									
									u.UserName = usercode;
									u.Password = password;
									u.CustomerCode = customercode;
									u.LoginType = logintype;
									
									db.updateUserName(u);
								}
								else
								{
									List<UserName> allUserNames = db.getAllUserNames();									
									UserName firstUser = allUserNames.get(0);
									
									for(int i = 1; i < allUserNames.size(); i++)
										db.deleteUserName(allUserNames.get(i));
									
									firstUser.UserName = usercode;
									firstUser.Password = password;
									firstUser.CustomerCode = customercode;
									firstUser.LoginType = logintype;
									
									db.updateUserName(firstUser);
								}
								
								
								//Open default browser
								String url = "https://portal.shop.example/slogin.aspx?Session=" + session;
								
								// The session string is appended as the Session query value of the
								// fixed portal address and opened by whichever app handles
								// ACTION_VIEW.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(url));
								startActivity(i);
								
								// Right after the browser is started the process is killed, so the
								// static session and this screen do not survive.
								android.os.Process.killProcess(android.os.Process.myPid());						
								
							}
						}								        	
					}
				};
				
				thread.start();
										
			}
			else
			{
				Toast.makeText(context, R.string.login_blank_area, Toast.LENGTH_LONG).show();
			}
				
		}
		else
		{
			Toast.makeText(context, R.string.no_connection, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Runs on the login thread and needs Session.Current filled with the logged-in user. It sends
	 * the device's ANDROID_ID to Licence.Check and, on refusal, posts the returned message as a
	 * toast on the UI thread before returning false.
	 */
	boolean CheckLicence()
	{
				
		// Get device identifier
		String identifier = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		
		
		final Licence lic = Licence.Check(identifier);
		
		
		
		if(!lic.Status)
		{
			runOnUiThread(new Runnable() {
				public void run() {					
					Toast.makeText(context, lic.Message, Toast.LENGTH_LONG).show();					
                }
			});	
		}	
		
		return lic.Status;
		
		
	}
			

    
}
