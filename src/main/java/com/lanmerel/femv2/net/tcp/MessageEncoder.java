package com.lanmerel.femv2.net.tcp;

import com.lanmerel.femv2.net.message.YHMessage;
import com.lanmerel.femv2.net.message.YHMessageParser;
import com.lanmerel.femv2.utils.HexUtils;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPromise;
import io.netty.handler.codec.MessageToByteEncoder;

public class MessageEncoder extends MessageToByteEncoder<YHMessage> {

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        super.write(ctx, msg, promise);
        ctx.flush();
    }

    @Override
    protected void encode(ChannelHandlerContext ctx,
                          YHMessage msg,
                          ByteBuf out) throws Exception {

        // Each write flushes the channel after encoding, so a message goes out even when the caller only wrote
        // it without flushing.
        byte[] data = YHMessageParser.parser(msg).array();
        out.writeBytes(data);
        System.out.println(HexUtils.encodeHexStr(data));
    }

}
