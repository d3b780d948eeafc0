/*
 * Lets the user type a new file name in a dialog prefilled with the given name under the given
 * header text. OK with any non-empty text stores that text through AppPreference under
 * AppConstant.RENAME_FILE and closes the dialog, while empty text shows a toast and leaves it
 * open. Cancel closes it without storing anything.
 */
package com.example.q4ulabs.screenrecordertest.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.q4ulabs.screenrecordertest.common.AppConstant;
import com.example.q4ulabs.screenrecordertest.utils.AppPreference;
import com.qsoft.screcorder.R;

public class CustomDialogRenameFile extends Dialog {

    public Context c;

    private String nameHeader;
    private String name;
    private TextView textViewHeader;
    private TextView textView_cancel, textView_ok;
    private EditText editText_name;
    private AppPreference appPreference;
    private SharedPreferences sharedPreferences;


    public CustomDialogRenameFile(Context context, String name,String nameHeader) {
        super(context);
        c = context;
        this.name = name;
        this.nameHeader = nameHeader;

        if (appPreference == null)
            appPreference = AppPreference.getInstance(context);
        if (sharedPreferences == null)
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_custom_rename);

        textViewHeader = (TextView) findViewById(R.id.header);
        textViewHeader.setText(nameHeader);
        editText_name = (EditText) findViewById(R.id.frg_number);
        editText_name.setText(""+name);

        textView_cancel = (TextView) findViewById(R.id.cancel);
        textView_ok = (TextView) findViewById(R.id.ok);

        // The soft keyboard is forced open with focus on the name field, which is why both buttons
        // hide it themselves before dismissing; otherwise it can stay on screen after the dialog
        // closes.
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText_name.requestFocus();
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        textView_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(textView_cancel.getWindowToken(), 0);

                dismiss();
            }
        });

        textView_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only emptiness is checked and the text is stored untrimmed, so a name made of
                // two spaces (length 2) is accepted exactly as typed.
                if (editText_name.getText().length() > 0) {

                    InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(textView_ok.getWindowToken(), 0);

                    // The new name is handed back only through this stored value, with no callback
                    // or return value, so callers have to read RENAME_FILE to learn it.
                    appPreference.setString(AppConstant.RENAME_FILE, editText_name.getText().toString());

                    dismiss();
                } else {
                    // The dialog is not dismissed on this path, so the user can correct the entry
                    // and press OK again.
                    Toast.makeText(c, "Please enter name of file", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
