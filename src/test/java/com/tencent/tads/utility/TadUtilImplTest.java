package com.tencent.tads.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.tencent.ads.host.AdServerStandIn;
import com.tencent.tads.data.ChannelAdLoader;
import com.tencent.tads.main.IAdUtil;
import com.tencent.tads.main.ITadOrder;
import com.tencent.tads.service.ImpressionConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TadUtilImplTest {
    AdServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn();
        // Both URLs point at this server's port and are set before TadUtilImpl is built.
        ImpressionConfig.getInstance().setAdXmlUrl(server.url("/xml"));
        ImpressionConfig.getInstance().setMonitorUrl(server.url("/monitor"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void posterAndStreamOrdersLoadAndTheirPingsReachTheServer() throws Exception {
        server.addTadOrder("poster", "9001", "http://127.0.0.1/poster-page");
        server.addTadOrder("stream", "9002", "http://127.0.0.1/stream-page");
        IAdUtil adUtil = new TadUtilImpl(RuntimeEnvironment.getApplication());
        // A blocking queue lets the test wait up to 5 s for the listener, which may be called from
        // another thread.
        final BlockingQueue<ITadOrder> got = new ArrayBlockingQueue<ITadOrder>(4);
        IAdUtil.OnAdRefreshListener listener = new IAdUtil.OnAdRefreshListener() {
            @Override
            public void onAdRefresh(ITadOrder order) {
                got.add(order);
            }
        };

        adUtil.requestPosterAd("ch1", "cover1", listener);
        assertEquals("9001", got.poll(5, TimeUnit.SECONDS).getId());
        // The poster order has already arrived, so 100 ms is enough to find the request that asked
        // for loc=poster.
        assertNotNull(server.await("/xml", "loc=poster", 100));

        adUtil.doExposurePing("9001");
        adUtil.doClickPing("9001");
        adUtil.doMindPing("9001", "dislike");
        // These ping URLs come from the served XML: each is /tadping?oid=9001&act= followed by the
        // action, and the mind ping must also carry mind=dislike.
        assertNotNull(server.await("/tadping", "oid=9001&act=exposure", 5000));
        assertNotNull(server.await("/tadping", "oid=9001&act=click", 5000));
        assertNotNull(server.await("/tadping", "oid=9001&act=mind&mind=dislike", 5000));

        adUtil.addChannelAd(new ChannelAdLoader("ch2", listener));
        adUtil.updateChannelAd(new ArrayList<String>(Arrays.asList("ch2")));
        // The first poll already took 9001 off the queue, so this poll must yield the stream order
        // 9002.
        assertEquals("9002", got.poll(5, TimeUnit.SECONDS).getId());
        assertEquals("9002", adUtil.getOrder("9002").getId());
    }
}
