/*
 * Login dialog that collects a username and password and sends them to FeedDataService for
 * authentication. onCreateDialog builds the form with any prefilled values, and onResume then
 * replaces the positive button's click handling so a press runs doLogin without closing the
 * dialog. Enter in the password field also runs doLogin, while next or Enter in the username field
 * moves focus to the password field. doLogin shows the host activity's waiting dialog. When the
 * reply with the matching request id arrives, it hides that dialog, shows the server message,
 * stores the credentials on success and notifies the listener.
 */
package com.elrito.zdnet.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elrito.zdnet.R;
import com.elrito.zdnet.baseactivity.ZDNetBaseActivity;
import com.elrito.zdnet.model.UserDataService;
import com.elrito.zdnet.model.feedParsing.FeedDataService;
import com.elrito.zdnet.model.utils.Message;
import com.elrito.zdnet.model.utils.MessageObserver;
import com.elrito.zdnet.utils.TrackingHelper;

import java.util.Observable;
import java.util.UUID;

import org.holoeverywhere.app.AlertDialog;
import org.holoeverywhere.app.Dialog;
import org.holoeverywhere.app.DialogFragment;
import org.holoeverywhere.widget.Toast;

/** This allows to the user login to the ZDNet servers */
public class LoginDialog extends DialogFragment {

    private EditText mPassword;
    private EditText mLogin;

    private TextView mRegister;

    private AlertDialogListener listener;

    /**
     * Optional values placed into the fields when the dialog is built, so they must be set before
     * onCreateDialog runs.
     */
    private String startPassword;

    private String startUsername;

    public String getStartPassword() {
        return startPassword;
    }

    public void setStartPassword(String startPassword) {
        this.startPassword = startPassword;
    }

    public String getStartUsername() {
        return startUsername;
    }

    public void setStartUsername(String startUsername) {
        this.startUsername = startUsername;
    }

    /** onResume method created for the class. It replaces the positive button handling so the
     * dialog is not dismissed automatically when the user attempts to log in.
     * It tracks the action.*/
    @Override
    public void onResume() {
        super.onResume();
        // getButton needs a dialog that has already been created, which is why this runs in
        // onResume. Replacing the builder's listener stops a click from dismissing the dialog.
        final AlertDialog d = (AlertDialog) getDialog();
        //Workaround to make edittext validations before to dismiss the dialog.
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        // This runs on every resume, so returning to the dialog tracks the page again.
        TrackingHelper.trackSinglePage("login");

    }

    /**Builds the login dialog */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.app_name);
        builder.setIcon(R.mipmap.ic_launcher);
        View view = getLayoutInflater().inflate(R.layout.fragment_dialog_login, null, false);

        //View initialization
        builder.setView(view);

        mPassword = (EditText) view.findViewById(R.id.password_et);
        mRegister = (TextView) view.findViewById(R.id.register_tv);
        // Makes links in the register text clickable.
        mRegister.setMovementMethod(LinkMovementMethod.getInstance());
        mLogin = (EditText) view.findViewById(R.id.user_name_et);

        mLogin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME actions may arrive with a null event, which is why the event is checked
                // before it is read. A hardware Enter key-down also moves focus.
                if ((actionId == EditorInfo.IME_ACTION_NEXT) || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mLogin.clearFocus();
                    mPassword.requestFocus();
                    handled = true;
                }
                return handled;
            }
        });

        mPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                // Only key-down triggers the login, so one Enter press runs doLogin once rather
                // than again on key-up.
                if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER)) {
                    doLogin();
                    handled = true;
                }
                return handled;
            }
        });

        if(startPassword != null)
        {
            mPassword.setText(startPassword);
        }
        if(startUsername != null)
        {
            mLogin.setText(startUsername);
        }

        //Login button settings and initialization
        builder.setPositiveButton(getResources().getString(R.string.settings_login), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                doLogin();
            }
        });

        //Cancel button settings and initialization
        builder.setNegativeButton(getResources().getString(R.string.cancel),null);

        return builder.create();
    }

    /** Generates the authentication and attempt for it into the server.*/
    private void doLogin() {
        Editable psw = mPassword.getText();
        Editable un = mLogin.getText();

        // Blank or whitespace-only input gets past these checks and is stopped by the length check
        // below, which shows no message.
        if(psw != null && un != null)
        {

            String pswString = psw.toString();
            String unString =un.toString();

            if(pswString != null && unString != null)
            {

                final String p = pswString.trim();
                final String u = unString.trim();
                // A new id for each attempt means the observer reacts only to the reply to this
                // request.
                final UUID req_id = UUID.randomUUID();

                // For example, a username of "  " trims to "", so no request is sent.
                if(p.length() > 0 && u.length() > 0)
                {

                    // The host must be a ZDNetBaseActivity. Its shared waiting dialog stays up
                    // until the reply arrives.
                    final ZDNetBaseActivity activity = (ZDNetBaseActivity)getActivity();
                    activity.showDialog(getResources().getString(R.string.loading));

                    //Sends to the service a request for login authentication, this uses the user name and password for this task.
                    FeedDataService.getInstance().doLogin(req_id, u, p, new MessageObserver() {
                        @Override
                        public void updateWithMessage(Observable observable, Message message) {
                            if (message.getRequest_id().equals(req_id))
                            {
                                activity.hideDialog();
                                // The server message is shown whether login succeeded or failed,
                                // and this dialog never dismisses itself here.
                                Toast.makeText(getActivity(), message.getMessage(), Toast.LENGTH_LONG).show();
                                if (message.isSuccess())
                                {
                                    // Trimmed credentials are stored only when the login succeeds.
                                    UserDataService.getInstance().setPsw(p);
                                    UserDataService.getInstance().setUsr(u);
                                    if (listener != null)
                                    {
                                        listener.onFinishEditDialog(LoginDialog.this);
                                    }
                                }


                            }
                        }
                    });

                }

            }
            else
            {
                Toast.makeText(getActivity(), getResources().getString(R.string.missing_psw_or_un), Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            Toast.makeText(getActivity(), getResources().getString(R.string.missing_psw_or_un), Toast.LENGTH_SHORT).show();
        }
    }

    public AlertDialogListener getListener() {
        return listener;
    }

    public void setListener(AlertDialogListener listener) {
        this.listener = listener;
    }
}
