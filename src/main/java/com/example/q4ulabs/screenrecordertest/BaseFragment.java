/*
 * Forwards toast, progress-dialog and keyboard calls from a fragment to its host activity, which
 * must be a BaseActivity for the casts to succeed; initViews and setViewData are empty hooks for
 * subclasses to override.
 */
package com.example.q4ulabs.screenrecordertest;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public abstract class BaseFragment extends Fragment {

    protected void initViews(View view){}
    protected void setViewData(){}

    protected void showMessage(@StringRes int resource)
    {
        FragmentActivity activity=getActivity();

        if (activity!=null)
        {
            ((BaseActivity)activity).showMessage(resource);
        }
    }

    protected void showMessage(String message)
    {
        if (message != null) {
            // If the host is missing or not a BaseActivity, the call throws and the exception is
            // dropped here, whereas the other helpers let such exceptions through.
            try {
                ((BaseActivity) getActivity()).showMessage(message);
            }catch (Exception e)
            {
            }
        }
    }
    protected void showProgressDialog()
    {
        ((BaseActivity)getActivity()).showProgressDialog();
    }

    protected void hideProgressDialog()
    {
        ((BaseActivity)getActivity()).hideProgressDialog();
    }

    protected void hideKeyBoard()
    {
        ((BaseActivity)getActivity()).hideKeyBoard();
    }

}
