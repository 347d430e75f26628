/*
 * Callback interface taking an EditTextBackEvent together with a text string.
 */
package app.chat;

import com.ixtadex.aicn.chatservice.EditTextBackEvent;

public interface EditTextBackListener
{
    public void onTextBack(EditTextBackEvent event, String text);
}
