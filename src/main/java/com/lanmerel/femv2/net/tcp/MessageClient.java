/*
 * Connects to a TCP server that exchanges YHMessage objects, installing the message encoder and
 * decoder in each channel pipeline and answering heartbeat ticks with a heartbeat message.
 */
package com.lanmerel.femv2.net.tcp;

import com.lanmerel.femv2.net.message.YHMessage;
import com.lanmerel.femv2.net.message.YHMessageFactory;

import io.netty.channel.ChannelHandler;

import java.util.List;

import net.CodecInitializer;
import net.IoDriver;
import net.TcpClient;

public class MessageClient extends TcpClient<YHMessage, YHMessage> {

    public MessageClient(String ip,
                         int port,
                         IoDriver ioDriver) {
        super(ip, port, ioDriver);

        codec(new CodecInitializer() {

            @Override
            public void initPipeline(List<ChannelHandler> pipeline) {
                // New instances on every call matter for the decoder, which keeps its unparsed
                // bytes in an instance field.
                pipeline.add(new MessageEncoder());
                pipeline.add(new MessageDecoder());
            }
        });
    }

    @Override
    public void heartbeat() {
        try {
            YHMessage message = YHMessageFactory.heartbeat();
            this.session.writeAndFlush(message);

        } catch (Exception ex) {
            // A failed heartbeat is only printed and is not rethrown to the caller.
            ex.printStackTrace();
        }
    }
}
