package com.lanmerel.femv2.activity.tech;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanmerel.femv2.R;
import com.lanmerel.femv2.activity.BaseFragmentActivity;

import io.rong.imkit.userinfo.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.SearchConversationResult;
import io.rong.imlib.model.UserInfo;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the chats while the user types: conversations whose name contains the keyword, and
 * conversations with text messages containing it (with the number of matches). Tapping a
 * conversation opens it; tapping a chat-record entry opens the conversation at the message found,
 * or first lists the matching messages when there are several. Back leaves that list first.
 */
public class SealSearchActivity extends BaseFragmentActivity {
    private static final long SEARCH_DELAY = 300;
    private static final int MESSAGE_PAGE = 100;
    private static final Conversation.ConversationType[] SEARCH_TYPES = {
            Conversation.ConversationType.PRIVATE, Conversation.ConversationType.GROUP};
    private static final String[] SEARCH_OBJECT_NAMES = {"RC:TxtMsg"};

    /** One line of the result list: a section header, or an entry opening something. */
    private static class Row {
        final String title;
        final String subtitle;
        final Conversation conversation;
        final SearchConversationResult records;
        final Message message;

        Row(String title, String subtitle, Conversation conversation, SearchConversationResult records, Message message) {
            this.title = title;
            this.subtitle = subtitle;
            this.conversation = conversation;
            this.records = records;
            this.message = message;
        }

        boolean isHeader() {
            return conversation == null && records == null && message == null;
        }
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Row> mRows = new ArrayList<>();
    private final List<Row> mMainRows = new ArrayList<>();
    private EditText mInput;
    private TextView mEmpty;
    private RowAdapter mAdapter;
    private String mKeyword = "";
    /** The conversation whose matching messages are listed, or null on the main results. */
    private Conversation mOpenedRecords;

    private final Runnable mSearch = new Runnable() {
        @Override
        public void run() {
            search(mInput.getText().toString().trim());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_search);
        mInput = findViewById(R.id.search_input);
        mEmpty = findViewById(R.id.search_empty);
        ListView list = findViewById(R.id.search_result_list);
        mAdapter = new RowAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onRowClick(mRows.get(position));
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mHandler.removeCallbacks(mSearch);
                mHandler.postDelayed(mSearch, SEARCH_DELAY);
            }
        });
    }

    public void onClickBackImg(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (mOpenedRecords != null) {
            mOpenedRecords = null;
            showRows(mMainRows);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(mSearch);
        super.onDestroy();
    }

    // ---- searching ----

    private void search(final String keyword) {
        mKeyword = keyword;
        mOpenedRecords = null;
        mMainRows.clear();
        if (TextUtils.isEmpty(keyword)) {
            showRows(mMainRows);
            mEmpty.setVisibility(View.GONE);
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                if (!keyword.equals(mKeyword)) {
                    return;
                }
                final List<Row> named = new ArrayList<>();
                String lower = keyword.toLowerCase(Locale.getDefault());
                for (Conversation conversation : conversations) {
                    String title = titleOf(conversation);
                    if (title.toLowerCase(Locale.getDefault()).contains(lower)) {
                        named.add(new Row(title, null, conversation, null, null));
                    }
                }
                searchRecords(keyword, named);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                searchRecords(keyword, new ArrayList<Row>());
            }
        });
    }

    private void searchRecords(final String keyword, final List<Row> named) {
        RongIMClient.getInstance().searchConversations(keyword, SEARCH_TYPES, SEARCH_OBJECT_NAMES,
                new RongIMClient.ResultCallback<List<SearchConversationResult>>() {
                    @Override
                    public void onSuccess(List<SearchConversationResult> results) {
                        if (!keyword.equals(mKeyword)) {
                            return;
                        }
                        List<Row> rows = new ArrayList<>();
                        if (!named.isEmpty()) {
                            rows.add(new Row(getString(R.string.chat_search_conversations), null, null, null, null));
                            rows.addAll(named);
                        }
                        if (results != null && !results.isEmpty()) {
                            rows.add(new Row(getString(R.string.chat_search_records), null, null, null, null));
                            for (SearchConversationResult result : results) {
                                rows.add(new Row(titleOf(result.getConversation()),
                                        getString(R.string.chat_search_related_count, result.getMatchCount()),
                                        null, result, null));
                            }
                        }
                        mMainRows.clear();
                        mMainRows.addAll(rows);
                        if (mOpenedRecords == null) {
                            showRows(mMainRows);
                        }
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        onSuccess(null);
                    }
                });
    }

    /** Lists the messages of one conversation that contain the keyword (or opens the only one). */
    private void openRecords(final SearchConversationResult records) {
        final Conversation conversation = records.getConversation();
        final String keyword = mKeyword;
        RongIMClient.getInstance().searchMessages(conversation.getConversationType(), conversation.getTargetId(),
                keyword, MESSAGE_PAGE, 0, new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> messages) {
                        if (!keyword.equals(mKeyword) || messages == null || messages.isEmpty()) {
                            return;
                        }
                        if (messages.size() == 1) {
                            openConversation(conversation, messages.get(0).getSentTime());
                            return;
                        }
                        List<Row> rows = new ArrayList<>();
                        rows.add(new Row(titleOf(conversation), null, null, null, null));
                        for (Message message : messages) {
                            rows.add(new Row(senderOf(message), textOf(message) + "  "
                                    + DateFormat.format("yyyy-MM-dd HH:mm", message.getSentTime()),
                                    conversation, null, message));
                        }
                        mOpenedRecords = conversation;
                        showRows(rows);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        if (keyword.equals(mKeyword)) {
                            openConversation(conversation, 0);
                        }
                    }
                });
    }

    private void onRowClick(Row row) {
        if (row.isHeader()) {
            return;
        }
        if (row.records != null) {
            openRecords(row.records);
        } else {
            openConversation(row.conversation, row.message != null ? row.message.getSentTime() : 0);
        }
    }

    /** Opens the chat; indexTime > 0 opens it at the message sent then. */
    private void openConversation(Conversation conversation, long indexTime) {
        Intent intent = new Intent(this, MyConversationActivity.class);
        intent.putExtra("ConversationType", conversation.getConversationType().getName().toLowerCase(Locale.ROOT));
        intent.putExtra("targetId", conversation.getTargetId());
        intent.putExtra("title", titleOf(conversation));
        if (indexTime > 0) {
            intent.putExtra("indexTime", indexTime);
        }
        startActivity(intent);
    }

    private void showRows(List<Row> rows) {
        List<Row> copy = new ArrayList<>(rows);
        mRows.clear();
        mRows.addAll(copy);
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mRows.isEmpty() && !TextUtils.isEmpty(mKeyword) ? View.VISIBLE : View.GONE);
    }

    // ---- names and texts ----

    private String titleOf(Conversation conversation) {
        if (!TextUtils.isEmpty(conversation.getConversationTitle())) {
            return conversation.getConversationTitle();
        }
        if (conversation.getConversationType() == Conversation.ConversationType.GROUP) {
            Group group = RongUserInfoManager.getInstance().getGroupInfo(conversation.getTargetId());
            if (group != null && !TextUtils.isEmpty(group.getName())) {
                return group.getName();
            }
        } else {
            String name = nameOf(conversation.getTargetId());
            if (name != null) {
                return name;
            }
        }
        return conversation.getTargetId();
    }

    private String senderOf(Message message) {
        String name = nameOf(message.getSenderUserId());
        return name != null ? name : String.valueOf(message.getSenderUserId());
    }

    private String nameOf(String userId) {
        UserInfo user = RongUserInfoManager.getInstance().getUserInfo(userId);
        if (user == null) {
            return null;
        }
        if (!TextUtils.isEmpty(user.getAlias())) {
            return user.getAlias();
        }
        return TextUtils.isEmpty(user.getName()) ? null : user.getName();
    }

    private static String textOf(Message message) {
        if (message.getContent() instanceof TextMessage) {
            return ((TextMessage) message.getContent()).getContent();
        }
        List<String> words = message.getContent() != null ? message.getContent().getSearchableWord() : null;
        return words == null || words.isEmpty() ? "" : TextUtils.join(" ", words);
    }

    // ---- list ----

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mRows.size();
        }

        @Override
        public Object getItem(int position) {
            return mRows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return mRows.get(position).isHeader() ? 0 : 1;
        }

        @Override
        public boolean isEnabled(int position) {
            return !mRows.get(position).isHeader();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = mRows.get(position);
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = newItem(row.isHeader());
            }
            TextView title = (TextView) item.getChildAt(0);
            TextView subtitle = (TextView) item.getChildAt(1);
            title.setText(row.title);
            subtitle.setText(row.subtitle);
            subtitle.setVisibility(TextUtils.isEmpty(row.subtitle) ? View.GONE : View.VISIBLE);
            return item;
        }

        private LinearLayout newItem(boolean header) {
            float density = getResources().getDisplayMetrics().density;
            int padH = (int) (16 * density);
            int padV = (int) ((header ? 6 : 10) * density);
            LinearLayout item = new LinearLayout(SealSearchActivity.this);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setPadding(padH, padV, padH, padV);
            item.setBackgroundColor(ContextCompat.getColor(SealSearchActivity.this,
                    header ? R.color.page_bg : R.color.white));
            TextView title = new TextView(SealSearchActivity.this);
            title.setTextColor(ContextCompat.getColor(SealSearchActivity.this, header ? R.color.text_gray : R.color.black));
            title.setTextSize(header ? 13 : 16);
            if (!header) {
                title.setTypeface(Typeface.DEFAULT_BOLD);
            }
            TextView subtitle = new TextView(SealSearchActivity.this);
            subtitle.setTextColor(ContextCompat.getColor(SealSearchActivity.this, R.color.text_gray));
            subtitle.setTextSize(13);
            subtitle.setMaxLines(2);
            item.addView(title);
            item.addView(subtitle);
            return item;
        }
    }
}
