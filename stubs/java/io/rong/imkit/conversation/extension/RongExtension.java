// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.extension.RongExtension): the input
// bar of a conversation, built in code: a "+" toggle for the plugin panel, the text field and the
// send button (id "input_panel_send_btn" when the app defines it), which sends the text as a
// TextMessage. The plugins come from RongExtensionManager's config; a plugin's activity result is
// routed back to it (its request code must fit in 8 bits).
package io.rong.imkit.conversation.extension;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.IMCenter;
import io.rong.imkit.conversation.extension.component.plugin.IPluginModule;
import io.rong.imkit.utils.AppResources;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;

public class RongExtension extends LinearLayout {
    private final EditText mEditText;
    private final LinearLayout mPluginPanel;
    private final HorizontalScrollView mPluginScroller;
    private final List<IPluginModule> mPlugins = new ArrayList<>();
    private final List<IPluginModule> mResultPlugins = new ArrayList<>();
    private Fragment mFragment;
    private Conversation.ConversationType mConversationType;
    private String mTargetId;

    public RongExtension(Context context) {
        this(context, null);
    }

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = AppResources.dp(context, 6);

        LinearLayout inputRow = new LinearLayout(context);
        inputRow.setOrientation(HORIZONTAL);
        inputRow.setGravity(Gravity.CENTER_VERTICAL);
        inputRow.setPadding(pad, pad, pad, pad);

        TextView pluginToggle = new TextView(context);
        pluginToggle.setId(AppResources.id(context, "rc_plugin_toggle"));
        pluginToggle.setText("+");
        pluginToggle.setTextSize(24);
        pluginToggle.setPadding(pad, 0, pad, 0);
        pluginToggle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPluginScroller.setVisibility(mPluginScroller.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        inputRow.addView(pluginToggle);

        mEditText = new EditText(context);
        mEditText.setId(AppResources.id(context, "rc_edit_text"));
        inputRow.addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        Button sendButton = new Button(context);
        sendButton.setId(AppResources.id(context, "input_panel_send_btn"));
        sendButton.setText(AppResources.string(context, "rc_send", "Send"));
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        inputRow.addView(sendButton);
        addView(inputRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mPluginScroller = new HorizontalScrollView(context);
        mPluginScroller.setVisibility(GONE);
        mPluginPanel = new LinearLayout(context);
        mPluginPanel.setOrientation(HORIZONTAL);
        mPluginScroller.addView(mPluginPanel);
        addView(mPluginScroller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Binds the bar to a conversation shown by fragment and fills the plugin panel. */
    public void bindToConversation(Fragment fragment, Conversation.ConversationType type, String targetId) {
        mFragment = fragment;
        mConversationType = type;
        mTargetId = targetId;
        mPlugins.clear();
        mPlugins.addAll(RongExtensionManager.getInstance().getExtensionConfig().getPluginModules(type, targetId));
        mPluginPanel.removeAllViews();
        for (int i = 0; i < mPlugins.size(); i++) {
            mPluginPanel.addView(pluginButton(mPlugins.get(i), i));
        }
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onAttachedToExtension(fragment, this);
        }
    }

    private View pluginButton(final IPluginModule plugin, final int index) {
        Context context = getContext();
        int pad = AppResources.dp(context, 8);
        LinearLayout button = new LinearLayout(context);
        button.setOrientation(VERTICAL);
        button.setGravity(Gravity.CENTER_HORIZONTAL);
        button.setPadding(pad, pad, pad, pad);
        // Some plugins keep the context in obtainDrawable and read it in obtainTitle.
        Drawable icon = plugin.obtainDrawable(context);
        ImageView image = new ImageView(context);
        image.setImageDrawable(icon);
        int size = AppResources.dp(context, 48);
        button.addView(image, new LayoutParams(size, size));
        TextView title = new TextView(context);
        title.setText(plugin.obtainTitle(context));
        button.addView(title);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plugin.onClick(mFragment, RongExtension.this, index);
            }
        });
        return button;
    }

    private void sendText() {
        String text = mEditText.getText().toString();
        if (TextUtils.isEmpty(text.trim()) || mConversationType == null) {
            return;
        }
        Message message = Message.obtain(mTargetId, mConversationType, TextMessage.obtain(text));
        IMCenter.getInstance().sendMessage(message, null, null, null);
        mEditText.setText("");
    }

    public EditText getInputEditText() {
        return mEditText;
    }

    public Conversation.ConversationType getConversationType() {
        return mConversationType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    /** Starts the activity for plugin; its result comes back to plugin.onActivityResult. */
    public void startActivityForPluginResult(Intent intent, int requestCode, IPluginModule plugin) {
        if ((requestCode & ~0xff) != 0) {
            throw new IllegalArgumentException("requestCode must be less than 256");
        }
        int index = mResultPlugins.indexOf(plugin);
        if (index < 0) {
            mResultPlugins.add(plugin);
            index = mResultPlugins.size() - 1;
        }
        mFragment.startActivityForResult(intent, ((index + 1) << 8) | requestCode);
    }

    /** Hands a result started by startActivityForPluginResult to its plugin; false if none. */
    public boolean onActivityPluginResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 8) - 1;
        if (index < 0 || index >= mResultPlugins.size()) {
            return false;
        }
        mPluginScroller.setVisibility(GONE);
        mResultPlugins.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
        return true;
    }

    /** Closes the plugin panel; false when it was not open. */
    public boolean collapseExtension() {
        if (mPluginScroller.getVisibility() != VISIBLE) {
            return false;
        }
        mPluginScroller.setVisibility(GONE);
        return true;
    }

    public void onDestroy() {
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            module.onDetachedFromExtension();
        }
    }
}
