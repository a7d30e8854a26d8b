/*
 * Checks that a race-time controller and a user-message thread both start again after a live stop.
 * The controller reads a start time from a local file each time live starts and passes it to its
 * callback, which the test collects in a queue; the message thread sends queued messages and ends
 * its run after a live-stopped message. Each wait polls with a timeout, so a missing value fails
 * as null rather than hanging.
 */
package com.cydanex.client.io;

import static org.junit.Assert.assertEquals;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class RaceTimeControllerTest
{

    @Test(timeout = 10000)
    public void startTimeIsPolledAgainWhenLiveRestarts() throws Exception
    {
        File file = File.createTempFile("starttime", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "1700".getBytes());
        final BlockingQueue<Long> starts = new LinkedBlockingQueue<Long>();
        // The callback decodes each payload as start and stop times and queues the start time; the
        // 36 in the type descriptor is used as it stands.
        RaceTimeController controller = new RaceTimeController(file.toURI().toString(),
                new TypeDescriptor(UUID.randomUUID(), UUID.randomUUID(), 36),
                (data, live) -> starts.add(new DataStartStopTimes(data).getStartTime()));
        // The provider's IO service is never run: subscriptions only queue up.
        ILiveDataProvider provider = new LiveDataProviderTCP(new IOService(),
                new InetSocketAddress(InetAddress.getLoopbackAddress(), 1), false, null, null);
        controller.startLive(provider);
        // The file holds 1700 and the reported start time is 1700000, a factor of 1000.
        assertEquals(Long.valueOf(1700000), starts.poll(5, TimeUnit.SECONDS));
        controller.stopLive();
        // Restarting on the same provider must deliver the start time again, not only on the first
        // start.
        controller.startLive(provider);
        assertEquals(Long.valueOf(1700000), starts.poll(5, TimeUnit.SECONDS));
        controller.stopLive();
    }

    private static UserMessage message(final UserMessage.UserMessageType type, final BlockingQueue<UserMessage.UserMessageType> sent)
    {
        // The anonymous message records its type when sent, so the queue shows which messages went
        // out and in which order.
        return new UserMessage()
        {
            public void sendMessage()
            {
                sent.add(type);
            }

            public UserMessageType getMessageType()
            {
                return type;
            }
        };
    }

    @Test(timeout = 10000)
    public void messagesAreSentAgainWhenLiveRestarts() throws Exception
    {
        final BlockingQueue<UserMessage.UserMessageType> sent = new LinkedBlockingQueue<UserMessage.UserMessageType>();
        UserMessageThread messages = new UserMessageThread();
        messages.startLive();
        messages.addMessage(message(UserMessage.UserMessageType.LIVE_STOPPED, sent));
        assertEquals(UserMessage.UserMessageType.LIVE_STOPPED, sent.poll(5, TimeUnit.SECONDS));
        // The join returns after LIVE_STOPPED is sent, which shows that message ends the thread's
        // run.
        messages.join();
        // Starting live again on the same object after it has ended must send new messages.
        messages.startLive();
        messages.addMessage(message(UserMessage.UserMessageType.LIVE, sent));
        assertEquals(UserMessage.UserMessageType.LIVE, sent.poll(5, TimeUnit.SECONDS));
        // Not awaited; as with the first stop, it lets the thread's run end.
        messages.addMessage(message(UserMessage.UserMessageType.LIVE_STOPPED, sent));
    }
}
