/*
 * Screen for starting a new chat subject: it inflates the form, colours it from AppPreferences and
 * wires the create button. A click sends CreateChatSubject with the title only. Once the server
 * returns a positive subject id, a nested call sends PostChatMessage with the first message. When
 * that also succeeds, the content frame is replaced by a MessagesFragment for the new subject. The
 * hosting activity is the context for both calls, so every callback, toast and fragment
 * transaction runs on the UI thread.
 */
package app.chat;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.model.ScreenType;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import org.json.JSONObject;

public class NewSubjectFragment extends BaseFragment
{
    private FragmentActivity activity;
    private RelativeLayout rootLayout;
    private InputMethodManager inputMethodManager;
    private EditText titleEdit;
    private EditText messageEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Kept as a field because the click handler and the service callbacks use it later.
        activity = super.getActivity();
        inputMethodManager = (InputMethodManager)activity.getSystemService
                (Context.INPUT_METHOD_SERVICE);
        rootLayout = (RelativeLayout)inflater.inflate(R.layout
                .fragment_chat_newsubject, container, false);
        MainActivity.loadHeaderImage(activity, rootLayout);
        MainActivity.setBackgroundForCategory(activity, rootLayout, ScreenType.MessageBoard);
        int bgColor = AppPreferences.getBackgroundColor(activity);
        int txColor = AppPreferences.getTextColor(activity);
        int buttonBgColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTxColor = AppPreferences.getButtonTextColor(activity);
        titleEdit = rootLayout.findViewById(R.id.et_chat_newsubjecttitle);
        messageEdit = rootLayout.findViewById(R.id.et_chat_newmessage);
        Button b = rootLayout.findViewById(R.id.btn_chat_createsubject);
        b.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Both fields are trimmed, so input made only of spaces counts as empty.
                final String sTitle = titleEdit.getText().toString().trim();
                final String sMessage = messageEdit.getText().toString().trim();
//                hide keyboard
                View focusView = activity.getCurrentFocus();
                // The keyboard is hidden before validation, so it closes even when nothing is
                // sent.
                if(focusView != null)
                    inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
                // With either field empty the click does nothing else, and no error is shown.
                if(sTitle.length() > 0 && sMessage.length() > 0)
                {
                    try
                    {
                        // The anonymous subclass only needs constructing, since its background
                        // thread starts in the constructor.
                        new HttpServiceCaller(activity, "CreateChatSubject",
                                ChatFragment.authParams().put("title", sTitle))
                        {
                            @Override
                            public void onSuccess(JSONObject data)
                            {
                                // A missing or false "success" counts as failure; optBool also
                                // covers null data.
                                if(optBool(data, "success", false))
                                {
                                    final int iId = optInt(data, "subjectid", 0);
                                    // A success reply with a subject id of 0 or none ends
                                    // silently: no message is posted and no toast appears.
                                    if(iId > 0)
                                    {
//                                        post the first message into the new subject
                                        try
                                        {
                                            // Second call, made only after the subject exists, so
                                            // the first message can carry its id; sTitle and
                                            // sMessage are captured from the click.
                                            new HttpServiceCaller(NewSubjectFragment.this.activity, "PostChatMessage",
                                                    ChatFragment.authParams()
                                                            .put("subjectid", iId)
                                                            .put("message", sMessage))
                                            {
                                                @Override
                                                public void onSuccess(JSONObject data)
                                                {
                                                    // Only a confirmed post navigates; a reply with
                                                    // success false leaves the form unchanged and shows
                                                    // no toast.
                                                    if(optBool(data, "success", false))
                                                    {
                                                        FragmentTransaction t = NewSubjectFragment.this.activity.getSupportFragmentManager().beginTransaction();
                                                        t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                                                        // Tagged with MainActivity.chatMessageFragmentTag,
                                                        // and the fade animations set above apply to this
                                                        // swap.
                                                        t.replace(R.id.activity_main_content_frame, new MessagesFragment(iId, sTitle), MainActivity.chatMessageFragmentTag);
                                                        t.commit();
                                                    }
                                                }

                                                @Override
                                                public void onError(ResponseStatus status)
                                                {
                                                    // Network failures and replies lacking a "d" object
                                                    // both arrive here, so the no-connection text is
                                                    // shown for either.
                                                    DebugHelper.showToast(NewSubjectFragment.this.activity, R.string.chat_error_no_connection);
                                                }
                                            };
                                        }
                                        catch(Exception e)
                                        {
                                            // Reached when building the parameters or the URL
                                            // throws, for example before setParameters was called.
                                            DebugHelper.showToast(NewSubjectFragment.this.activity, R.string
                                                    .chat_error_unexpected);
                                        }
                                    }
                                }
                                else
                                {
                                    final int iRes;
                                    // A positive useid in a failure reply selects the
                                    // chat_subject_exists text; otherwise the generic new-subject
                                    // failure text is shown.
                                    if(optInt(data, "useid", 0) > 0)
                                        iRes = R.string.chat_subject_exists;
                                    else
                                        iRes = R.string.chat_error_newsubjectfail;
                                    DebugHelper.showToast(NewSubjectFragment.this.activity, iRes);
                                }
                            }

                            @Override
                            public void onError(ResponseStatus status)
                            {
                                DebugHelper.showToast(NewSubjectFragment.this.activity, R.string.chat_error_no_connection);
                            }
                        };
                    }
                    catch(Exception e)
                    {
                        DebugHelper.showToast(activity, R.string
                                .chat_error_unexpected);
                    }
                }
            }
        });
        LinearLayout ll = rootLayout.findViewById(R.id.ll_chat_newsubject_header);
        GradientDrawable gd = new GradientDrawable();
        // Header and body share one 6 dp radius. The header's array rounds only its top-left and
        // top-right corners and the body's only its bottom corners, so together they form one
        // card.
        int rad = dpToPx(6);
        gd.setCornerRadii(new float[]{rad, rad, rad, rad, 0, 0, 0, 0});
        // Header and body both use bgColor with the same 0.95 factor, so they match.
        gd.setColor(AppUtils.colorWithAlpha(0.95f, bgColor));
        ViewStyler.setBackground(ll, gd);
        ll = rootLayout.findViewById(R.id.ll_chat_newsubject_body);
        float fRadius = rad;
        ViewStyler.applyBackgroundWithCorners(ll, bgColor, 0.95f, new float[]{0f, 0f, 0f, 0f, fRadius, fRadius, fRadius, fRadius});

        // Fetched again only to style it; it is the same button wired above.
        b = rootLayout.findViewById(R.id.btn_chat_createsubject);
        ViewStyler.applyButtonStyle(b, buttonBgColor, buttonTxColor, 1.0f);

        TextView tv = rootLayout.findViewById(R.id.tv_chat_newsubject_header);
        tv.setTextColor(txColor);
        tv = rootLayout.findViewById(R.id.tv_chat_newsubject_subheader);
        tv.setTextColor(txColor);
        return rootLayout;
    }
}
