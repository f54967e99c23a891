package com.tencent.qqconnect.tv.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tencent.device.ShadowTXDeviceSDK;
import com.tencent.device.aio.db.DBUtil;
import com.tencent.device.info.TXMessageInfo;
import com.tencent.device.info.TXQQMusicInfo;
import com.tencent.qqconnect.tv.host.SongServer;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Music messages as a phone shares them, and the intent the messages tab opens a player with.
 */
class MusicMessages {

    static final long ALICE = 10001L;

    /** Points the lyric address at the local song server. */
    static void lyricsFromSongServer() throws Exception {
        String url = SongServer.put("/lyric/", new byte[0]);
        TXQQMusicInfo.LYRIC_BASE_URL = url;
    }

    /** Alice shares a song; its lyric, if given, is served at the address the code builds. */
    static void share(String title, int songId, String src, String lyric) throws Exception {
        if (lyric != null) {
            SongServer.put("/lyric/" + songId % 100 + "/" + songId + ".xml", lyric.getBytes("GB2312"));
        }
        String cover = SongServer.put("/cover/" + songId + ".png", png());
        ShadowTXDeviceSDK.phoneSendsMusic(ALICE, "<audio title=\"" + title + "\" summary=\"Singer " + title
                + "\" src=\"" + src + "\" cover=\"" + cover + "\" url=\"http://y/play?songid=" + songId
                + "&amp;x=1\"/>");
        ShadowTXDeviceSDK.settle();
        // messages are ordered by their arrival time (the run's clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
    }

    /** The intent the messages tab opens for the stored music message with this title. */
    static Intent open(Class<?> player, String title) {
        final ArrayList<TXMessageInfo> all = new ArrayList<TXMessageInfo>();
        DBUtil.getInstance().getMessagesByUinWithPaging(null, -1, 20, new DBUtil.OnGetMessagesByUinListener() {
            @Override
            public void onResult(ArrayList<TXMessageInfo> list, int resultCode) {
                all.addAll(list);
            }
        });
        ShadowTXDeviceSDK.settle();
        for (TXMessageInfo msg : all) {
            if (msg.type == 9 && msg.content.contains("\"" + title + "\"")) {
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), player);
                intent.putExtra("AudioPlayerMsg", msg);
                return intent;
            }
        }
        throw new AssertionError("no message " + title);
    }

    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
