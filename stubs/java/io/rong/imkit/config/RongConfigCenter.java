// Stand-in for the RongCloud IM SDK (io.rong.imkit.config.RongConfigCenter): where the app plugs its
// row providers into the conversation screen (message providers) and the conversation list
// (conversation providers, data processor, click behaviour). The SDK registers its own text and
// file message providers and a default row for every other message and every conversation.
package io.rong.imkit.config;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spannable;

import io.rong.imkit.conversation.messgelist.provider.BaseMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.FileMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.TextMessageItemProvider;
import io.rong.imkit.conversation.messgelist.provider.UnknownMessageItemProvider;
import io.rong.imkit.conversationlist.model.BaseUiConversation;
import io.rong.imkit.conversationlist.provider.BaseConversationProvider;
import io.rong.imkit.model.UiMessage;
import io.rong.imkit.widget.adapter.IViewProvider;
import io.rong.imkit.widget.adapter.ProviderManager;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

import java.util.List;

public class RongConfigCenter {
    private static final ConversationConfig sConversationConfig = new ConversationConfig();
    private static final ConversationListConfig sConversationListConfig = new ConversationListConfig();

    public static ConversationConfig conversationConfig() {
        return sConversationConfig;
    }

    public static ConversationListConfig conversationListConfig() {
        return sConversationListConfig;
    }

    public static class ConversationConfig {
        private final ProviderManager<UiMessage> mProviders = new ProviderManager<>(new UnknownMessageItemProvider());

        ConversationConfig() {
            mProviders.addProvider(new TextMessageItemProvider());
            mProviders.addProvider(new FileMessageItemProvider());
        }

        public ProviderManager<UiMessage> getMessageListProvider() {
            return mProviders;
        }

        public void addMessageProvider(IViewProvider<UiMessage> provider) {
            mProviders.addProvider(provider);
        }

        public void replaceMessageProvider(Class<?> oldProviderClass, IViewProvider<UiMessage> provider) {
            mProviders.replaceProvider(oldProviderClass, provider);
        }

        /**
         * The one-line text of a message for the conversation list: from the newest provider that
         * takes this type and gives one, else the message type in brackets.
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        public Spannable getMessageSummary(Context context, MessageContent content) {
            if (content == null) {
                return new SpannableString("");
            }
            List<IViewProvider<UiMessage>> providers = mProviders.getProviders();
            for (int i = providers.size() - 1; i >= 0; i--) {
                if (providers.get(i) instanceof BaseMessageItemProvider) {
                    BaseMessageItemProvider provider = (BaseMessageItemProvider) providers.get(i);
                    if (provider.isSummaryType(content)) {
                        Spannable summary = provider.getSummarySpannable(context, content);
                        if (summary != null) {
                            return summary;
                        }
                    }
                }
            }
            return new SpannableString("[" + MessageContent.objectNameOf(content) + "]");
        }
    }

    public static class ConversationListConfig {
        private final ProviderManager<BaseUiConversation> mProviders = new ProviderManager<>(new BaseConversationProvider());
        private DataProcessor<Conversation> mDataProcessor;
        private ConversationListBehaviorListener mBehaviorListener;

        public ProviderManager<BaseUiConversation> getProviderManager() {
            return mProviders;
        }

        public void setDataProcessor(DataProcessor<Conversation> dataProcessor) {
            mDataProcessor = dataProcessor;
        }

        public DataProcessor<Conversation> getDataProcessor() {
            return mDataProcessor;
        }

        public void setBehaviorListener(ConversationListBehaviorListener listener) {
            mBehaviorListener = listener;
        }

        public ConversationListBehaviorListener getBehaviorListener() {
            return mBehaviorListener;
        }
    }
}
