/*
 * Shows a modal dialog with a message, a retry label and a cancel label, and reports the choice
 * over EventBus. Retry posts a DownloadTaskEvent carrying mRetryType and dismisses the dialog;
 * cancel posts code 1216 and does not dismiss it. Text and retry type come from the newInstance
 * arguments in onCreate, or from setContent and setRetryText before the view is built. Neither the
 * back key nor an outside touch closes the dialog.
 */
package com.quamevan.player.updatedb;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.quamevan.player.base.R;
import com.quamevan.player.common.download.DownloadTaskEvent;
import com.quamevan.player.common.widget.BaseDialogFragment;

import org.greenrobot.eventbus.EventBus;

public class RetryFragment extends BaseDialogFragment {


    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1; // show 文字描述
    private int mParam2; // retry type

    private OnFragmentInteractionListener mListener;

    private Handler mMsgReceiver;

    /**
     * Event code posted when retry is tapped.
     */
    private int mRetryType;

    private String mstrText = "";

    private Object mObjParam = null;

    /**
     * Replaces the layout's retry label only when it is non-empty.
     */
    private String mStrRetryText = "";

    public RetryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment RetryFragment.
     */
    public static RetryFragment newInstance(String param1, int param2) {
        RetryFragment fragment = new RetryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putInt(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setContent(String strContent, int nRetryType) {
        mstrText = strContent;
        mRetryType = nRetryType;
    }

    /**
     * getResources needs the fragment attached to a context, so this form works only after attach.
     */
    public void setContent(int nId, int nRetryType) {
        mstrText = getResources().getString(nId);
        mRetryType = nRetryType;
    }

    public void setRetryText(String strCont) {
        mStrRetryText = strCont;
    }

    public String getRetryText() {
        return mStrRetryText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When arguments exist, they overwrite any text and retry type set through setContent
        // before this point.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getInt(ARG_PARAM2);

            setContent(mParam1, mParam2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_retry, container, false);

        TextView txtRetry = v.findViewById(R.id.txt_retry);
        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry both notifies and closes the dialog, while cancel below only notifies.
                DownloadTaskEvent event = new DownloadTaskEvent(mRetryType, null);
                EventBus.getDefault().post(event);

                RetryFragment.this.dismiss();
            }
        });

        if (getRetryText() != null && getRetryText().length() > 0) {
            txtRetry.setText(getRetryText());
        }

        TextView txtCancel = v.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does not dismiss, so the dialog stays until other code closes it, such as
                // a receiver of 1216.
                DownloadTaskEvent event = new DownloadTaskEvent(1216, null);
                EventBus.getDefault().post(event);
            }
        });

        TextView txtContent = v.findViewById(R.id.description_text);
        txtContent.setText(mstrText);

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Returning true for KEYCODE_BACK consumes it, so back cannot cancel the dialog;
                // other keys pass through.
                return (keyCode == KeyEvent.KEYCODE_BACK);
            }
        });

        getDialog().setCanceledOnTouchOutside(false);

        return v;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
