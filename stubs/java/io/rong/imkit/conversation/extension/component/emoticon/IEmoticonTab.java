// Stand-in for the RongCloud IM SDK (io.rong.imkit.conversation.extension.component.emoticon
// .IEmoticonTab): a tab of the emoticon board. The input bar here has no emoticon board, so the
// tabs modules return are not shown and the type carries no members.
package io.rong.imkit.conversation.extension.component.emoticon;

public interface IEmoticonTab {
}
