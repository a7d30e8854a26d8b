/*
 * Checks how stored-data fetching behaves when it is stopped and restarted while a fetch is still
 * running, and that stopping works without listeners. A Blocking type controller halts inside its
 * first stored-data check until the test releases it, which lets a test stop and restart at a
 * known point. The Threads executor records each thread it starts, so a test can count fetch runs
 * and join them. Progress and Events count the begin, end and stopped callbacks and expose latches
 * that the tests wait on with a timeout.
 */
package com.cydanex.client.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;

import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataControllerAsioTest
{

    /** Runs each task on a daemon thread of its own. */
    private static class Threads implements Executor
    {
        /**
         * Written under the executor's lock and read by the tests to count how many fetch runs
         * were started.
         */
        final List<Thread> started = new ArrayList<Thread>();

        public synchronized void execute(Runnable task)
        {
            Thread t = new Thread(task);
            t.setDaemon(true);
            started.add(t);
            t.start();
        }
    }

    /**
     * Begin and end are synchronized because they are called from fetch threads while the test
     * reads the counts; the latch opens on the first end.
     */
    private static class Progress implements IStoredDataProgress
    {
        int begins, ends;
        final CountDownLatch ended = new CountDownLatch(1);

        public synchronized void begin()
        {
            begins++;
        }

        public synchronized void end()
        {
            ends++;
            ended.countDown();
        }

        public void progress(long num, long den)
        {
        }

        public void error(String message)
        {
        }
    }

    private static class Events implements DataControllerAsio.Listener
    {
        /**
         * Runs inside storedDataEnd, on the thread that reports the end, so a test can act at that
         * exact moment.
         */
        Runnable onEnd;
        final CountDownLatch stopped = new CountDownLatch(1);

        public void liveDataConnected() {}
        public void liveDataDisconnected() {}
        public void liveDataConnectError(String error) {}
        public void storedDataBegin() {}
        public void storedDataProgress(float rel) {}
        public void storedDataError(String error) {}

        public void storedDataEnd()
        {
            if (onEnd != null)
                onEnd.run();
        }

        public void stopped()
        {
            stopped.countDown();
        }
    }

    /** A controller whose first stored check waits for release. */
    private static class Blocking extends TypeController
    {
        final CountDownLatch inCheck = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        IStoredDataProgress progress;

        Blocking()
        {
            // The type descriptor only gives the controller an identity; the value 21 is used as
            // it stands.
            super(new TypeDescriptor(UUID.randomUUID(), 21));
        }

        public void liveData(byte[] bytes)
        {
        }

        @Override
        public void startStored(IStoredDataProvider storedProvider, Executor executor, IStoredDataProgress storedProgress)
        {
            // Keeps the progress the controller was given, so a test can report through it
            // directly.
            progress = storedProgress;
            super.startStored(storedProvider, executor, storedProgress);
        }

        @Override
        protected void checkStoredData()
        {
            // Only the first check blocks; every later check returns at once, so the fetch can
            // finish after release.
            if (inCheck.getCount() == 0)
                return;
            inCheck.countDown();
            try
            {
                // An interrupt ends the wait without failing, and the check returns as if
                // released.
                release.await();
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    private static IStoredDataProvider stored() throws Exception
    {
        return StoredDataProviderFactory.createFromUri(Files.createTempDirectory("stored").toUri(), null);
    }

    @Test
    public void restartInMidCheckGoesOnInTheSameRun() throws Exception
    {
        Blocking c = new Blocking();
        Threads threads = new Threads();
        Progress first = new Progress(), second = new Progress();
        c.startStored(stored(), threads, first);
        // Waits until the fetch thread is inside the blocked check, so the stop and restart below
        // happen mid-check.
        c.inCheck.await();
        c.stopStored();
        c.startStored(stored(), threads, second);
        c.release.countDown();
        try
        {
            // A second run counted down the same requests as the first and looped for ever.
            assertEquals(1, threads.started.size());
            // The restart continues the run already in progress instead of starting a second
            // thread, and the second progress listener receives its end.
            assertTrue(second.ended.await(2, TimeUnit.SECONDS));
            threads.started.get(0).join(2000);
            assertFalse(threads.started.get(0).isAlive());
            // "1 0 1 1": the first listener began but never ended, and the second began and ended
            // once each.
            assertEquals("1 0 1 1", first.begins + " " + first.ends + " " + second.begins + " " + second.ends);
        }
        finally
        {
            c.stopStored();
        }
    }

    @Test
    public void restartInMidFetchBeginsAndEndsAgain() throws Exception
    {
        Blocking c = new Blocking();
        Progress progress = new Progress();
        TypeControllerCollection all = new TypeControllerCollection(null, stored(), new Threads(), progress);
        all.add(c);
        all.startStored();
        c.inCheck.await();
        all.stopStored();
        all.startStored();
        c.release.countDown();
        assertTrue(progress.ended.await(2, TimeUnit.SECONDS));
        // "2 1": each start reports a begin on the shared listener, but the two starts finish as
        // one fetch with one end.
        assertEquals("2 1", progress.begins + " " + progress.ends);
        all.stopStored();
    }

    @Test
    public void errorWithoutProgressListener() throws Exception
    {
        Blocking c = new Blocking();
        // A null progress listener; reporting an error through the progress the controller was
        // handed must not throw.
        TypeControllerCollection all = new TypeControllerCollection(null, stored(), new Threads(), null);
        all.add(c);
        all.startStored();
        c.progress.error("no stored data");
        c.release.countDown();
        all.stopStored();
    }

    @Test
    public void stopsWithoutListener() throws Exception
    {
        IOService io = new IOService();
        // Null listener; each start and stop still returns true.
        DataControllerAsio dc = new DataControllerAsio(io, new Threads(),
                LiveDataProviderFactory.createFromUri(new URI("tcp://127.0.0.1:1"), io, "u", "p"), stored(), null);
        assertTrue(dc.startLive());
        assertTrue(dc.stopLive());
        assertTrue(dc.startStored());
        assertTrue(dc.stopStored());
    }

    @Test
    public void stopStoredWhileTheLastFetchEnds() throws Exception
    {
        IOService io = new IOService();
        Events events = new Events();
        final DataControllerAsio dc = new DataControllerAsio(io, new Threads(), null, stored(), events);
        final Thread stopper = new Thread(() -> dc.stopStored());
        final CountDownLatch stopping = new CountDownLatch(1);
        stopper.setDaemon(true);
        // The stop waits for the controller, which the fetch thread holds while it ends.
        events.onEnd = () -> {
            stopper.start();
            // Spins until the stopper is blocked on a monitor, which proves it is waiting for the
            // controller, or has already finished.
            while (stopper.getState() != Thread.State.BLOCKED && stopper.isAlive())
                Thread.yield();
            stopping.countDown();
        };
        Blocking c = new Blocking();
        c.release.countDown();
        dc.add(c);
        assertTrue(dc.startStored());
        // The end callback ran and the stopper reached its wait while the fetch thread still held
        // the controller.
        assertTrue(stopping.await(2, TimeUnit.SECONDS));
        stopper.join(2000);
        assertFalse(stopper.isAlive());
        // A zero timeout only checks that the stopped event has already fired; it does not wait.
        assertTrue(events.stopped.await(0, TimeUnit.SECONDS));
    }

    @Test
    public void storedStopsOnTheIOThreadOnceFetchesEnd() throws Exception
    {
        IOService io = new IOService();
        Events events = new Events();
        DataControllerAsio dc = new DataControllerAsio(io, new Threads(), null, stored(), events);
        Blocking c = new Blocking();
        c.release.countDown();
        dc.add(c);
        assertTrue(dc.startStored());
        // IOService.run returns once no work is left, so the loop ending within two seconds means
        // the stored stop was run on this thread and nothing more stayed queued.
        Thread loop = new Thread(() -> io.run());
        loop.setDaemon(true);
        loop.start();
        loop.join(2000);
        assertFalse(loop.isAlive());
        assertTrue(events.stopped.await(0, TimeUnit.SECONDS));
    }
}
