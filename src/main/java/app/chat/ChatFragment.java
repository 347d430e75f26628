/*
 * Shows the chat entry screen in one of two modes, chosen from saved preferences. It shows a
 * subject list when credentials are saved and no registration has just finished, and otherwise a
 * login form that can switch into an account-creation form. Credentials live in the static email
 * and password fields, reloaded from the "aicn_global" preferences on each view creation, and
 * authParams packs them with the back-office app id for every chat request, including those
 * MessagesFragment builds. A successful login or registration saves the credentials and calls
 * openChatFragment, which swaps in a fresh instance so onCreateView picks the mode again; logout
 * clears them first and then does the same.
 */
package app.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;

import api.ApiClient;
import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.data.AppDataStore;
import app.model.ScreenType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment whose onCreateView builds everything; the other members are helpers that its listeners
 * and request callbacks call back into.
 */
public class ChatFragment extends BaseFragment {

    FragmentActivity activity;
    RelativeLayout rootView;

    private LinearLayout header;

    /**
     * Static, so they are shared by every instance and read by MessagesFragment through
     * authParams. Once a login or registration request is built, password holds the Base64 form of
     * the typed text, and that same form is what gets saved to preferences.
     */
    static String email;
    static String password;

    /**
     * Builds a new body on each call, so callers such as CreateAccount or GetMessages can put
     * their own keys without affecting other requests. The fields are read at call time;
     * org.json's put removes a key instead of storing null, so a null credential is simply absent
     * from the body.
     */
    static JSONObject authParams() throws JSONException {
        return new JSONObject().put("appid", ApiClient.backofficeAppId).put("email", email).put("pwd", password);
    }

    /**
     * Replaces the content frame with a new ChatFragment under the chat tag. The new instance
     * rereads preferences, so this is how login, registration and logout switch screens.
     */
    final void openChatFragment() {
        FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
        t.replace(R.id.activity_main_content_frame, new ChatFragment(), MainActivity.chatFragmentTag).commit();
    }

    /**
     * Clears both the saved credentials and the static copies before reopening, so the new
     * instance finds them null and falls through to the login form.
     */
    final void logout(SharedPreferences sp) {
        sp.edit().remove("ChatEmail").remove("ChatPassword").commit();
        email = null;
        password = null;
        openChatFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Points ServiceCallerBase at the ChatSvc.asmx path under the API base URL, with the API
        // auth user and password, before any chat request in this method is built.
        ServiceCallerBase.setParameters(ApiClient.getBaseUrl() + "/ChatSvc.asmx/", ApiClient.authUser, ApiClient.authPassword);

        activity = this.getActivity();
        int backgroundColor = AppPreferences.getBackgroundColor(activity);
        int textColor = AppPreferences.getTextColor(activity);
        int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
        int buttonTextColor = AppPreferences.getButtonTextColor(activity);

        // Credentials are read again on every view creation, so a saved login survives restarts
        // and any leftover static values from a failed attempt are replaced.
        final SharedPreferences sp = activity.getSharedPreferences("aicn_global", Context.MODE_PRIVATE);
        email = sp.getString("ChatEmail", null);
        password = sp.getString("ChatPassword", null);
        boolean justRegistered = sp.getBoolean("ChatJustRegistered", false);

        // The subject list needs both credentials and an unset just-registered flag; after
        // registration the flag forces one pass through the login form, which clears it.
        if (email != null && password != null && !justRegistered) {
            // logged in: show the subject list
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_chat_subjects, container, false);

            final ListView subjectList = (ListView) rootView.findViewById(R.id.lv_chat_subjects);
            ImageButton ibSignout = (ImageButton) rootView.findViewById(R.id.ib_chat_subjects_signout);
            ibSignout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logout asks for confirmation; the negative button has no listener and only
                    // closes the dialog.
                    new AlertDialog.Builder(activity).setTitle(R.string.chat_dialog_logout_title)
                            .setMessage(R.string.chat_dialog_logout_text)
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    logout(sp);
                                }
                            }).setNegativeButton(android.R.string.no, null).show();
                }
            });

            try {
                // Requests subjects with only the auth fields. The list stays empty with no item
                // clicks until this succeeds; a reply whose success flag is false or missing is
                // treated as rejected credentials and logs the user out.
                new HttpServiceCaller(activity, "GetSubjects", authParams()) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (ServiceCallerBase.optBool(response, "success", false)) {
                            final List<Subject> subjects = new ArrayList<Subject>();
                            JSONArray array = response.optJSONArray("subjects");
                            // Each array entry becomes a Subject in server order, so a tapped list
                            // position indexes straight into subjects.
                            for (int i = 0, len = array.length(); i < len; i++) {
                                subjects.add(new Subject(array.optJSONObject(i)));
                            }
                            // Opens the tapped subject's messages, handing its id and title to
                            // MessagesFragment, which keeps them in its arguments.
                            subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                                    Subject subject = subjects.get(pos);
                                    FragmentTransaction t = ChatFragment.this.activity.getSupportFragmentManager().beginTransaction();
                                    t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                                    t.replace(R.id.activity_main_content_frame,
                                            new MessagesFragment(subject.id, subject.title),
                                            MainActivity.chatMessageFragmentTag).commit();
                                }
                            });
                            subjectList.setAdapter(new ItemListAdapter<Subject>(activity, R.layout.row_chatsubject, subjects) {
                                @Override
                                public void bindView(Context context, View row, Subject item, int pos) {
                                    TextView tv = (TextView) row.findViewById(R.id.tv_title);
                                    tv.setText(item.title);
                                    tv.setTextColor(textColor);
                                    // The pressed entry is added first because StateListDrawable
                                    // uses the first matching entry and the empty state set
                                    // matches every state; in the other order the pressed colour
                                    // would never show.
                                    StateListDrawable rowBackground = new StateListDrawable();
                                    rowBackground.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xff20f0f0));
                                    rowBackground.addState(new int[]{}, ViewStyler.createRoundedDrawable(row, backgroundColor, 1.0f, null));
                                    ViewStyler.setBackground(row, rowBackground);
                                }
                            });
                        } else {
                            logout(sp);
                        }
                    }
                    @Override
                    public void onError(ServiceCallerBase.ResponseStatus status) {
                        // Only a toast: the list stays empty and the saved login is kept, unlike a
                        // false success flag.
                        DebugHelper.showToast(activity, R.string.chat_error_no_connection);
                    }
                };
            } catch (Exception ex) {
                // Reached when building the request throws, for example a JSONException from
                // authParams.
                DebugHelper.showToast(activity, R.string.chat_error_unexpected);
            }

            header = (LinearLayout) rootView.findViewById(R.id.ll_chat_subjects_header);
            GradientDrawable headerDrawable = new GradientDrawable();
            int corner = dpToPx(6);
            // Radii come in x,y pairs for top-left, top-right, bottom-right and bottom-left, so
            // this rounds only the header's top corners. otherCorners below rounds only the bottom
            // of the new-subject panel, and the list between them gets the same colour, so the
            // three read as one rounded card.
            float[] corners = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
            headerDrawable.setCornerRadii(corners);
            headerDrawable.setColor(AppUtils.colorWithAlpha(0.95f, backgroundColor));
            ViewStyler.setBackground(header, headerDrawable);
            subjectList.setBackgroundColor(AppUtils.colorWithAlpha(0.95f, backgroundColor));

            LinearLayout newSubject = (LinearLayout) rootView.findViewById(R.id.ll_chat_newsubject);
            GradientDrawable newSubjectDrawable = new GradientDrawable();
            float[] otherCorners = new float[]{0, 0, 0, 0, corner, corner, corner, corner};
            newSubjectDrawable.setCornerRadii(otherCorners);
            newSubjectDrawable.setColor(AppUtils.colorWithAlpha(0.95f, backgroundColor));
            ViewStyler.setBackground(newSubject, newSubjectDrawable);

            // Opens NewSubjectFragment in place of this screen with the same fade animations.
            final Button createSubjectButton = (Button) rootView.findViewById(R.id.btn_chat_newsubject);
            ViewStyler.applyButtonStyle(createSubjectButton, buttonBackgroundColor, buttonTextColor, 1.0f);

            TextView tvCreateSubjectHeader = (TextView) rootView.findViewById(R.id.tv_chat_subjects_header);
            tvCreateSubjectHeader.setTextColor(textColor);
            TextView tvCreateSubjectSubHeader = (TextView) rootView.findViewById(R.id.tv_chat_subjects_subheader);
            tvCreateSubjectSubHeader.setTextColor(textColor);

            createSubjectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentTransaction t = activity.getSupportFragmentManager().beginTransaction();
                    t.setCustomAnimations(R.anim.fragment_fadein, R.anim.fragment_fadeout);
                    t.replace(R.id.activity_main_content_frame,
                            new NewSubjectFragment(),
                            MainActivity.chatNewSubjectFragmentTag).commit();
                }
            });
        } else {  // login form

            // Login form, also shown once right after registration with its fields prefilled.
            rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_chat_login, container, false);

            final EditText nameEdit = (EditText) rootView.findViewById(R.id.et_chat_name);
            final EditText emailEdit = (EditText) rootView.findViewById(R.id.et_chat_email);
            final EditText passwordEdit = (EditText) rootView.findViewById(R.id.et_chat_password);
            final EditText passwordAgainEdit = (EditText) rootView.findViewById(R.id.et_chat_password_again);

            // Clears the flag first so the next creation shows the subject list, then fills the
            // form. The stored password is Base64, so it is decoded back to the typed text; for
            // example, stored "YWJj" becomes "abc". The field is blanked beforehand so it stays
            // empty if the UTF-8 conversion throws.
            if (justRegistered) {
                sp.edit().remove("ChatJustRegistered").commit();
                emailEdit.setText(email);
                passwordEdit.setText("");
                try {
                    passwordEdit.setText(new String(Base64.decode(password, 0), "UTF-8"));
                } catch (UnsupportedEncodingException ex) {
                    ex.printStackTrace();
                }
            }

            final Button loginButton = (Button) rootView.findViewById(R.id.btn_chat_login);
            ViewStyler.applyButtonStyle(loginButton, buttonBackgroundColor, buttonTextColor, 1.0f);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Overwrites the static credentials with the trimmed input before checking
                    // them; if either is empty, the click does nothing. The password is then
                    // replaced by the Base64 of its bytes, so "abc" is sent as "YWJj".
                    email = emailEdit.getText().toString().trim();
                    password = passwordEdit.getText().toString().trim();
                    if (!email.isEmpty() && !password.isEmpty()) {
                        password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);
                        try {
                            new HttpServiceCaller(activity,
                                    "Login",
                                    authParams()) {
                                @Override
                                public void onSuccess(JSONObject response) {
                                    // Credentials are saved only on success, so a failed login
                                    // leaves preferences untouched, while the static fields keep
                                    // the attempted values until the next view creation reloads
                                    // them.
                                    if (ServiceCallerBase.optBool(response, "success", false)) {
                                        sp.edit().putString("ChatEmail", email)
                                                .putString("ChatPassword", ChatFragment.password)
                                                .commit();

                                        // Hides the keyboard for whichever view holds focus before
                                        // the fragment is replaced, so it does not stay open over
                                        // the next screen.
                                        View view = activity.getCurrentFocus();
                                        if (view != null) {
                                            InputMethodManager imm = (InputMethodManager) activity
                                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                        }

                                        openChatFragment();
                                    } else {
                                        DebugHelper.showToast(activity, R.string.chat_error_login_failed);
                                    }
                                }
                                @Override
                                public void onError(ServiceCallerBase.ResponseStatus status) {
                                    DebugHelper.showToast(activity, R.string.chat_error_no_connection);
                                }
                            };
                        } catch (Exception ex) {
                            DebugHelper.showToast(activity, R.string.chat_error_unexpected);
                        }
                    }
                }
            });

            header = (LinearLayout) rootView.findViewById(R.id.ll_chat_login_header);
            GradientDrawable headerDrawable = new GradientDrawable();
            int corner = dpToPx(6);
            float[] corners = new float[]{corner, corner, corner, corner, 0, 0, 0, 0};
            headerDrawable.setCornerRadii(corners);
            headerDrawable.setColor(AppUtils.colorWithAlpha(0.95f, backgroundColor));
            ViewStyler.setBackground(header, headerDrawable);

            TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_chat_login_header_title);
            TextView tvSubtitle = (TextView) rootView.findViewById(R.id.tv_chat_login_header_subtitle);
            // A non-empty category target configured for the message board replaces the default
            // chat title.
            String categoryTarget = AppDataStore.getCategoryTarget(activity, ScreenType.MessageBoard);
            if (categoryTarget != null && !categoryTarget.isEmpty()) {
                tvTitle.setText(categoryTarget);
            } else {
                tvTitle.setText(R.string.chat_title);
            }
            tvSubtitle.setText(R.string.chat_subtitle);
            tvTitle.setTextColor(textColor);
            tvSubtitle.setTextColor(textColor);

            TextView tvLoginNewAccountTitle = (TextView) rootView.findViewById(R.id.tv_chat_login_newaccount_title);
            tvLoginNewAccountTitle.setTextColor(textColor);
            TextView tvLoginNewAccountSubtitle = (TextView) rootView.findViewById(R.id.tv_chat_login_newaccount_subtitle);
            tvLoginNewAccountSubtitle.setTextColor(textColor);

            LinearLayout llBody = (LinearLayout) rootView.findViewById(R.id.ll_chat_login_body);
            ViewStyler.applyBackground(llBody, backgroundColor, 0.95f);

            LinearLayout footer = (LinearLayout) rootView.findViewById(R.id.ll_chat_login_newaccount);
            // Same eight-value radii order as the header, rounding only the bottom corners so the
            // footer closes the card.
            ViewStyler.applyBackgroundWithCorners(footer, backgroundColor, 0.95f, new float[]{0, 0, 0, 0, corner, corner, corner, corner});

            final Button createAccountButton = (Button) rootView.findViewById(R.id.btn_chat_create_account);
            ViewStyler.applyButtonStyle(createAccountButton, buttonBackgroundColor, buttonTextColor, 1.0f);

            createAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turns this same form into registration mode in place: it shows the name and
                    // repeat-password fields, hides the footer, swaps the header texts and takes
                    // over the login button. The button is disabled so the switch happens once;
                    // the failure paths below re-enable it.
                    createAccountButton.setEnabled(false);

                    nameEdit.setVisibility(View.VISIBLE);

                    LinearLayout footer = (LinearLayout) rootView.findViewById(R.id.ll_chat_login_newaccount);
                    footer.setVisibility(View.GONE);

                    tvTitle.setText(R.string.chat_title_new_account);
                    tvSubtitle.setText(R.string.chat_subtitle_new_account);

                    passwordAgainEdit.setVisibility(View.VISIBLE);

                    nameEdit.requestFocus();

                    // the login button now submits the new account
                    loginButton.setText(R.string.chat_button_createaccount);
                    // Replaces the login listener, so from now on the login button only creates
                    // accounts until the fragment is recreated.
                    loginButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = nameEdit.getText().toString().trim();
                            email = emailEdit.getText().toString().trim();
                            password = passwordEdit.getText().toString().trim();
                            String passwordAgain = passwordAgainEdit.getText().toString().trim();

                            // All four fields must be non-empty after trimming and the two
                            // passwords equal; otherwise nothing is sent and no message is shown.
                            if (!name.isEmpty() && !email.isEmpty() && !password.isEmpty() && !passwordAgain.isEmpty()) {
                                if (password.equals(passwordAgain)) {
                                    password = Base64.encodeToString(password.getBytes(), Base64.NO_WRAP);

                                    try {
                                        new HttpServiceCaller(activity,
                                                "CreateAccount",
                                                authParams().put("name", name)) {
                                            @Override
                                            public void onSuccess(JSONObject response) {
                                                if (ServiceCallerBase.optBool(response, "success", false)) {
                                                    // Opens the mail app with this package name if it is
                                                    // installed; getLaunchIntentForPackage returns null
                                                    // when it is not, and then the step is skipped.
                                                    Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.google.android.email");
                                                    if (intent != null) {
                                                        startActivity(intent);
                                                    }

                                                    // Saves the credentials together with the
                                                    // just-registered flag, so the reopened fragment
                                                    // shows the prefilled login form instead of the
                                                    // subject list.
                                                    sp.edit().putString("ChatEmail", email).putString("ChatPassword", ChatFragment.password).putBoolean("ChatJustRegistered", true).commit();
                                                    openChatFragment();
                                                } else {
                                                    createAccountButton.setEnabled(true);
                                                }
                                            }
                                            @Override
                                            public void onError(ServiceCallerBase.ResponseStatus status) {
                                                DebugHelper.showToast(activity, R.string.chat_error_no_connection);
                                                createAccountButton.setEnabled(true);
                                            }
                                        };
                                    } catch (Exception ex) {
                                        createAccountButton.setEnabled(true);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        }

        // Runs for whichever layout was inflated, giving both modes the same header image and
        // message-board background.
        MainActivity.loadHeaderImage(activity, rootView);
        MainActivity.setBackgroundForCategory(activity, rootView, ScreenType.MessageBoard);

        return rootView;
    }

    /**
     * optInt and optString give 0 and an empty title when a key is missing.
     */
    private class Subject {
        public int id;
        public String title;
        public Subject(JSONObject json) {
            id = json.optInt("id");
            title = json.optString("title");
        }
    }
}
