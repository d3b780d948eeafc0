/*
 * Provides shared UI helpers for the app's activities: hiding the soft keyboard, a single
 * non-cancelable progress dialog, adding or replacing fragments in a container, toasts, and two
 * alert dialogs. Its only state is the progress dialog field, which showProgressDialog fills and
 * hideProgressDialog dismisses, so every show should be paired with a later hide. Fragments reach
 * these helpers through BaseFragment, which casts its host activity to this class.
 */
package com.example.q4ulabs.screenrecordertest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qsoft.screcorder.R;

public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once when the class loads, before any subclass inflates a layout, so AppCompat can
        // load vector drawables referenced from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Holds at most one progress dialog; it is replaced on each show and stays null until the
     * first one.
     */
    private Dialog mProgressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
    /**
     * Any view attached to the window gives the window token the input method needs, so the lookup
     * falls back from the focused view to the content root to the decor root.
     */
    public void hideKeyBoard() {
        View view = getCurrentFocus();

        if (view == null)
            view = findViewById(android.R.id.content);

        if (view == null)
            view = getWindow().getDecorView().getRootView();

        if (view == null)
            return;

        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    public void showProgressDialog()
    {
        // Dismissing the earlier dialog first means a second show cannot leave an older dialog on
        // screen with no reference left to hide it.
        try {
            if(mProgressDialog!=null)
                mProgressDialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            mProgressDialog = new Dialog(this, R.style.TransDialog);
            mProgressDialog.setContentView(R.layout.view_progress_dialog);
            // Back presses cannot close it; only hideProgressDialog does.
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public  void hideProgressDialog()
    {
        try {
            if(mProgressDialog!=null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void addFragment(Fragment fragment,boolean addToBackStack,@IdRes int containerViewId)
    {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();

        if (addToBackStack)
        {
            // The back-stack name comes from toString and the tag from getName, so for a fragment
            // class com.x.Foo the entry is "class com.x.Foo" while findFragmentByTag needs
            // "com.x.Foo".
            fragmentTransaction.addToBackStack(fragment.getClass().toString());
        }

        fragmentTransaction.add(containerViewId,fragment,fragment.getClass().getName());
        // commit schedules the transaction to run later on the main thread, so the fragment is not
        // yet attached when this method returns.
        fragmentTransaction.commit();
    }

    public void replaceFragment(Fragment fragment,@IdRes int containerViewId)
    {
        FragmentTransaction fragmentTransaction=getSupportFragmentManager().beginTransaction();

        // Removes the fragments already in the container and records no back-stack entry, so Back
        // will not bring them back.
        fragmentTransaction.replace(containerViewId,fragment,fragment.getClass().getName());
        fragmentTransaction.commit();
    }

    public void showMessage(@StringRes int resource)
    {
        Resources resources=getResources();
        if (resources==null)
            return;

        Toast.makeText(getApplicationContext(), resources.getString(resource),Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message)
    {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
    protected void showDialogMessage(String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
    protected void showExitPrompt(Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name));
        builder.setIcon(R.drawable.app_icon);
        builder.setMessage("Want to exit from app?");

        builder.setPositiveButton("MORE APPS", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.setNegativeButton("EXIT", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // EXIT closes the dialog and then finishes this activity, whatever context was
                // passed in; the other button only closes the dialog.
                finish();
            }
        });


        AlertDialog alert = builder.create();
        alert.show();

    }

}
