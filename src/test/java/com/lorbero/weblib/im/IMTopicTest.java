/*
 * Drives the chat screen's topic feature end to end. 李四 sends two texts, the chat opens from his
 * IM row, and the 话题分类 menu item shows a point list that leads to a card list. The helpers open
 * that menu, scroll a list to a position and wait for its view, and flatten the message list to
 * text. The one test adds a point and a card, edits the topic, tags a message, and filters by the
 * card. It then reopens the chat to check that the topic and the tag were kept.
 */
package com.lorbero.weblib.im;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.lorbero.weblib.R;
import com.lorbero.weblib.TestSupport;
import com.lorbero.weblib.im.chat.IMChatActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import static com.lorbero.weblib.TestSupport.waitFor;
import static org.junit.Assert.*;

/** Topic points and cards in a chat. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IMTopicTest extends ImTest {
    /**
     * Every helper reads from this screen, so it is set before they run and replaced when the chat
     * opens again.
     */
    private IMChatActivity chat;

    private void topicSort() {
        RoboMenu menu = new RoboMenu(chat);
        chat.onCreateOptionsMenu(menu);
        // The menu is filled by the activity itself, and the item is found by its title, as a tap
        // in the overflow would select it.
        chat.onOptionsItemSelected(menu.findMenuItem("话题分类"));
    }

    /** Scrolls the list to that adapter position and gives its view once laid out. */
    private View item(int list, int position) {
        RecyclerView view = chat.findViewById(list);
        view.scrollToPosition(position);
        // A RecyclerView makes holders only in a layout pass after scrolling, so the lookup can
        // return null until then; waitFor retries it.
        waitFor("item " + position, () -> view.findViewHolderForAdapterPosition(position) != null);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    private String messages() {
        // Each visible TextView gives its text and a "|", so one message row reads as
        // "李四|需求文档发你了|".
        return texts(chat.findViewById(R.id.chat_recycler_view));
    }

    @Test
    public void topicsAreAddedEditedUsedToTagAndFilterAndKept() throws Exception {
        start("im-test");
        // Times are seconds, 100 apart; each text's row is awaited before the next is sent, as
        // ImTest requires for XMPP events.
        say(lisi, "需求文档发你了", "李四", 1600000000L);
        waitFor("first", () -> rows().contains("需求文档发你了"));
        say(lisi, "晚上吃什么", "李四", 1600000100L);
        waitFor("second", () -> rows().contains("晚上吃什么"));
        ActivityController<IMChatActivity> controller = chatFromRow();
        chat = controller.get();

        // points: "其他", then add and switch; a new point is a new topic
        topicSort();
        TestSupport.assertVisible(chat.findViewById(R.id.topic_point_list));
        item(R.id.topic_point_list, 1).performClick();
        // The count reaching 4 shows the new point is in the adapter before position 3 is tapped.
        waitFor("a point", () -> ((RecyclerView) chat.findViewById(R.id.topic_point_list)).getAdapter().getItemCount() == 4);
        item(R.id.topic_point_list, 3).performClick();
        TestSupport.assertVisible(chat.findViewById(R.id.topic_card_list));
        // cards: "其他", the topic, add, switch; a second topic by card
        item(R.id.topic_card_list, 2).performClick();
        // The new card shows "无" in both of its texts until it is edited.
        waitFor("a card", () -> texts(item(R.id.topic_card_list, 2)).equals("无|无|"));

        // A long press opens the edit dialog; its keyword and note become the card's two texts.
        item(R.id.topic_card_list, 1).performLongClick();
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.topic_keyword_edit)).setText("需求");
        ((EditText) edit.findViewById(R.id.topic_note_edit)).setText("周五前");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("需求|周五前|", texts(item(R.id.topic_card_list, 1)));

        // a message tagged with the topic; the topic's card shows only its messages
        find(chat.findViewById(R.id.chat_recycler_view), "需求文档发你了").performClick();
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry at index 1 is the topic just edited, as the filter below confirms.
        choose.getListView().performItemClick(null, 1, 0);
        item(R.id.topic_card_list, 1).performClick();
        waitFor("one topic", () -> messages().equals("李四|需求文档发你了|"));
        // A second tap on the same card clears the filter.
        item(R.id.topic_card_list, 1).performClick();
        waitFor("all again", () -> messages().equals("李四|需求文档发你了|李四|晚上吃什么|"));
        item(R.id.topic_card_list, 4).performClick();
        TestSupport.assertVisible(chat.findViewById(R.id.topic_point_list));

        // kept: the topics in the database, the message's topic in the chat file
        closeChat(controller);
        chat = chatFromRow().get();
        topicSort();
        item(R.id.topic_point_list, 4).performClick();
        // The same texts now come from a new activity, so they were stored, not held in the old
        // screen.
        assertEquals("需求|周五前|", texts(item(R.id.topic_card_list, 1)));
        item(R.id.topic_card_list, 1).performClick();
        waitFor("the topic's message", () -> messages().equals("李四|需求文档发你了|"));
    }
}
