// Stand-in for the RongCloud IM SDK (io.rong.message.CommandMessage): a command (name + data) sent
// between clients; not stored in the conversation and not counted (flag NONE).
package io.rong.message;

import android.os.Parcel;

import io.rong.common.ParcelUtils;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import org.json.JSONObject;

@MessageTag(value = "RC:CmdMsg", flag = MessageTag.NONE)
public class CommandMessage extends MessageContent {
    private String name;
    private String data;

    public static CommandMessage obtain(String name, String data) {
        CommandMessage message = new CommandMessage();
        message.name = name;
        message.data = data;
        return message;
    }

    public CommandMessage() {
    }

    public CommandMessage(byte[] bytes) {
        JSONObject json = parse(bytes);
        name = json.optString("name", null);
        data = json.optString("data", null);
    }

    public CommandMessage(Parcel in) {
        name = ParcelUtils.readFromParcel(in);
        data = ParcelUtils.readFromParcel(in);
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }

    @Override
    public byte[] encode() {
        return toBytes(new JSONObject(), json -> {
            json.put("name", name);
            json.put("data", data);
        });
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, name);
        ParcelUtils.writeToParcel(dest, data);
    }

    public static final Creator<CommandMessage> CREATOR = creatorOf(CommandMessage::new, CommandMessage[]::new);
}
