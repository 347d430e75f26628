/*
 * Shows the messages of one chat subject and lets the user post to it. The subject id and title
 * travel in the fragment arguments, and loadMessages fetches the list with ChatFragment's shared
 * credentials, replacing the adapter on each success. The post button toggles the posting flag:
 * the first tap hides the header and list and enlarges the editor, and the second sends the
 * trimmed text, calls resetInput and reloads on success. Pressing back from the keyboard also
 * calls resetInput, which drops the draft.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.Ixtadex.SchlossDankern.R;
import com.ixtadex.aicn.MainActivity;
import com.ixtadex.aicn.chatservice.EditTextBackEvent;

import app.core.AppPreferences;
import app.core.AppUtils;
import app.core.BaseFragment;
import app.core.ViewStyler;
import app.model.ScreenType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessagesFragment extends BaseFragment {

	private FragmentActivity activity;
	private RelativeLayout rootView;
	private InputMethodManager imm;
	private LinearLayout headerLayout;
	private ListView messageList;
	private ScrollView scrollView;
	private EditTextBackEvent newMessageContent;
	private Button btnNewMessage;
	/**
	 * True while the editor is open; it decides whether the next tap on the post button opens the
	 * editor or sends.
	 */
	private boolean posting;
	private int subjectId;
	private String subjectTitle;

	/** For the framework, which restores the fragment from its arguments. */
	public MessagesFragment() {
		super();
	}

	/**
	 * Stores the id and title as arguments so they survive the framework recreating the fragment
	 * through the no-argument constructor; onCreateView reads them back.
	 */
	MessagesFragment(int id, String title) {
		super();
		Bundle args = new Bundle();
		args.putInt("subjectid", id);
		args.putString("subjecttitle", title);
		setArguments(args);
	}
	
	/**
	 * Returns to list mode: closes the keyboard, hides and clears the editor, shows the header and
	 * list, shrinks the editor's scroll area back to 80 dp and clears posting. The draft is lost,
	 * so any caller that needs the text must read it first.
	 */
	private void resetInput() {
		imm.hideSoftInputFromWindow(newMessageContent.getWindowToken(), 0);
		newMessageContent.setVisibility(View.GONE);
		newMessageContent.setText("");
		btnNewMessage.setText(R.string.chat_button_newmessage);
		headerLayout.setVisibility(View.VISIBLE);
		messageList.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams params = scrollView.getLayoutParams();
		params.height = dpToPx(80);
		scrollView.setLayoutParams(params);
		posting = false;
	}
	
	/**
	 * Builds a new adapter from the full reply each time, so a reload replaces the whole shown
	 * list; a reply without a true success flag leaves the old list in place with no message.
	 */
	private void loadMessages() {
		try {
			new HttpServiceCaller(activity,
																						  "GetMessages",
																						  ChatFragment.authParams().put("subjectid", subjectId)) {
				@Override
				public void onSuccess(JSONObject response) {
					if (ServiceCallerBase.optBool(response, "success", false)) {
						final List<Message> messages = new ArrayList<Message>();
						JSONArray array = response.optJSONArray("messages");
						for (int i = 0, len = array.length(); i < len; i++) {
							messages.add(new Message(array.optJSONObject(i)));
						}
						messageList.setAdapter(new ItemListAdapter<Message>(activity, R.layout.row_chatmessage, messages) {
							@Override
							public void bindView(Context context, View row, Message item, int pos) {
								// Own messages show a fixed label in place of the sender name.
								if (item.own) {
									((TextView) row.findViewById(R.id.tv_name)).setText(R.string.chat_own_message);
								} else {
									((TextView) row.findViewById(R.id.tv_name)).setText(item.name);
								}
								((TextView) row.findViewById(R.id.tv_timestamp)).setText(item.stamp);
								((TextView) row.findViewById(R.id.tv_message)).setText(item.msg);
							}
						});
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = this.getActivity();
		subjectId = getArguments().getInt("subjectid");
		subjectTitle = getArguments().getString("subjecttitle");
		imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		rootView = (RelativeLayout) inflater.inflate(R.layout.fragment_chat_messages, container, false);
		btnNewMessage = (Button) rootView.findViewById(R.id.btn_chat_newmessage);
		headerLayout = (LinearLayout) rootView.findViewById(R.id.ll_chat_messages_header);
		messageList = (ListView) rootView.findViewById(R.id.lv_chat_messages);
		scrollView = (ScrollView) rootView.findViewById(R.id.sv_chat_newmessage);
		newMessageContent = (EditTextBackEvent) rootView.findViewById(R.id.et_chat_newmessage);
		// Back from the keyboard leaves compose mode without posting.
		newMessageContent.setOnEditTextImeBackListener(new EditTextBackListener() {
			@Override
			public void onTextBack(EditTextBackEvent ctrl, String text) {
				resetInput();
			}
		});
		TextView tvSubject = (TextView) rootView.findViewById(R.id.tv_chat_messages_subject);
		tvSubject.setText(subjectTitle);
		
		loadMessages();

		// tapping the header reloads the messages
		headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMessages();
			}
		});

		MainActivity.loadHeaderImage(activity, rootView);
		MainActivity.setBackgroundForCategory(activity, rootView, ScreenType.MessageBoard);
		
		int backgroundColor = AppPreferences.getBackgroundColor(activity);
		int textColor = AppPreferences.getTextColor(activity);
		
		GradientDrawable headerDrawable = new GradientDrawable();
		int corner = dpToPx(6);
		// All eight radii are equal, so every corner of both the header and the footer is rounded.
		float[] corners = new float[] { corner, corner, corner, corner, corner, corner, corner, corner };
		headerDrawable.setCornerRadii(corners);
		headerDrawable.setColor(AppUtils.colorWithAlpha(1.0f, backgroundColor));
		ViewStyler.setBackground(headerLayout, headerDrawable);

		tvSubject.setTextColor(textColor);
		
		GradientDrawable footerDrawable = new GradientDrawable();
		footerDrawable.setCornerRadii(corners);
		footerDrawable.setColor(AppUtils.colorWithAlpha(1.0f, backgroundColor));
		ViewStyler.setBackground(rootView.findViewById(R.id.ll_chat_newmessage), footerDrawable);

		int buttonBackgroundColor = AppPreferences.getButtonBackgroundColor(activity);
		int buttonTextColor = AppPreferences.getButtonTextColor(activity);
		ViewStyler.applyButtonStyle(btnNewMessage, buttonBackgroundColor, buttonTextColor, 1.0f);

		btnNewMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the second tap the text is read before resetInput, which clears the editor.
				// Trimming happens after the reset, so whitespace-only input closes the editor
				// without sending anything.
				if (posting) {
					String content = newMessageContent.getText().toString();
					resetInput();
					content = content.trim();
					if (content.length() > 0) {
						try {
							new HttpServiceCaller(activity,
																										 "PostChatMessage",
																										 ChatFragment.authParams()
																										 .put("subjectid", subjectId)
																										 .put("message", content)) {
								@Override
								public void onSuccess(JSONObject response) {
									if (ServiceCallerBase.optBool(response, "success", false)) {
										loadMessages();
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
				} else {
					// On the first tap it switches to compose mode: the editor gets 228 dp and the
					// header and list are hidden.
					btnNewMessage.setText("Post");
					newMessageContent.setVisibility(View.VISIBLE);
					newMessageContent.requestFocus();
					imm.showSoftInput(newMessageContent, 0);
					headerLayout.setVisibility(View.GONE);
					messageList.setVisibility(View.GONE);
					ViewGroup.LayoutParams params = scrollView.getLayoutParams();
					params.height = dpToPx(228);
					scrollView.setLayoutParams(params);
					posting = true;
				}
			}
		});
		
		return rootView;
	}
	
	private class Message {
		public String stamp;
		public String name;
		public String msg;
		public boolean own;
		/**
		 * optBoolean defaults own to false, so a message without the flag shows the sender name;
		 * missing strings become empty.
		 */
		public Message(JSONObject json) {
			stamp = json.optString("stamp");
			name = json.optString("name");
			msg = json.optString("msg");
			own = json.optBoolean("own", false);
		}
	}
}
