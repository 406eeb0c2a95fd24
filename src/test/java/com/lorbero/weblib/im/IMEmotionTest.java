/*
 * Opens a chat along the path contacts tab, A-Z list, 李四's detail and its chat button, building
 * each started activity with Robolectric from the intent that the previous screen started. It then
 * drives the emoji grid: a cell inserts its token at the cursor, the token shows as an ImageSpan,
 * the last cell deletes it, and sending delivers the token as text. Typed text that names no emoji
 * is sent and shown unchanged.
 */
package com.lorbero.weblib.im;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.contact.detail.ContactDetailActivity;
import com.lorbero.weblib.im.adapter.EmotionGridViewAdapter;
import com.lorbero.weblib.im.chat.IMChatActivity;
import com.lorbero.weblib.main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

/** The emoji keyboard, in a chat opened from a contact's detail. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMEmotionTest extends ImTest {

    @Test
    public void anEmojiGoesInAtTheCursorShowsAsItsPictureAndTheLastCellDeletesIt() throws Exception {
        start("im-test");
        // the contacts tab, its A-Z list, 李四's detail and the chat button there
        MainActivity home = main.get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        ((ViewPager) home.findViewById(R.id.contact_view_pager)).setCurrentItem(1, false);
        RecyclerView contacts = home.findViewById(R.id.contact_recycler_view);
        // The list fills asynchronously, so the row is awaited before it is clicked.
        waitFor("contacts", () -> find(contacts, "李四") != null);
        find(contacts, "李四").performClick();
        // Robolectric only records started intents, so each next screen is built from the recorded
        // one.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class,
                TestSupport.waitForStarted(home, ContactDetailActivity.class)).setup().get();
        detail.findViewById(R.id.contact_detail_chat_button).performClick();
        IMChatActivity chat = Robolectric.buildActivity(IMChatActivity.class,
                TestSupport.waitForStarted(detail, IMChatActivity.class)).setup().get();

        chat.findViewById(R.id.image_face).performClick();
        // The grid is added to emotion_container after image_face is clicked, so it is awaited.
        waitFor("the emoji grid", () -> first(chat.findViewById(R.id.emotion_container), GridView.class) != null);
        GridView grid = first(chat.findViewById(R.id.emotion_container), GridView.class);
        EmotionGridViewAdapter emotions = (EmotionGridViewAdapter) grid.getAdapter();
        // The test uses whatever token cell 0 holds, rather than a fixed string.
        String smile = emotions.getItem(0);
        EditText input = chat.findViewById(R.id.sms_text);
        input.setText("ab");
        // Placing the cursor between 'a' and 'b' puts the token there, which gives "a" + smile +
        // "b".
        input.setSelection(1);
        grid.performItemClick(null, 0, 0);
        assertEquals("a" + smile + "b", input.getText().toString());
        // Exactly one ImageSpan covers the inserted token, so it renders as a picture.
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);
        // The last cell acts as delete and removes the whole token at once, which leaves "ab" and
        // not a partly cut token.
        grid.performItemClick(null, emotions.getCount() - 1, 0);
        assertEquals("ab", input.getText().toString());

        // The token is inserted again for sending; lisi receives the token's text, not an image.
        grid.performItemClick(null, 0, 0);
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("a" + smile + "b", toLisi.poll(15, TimeUnit.SECONDS).getBody());
        RecyclerView list = chat.findViewById(R.id.chat_recycler_view);
        // The chat was opened from the detail with no history, so this message is the only child.
        waitFor("the message", () -> list.getChildCount() == 1);
        TextView shown = list.getChildAt(0).findViewById(R.id.chat_msg);
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, shown.length(), ImageSpan.class).length);

        // a typed token that names no emoji stays text
        input.setText("[_ok_]");
        chat.findViewById(R.id.send_button).performClick();
        // A token that names no emoji is sent exactly as it was typed.
        assertEquals("[_ok_]", toLisi.poll(15, TimeUnit.SECONDS).getBody());
        waitFor("the text", () -> list.getChildCount() == 2);
        // The shown text is the typed token with no image in its place.
        assertEquals("[_ok_]|", texts(list.getChildAt(1).findViewById(R.id.chat_msg)));
    }
}
