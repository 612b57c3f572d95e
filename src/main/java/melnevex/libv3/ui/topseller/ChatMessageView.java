/*
 * Shows one chat message from an ItemChatInfo: its sender, its creation date and its text, placed
 * in an expandable text view inside a bubble. The constructor inflates the layout, and refresh
 * then looks up the child views that bind needs. bind applies the same styling to every message,
 * whatever the item: black sender and date text, the chat background, the left icon hidden and the
 * right icon shown.
 */
package melnevex.libv3.ui.topseller;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appconfig.AppConfig;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.ItemChatInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class ChatMessageView extends BaseItemView<ItemChatInfo> {

    private ExpandableTextView messageView;
    private TextView dateView;
    private TextView senderView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private LinearLayout bubble;

    public ChatMessageView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.feature_chat_message_view, this, true);
        refresh();
    }

    @Override
    protected void refresh() {
        messageView = (ExpandableTextView) findViewById(R.id.expand_text_view);
        dateView = (TextView) findViewById(R.id.date);
        senderView = (TextView) findViewById(R.id.sender);
        leftIcon = (ImageView) findViewById(R.id.left_bubble);
        rightIcon = (ImageView) findViewById(R.id.right_bubble);
        bubble = (LinearLayout) findViewById(R.id.bubble);
    }

    @Override
    public void bind(final ItemChatInfo item) {
        dateView.setTextColor(Color.parseColor("#000000"));
        senderView.setTextColor(Color.parseColor("#000000"));

        if (AppConfig.useChatBubbleMargin) {
            // setMargins takes pixels, so the bubble's right margin is 130 pixels whatever the
            // screen density. requestLayout is needed for the changed params to be applied.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.bubble.getLayoutParams();
            layoutParams.setMargins(0, 0, 130, 0);
            this.bubble.requestLayout();
        }
        bubble.setBackgroundResource(R.drawable.chat_for_live_background);
        leftIcon.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);
        senderView.setText(item.getMessager());
        dateView.setText(item.getCreateDate());
        messageView.setText(item.getMessageText());
    }
}
