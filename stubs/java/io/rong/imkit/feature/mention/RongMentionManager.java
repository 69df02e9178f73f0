// Stand-in for the RongCloud IM SDK (io.rong.imkit.feature.mention.RongMentionManager): keeps the
// "@name " mentions typed into the chat input. mentionMember inserts one at the cursor; edits of
// the input move the mentions after the edit and drop the ones the edit touched;
// getMentionBlockInfo lists them as JSON [{"userId","name","offset","length"}].
package io.rong.imkit.feature.mention;

import android.content.Context;
import android.widget.EditText;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RongMentionManager {
    private static final RongMentionManager sInstance = new RongMentionManager();

    private static class Block {
        final String userId;
        final String name;
        int offset;
        final int length;

        Block(String userId, String name, int offset, int length) {
            this.userId = userId;
            this.name = name;
            this.offset = offset;
            this.length = length;
        }
    }

    private final List<Block> mBlocks = new ArrayList<>();
    private EditText mEditText;
    private boolean mInserting;

    public static RongMentionManager getInstance() {
        return sInstance;
    }

    /**
     * Follows a change of the input: count characters were added at cursorPos (a negative count:
     * removed before cursorPos).
     */
    public void onTextChanged(Context context, Conversation.ConversationType type, String targetId, int cursorPos,
                              int count, String text, EditText editText) {
        if (editText != mEditText) {
            mEditText = editText;
            mBlocks.clear();
        }
        if (mInserting) {
            return;
        }
        int editStart = count >= 0 ? cursorPos : cursorPos + count;
        int editEnd = cursorPos;
        for (Iterator<Block> it = mBlocks.iterator(); it.hasNext(); ) {
            Block block = it.next();
            int blockEnd = block.offset + block.length;
            if (count >= 0 ? (editStart > block.offset && editStart < blockEnd)
                    : (editStart < blockEnd && editEnd > block.offset)) {
                it.remove();
            } else if (block.offset >= editEnd) {
                block.offset += count;
            }
        }
        if (text == null || text.isEmpty()) {
            mBlocks.clear();
        }
    }

    /** Inserts "@name " at the cursor of the input, unless that user is already mentioned. */
    public void mentionMember(UserInfo userInfo) {
        if (userInfo == null || mEditText == null) {
            return;
        }
        for (Block block : mBlocks) {
            if (block.userId.equals(userInfo.getUserId())) {
                return;
            }
        }
        String mention = "@" + userInfo.getName() + " ";
        int cursor = Math.max(0, mEditText.getSelectionStart());
        for (Block block : mBlocks) {
            if (block.offset >= cursor) {
                block.offset += mention.length();
            }
        }
        mInserting = true;
        try {
            mEditText.getText().insert(cursor, mention);
        } finally {
            mInserting = false;
        }
        mBlocks.add(new Block(userInfo.getUserId(), userInfo.getName(), cursor, mention.length()));
    }

    public String getMentionBlockInfo() {
        JSONArray array = new JSONArray();
        try {
            for (Block block : mBlocks) {
                JSONObject json = new JSONObject();
                json.put("userId", block.userId);
                json.put("name", block.name);
                json.put("offset", block.offset);
                json.put("length", block.length);
                array.put(json);
            }
        } catch (JSONException e) {
            // Plain values cannot fail.
        }
        return array.toString();
    }
}
