/*
 * Pushes play lists to the bound player service and reads them back. Writes always run as jobs on
 * the priority thread pool. A list of up to MAX_SONG_NUM songs goes over in one call. A longer
 * list is sent in chunks through setPlayListPartially and is then followed by a final call that
 * passes null in place of the list. getPlayList mirrors this on the caller's thread and fetches
 * chunk by chunk when the service reports more than the limit. Every service call first checks
 * that the service is open, and remote failures are only logged, so callers get no error back.
 */
package com.tencent.qqmusicsdk.protocol;

import android.os.RemoteException;

import com.tencent.qqmusicsdk.network.utils.thread.PriorityThreadPool;
import com.tencent.qqmusicsdk.network.utils.thread.ThreadPool;
import com.tencent.qqmusicsdk.player.playlist.PlayListInfo;
import com.tencent.qqmusicsdk.protocol.PlayDefine.PlayMode;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicPlayerUtil
{
    private static final String TAG = "MusicPlayerUtil";

    /**
     * Chunk size for transfers to and from the service. For example, a list of 1,200 songs is sent
     * as 500, 500 and 200.
     */
    public static final int MAX_SONG_NUM = 500;

    /**
     * Reads the songs out of playList and passes both to the private overload, which reuses
     * playList as the carrier object and replaces its list with setPlayList.
     */
    public static void initPlayListAndPlayUsePos(final PlayListInfo playList, final int songPos, final int playMod)
    {
        List<SongInfomation> songs = playList.getPlayList();
        initPlayListAndPlayUsePos(playList, songs, songPos, playMod);
    }

    /**
     * 移除空的和不能播放的歌曲,返回pos处歌曲过滤后所在位置
     * @param infos 歌曲集合
     * @param pos 当前歌曲所在集合位置
     * @param intentKeep 为true时,pos处的歌曲不能播放也会被移除
     */
    private static int songListFilter(List<SongInfomation> infos,int pos,boolean intentKeep){
        // When the list is null or empty, or pos is out of range, nothing is removed and pos comes
        // back unchanged.
        if(infos != null && infos.size() > 0 && pos >-1 && pos < infos.size()){
            SongInfomation selectSong = infos.get(pos);
            // Walks backwards so that removing index i does not shift the indexes still to be
            // visited.
            for(int i=infos.size()-1;i >-1;i--){
                if(infos.get(i) == null)
                    infos.remove(i);
                else if(!infos.get(i).canPlay()){
                    // The selected song is removed when it is unplayable only if intentKeep is
                    // true. Every other null or unplayable entry is removed.
                    if(infos.get(i) == selectSong){
                        if(intentKeep){
                            infos.remove(i);
                        }
                    }else{
                        infos.remove(i);
                    }
                }
            }
            // New position of the selected song, or -1 once it is removed and no equal entry
            // remains. For example, [a, b(unplayable), c] with pos 2 becomes [a, c] and returns 1.
            pos = infos.indexOf(selectSong);
        }
        return pos;
    }

    private static void initPlayListAndPlayUsePos(final PlayListInfo list, List<SongInfomation> playsongs,
            int targetpos, int targetPlayMod)
    {
        final QQMusicManager.LogListener log = QQMusicManager.getLogListener();

        // The job works on this copy, so later adds or removals on the caller's list do not reach
        // it.
        final List<SongInfomation> playSongs = new ArrayList<SongInfomation>();

        playSongs.addAll(playsongs);

        // The toggle command value is turned into the real shuffle-repeat mode before it reaches
        // the service. Any other mode passes through unchanged.
        final int playMod = targetPlayMod == PlayMode.PLAY_MODE_LIST_SHUFFLE_REPEAT_TRIGGER ? PlayMode.PLAY_MODE_LIST_SHUFFLE_REPEAT : targetPlayMod;
        final int index = targetpos;

        log.i(TAG,"playSongs:"+playSongs.size());
        log.i(TAG,"pos:"+targetpos);
        log.i(TAG,"playSongs:"+playSongs.size());
        log.i(TAG,"index:"+index);

        // Up to 500 songs: a single job sets the whole list and starts playback at index in one
        // service call.
        if(playSongs.size()<= MAX_SONG_NUM){
            PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Void>() {

                @Override
                public Void run(ThreadPool.JobContext jc) {
                    log.d(TAG, "initPlayListAndPlayUsePos start initPlayListAndPlayUsePos");
                    list.setPlayList(playSongs);
                    try {
                        // The service may have closed between scheduling the job and running it.
                        // In that case nothing is sent.
                        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                            QQMusicServiceBindHelper.sService.initPlayListAndPlayUsePos(list, index, playMod);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        log.e(TAG, e.toString());
                    }
                    return null;
                }
            });
        }else{
            PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Void>() {
                @Override
                public Void run(ThreadPool.JobContext jc) {
                    log.d(TAG, "initPlayListAndPlayUsePos start initPlayListAndPlayUsePos");
                    try {
                        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                            List<SongInfomation> subList;
                            int limit = MAX_SONG_NUM;
                            // Sends 500-song windows, with max clipping the last one. For example,
                            // 1,100 songs give [0,500), [500,1000) and [1000,1100).
                            for(int i = 0;i<playSongs.size();i+=MAX_SONG_NUM){
                                int max = i+limit < playSongs.size() ? i+limit:playSongs.size();
                                subList = playSongs.subList(i, max);
                                list.setPlayList(subList);
                                QQMusicServiceBindHelper.sService.setPlayListPartially(list);
                            }
                            // Passes null instead of a list, because the songs already went over
                            // in the chunks above. index is a position in the full list, not in a
                            // chunk.
                            QQMusicServiceBindHelper.sService.initPlayListAndPlayUsePos(null, index,playMod);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        log.e(TAG, e.toString());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Uses the same split as above but has no start index or mode. It does not copy playSongs, so
     * each job reads the caller's list when it runs. Nothing is scheduled when the service is
     * closed or playSongs is null.
     */
    public static void initPlayList(final List<SongInfomation> playSongs, final SongInfomation song){
        if (QQMusicServiceBindHelper.isPlayerServiceOpen() && playSongs != null) {
            final PlayListInfo list = new PlayListInfo();
            if(playSongs.size()<= MAX_SONG_NUM) {
                PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Void>() {
                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        list.setPlayList(playSongs);
                        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                            try {
                                QQMusicServiceBindHelper.sService.initPlayList(list,song);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            }else{
                PriorityThreadPool.getDefault().submit(new ThreadPool.Job<Void>() {
                    @Override
                    public Void run(ThreadPool.JobContext jc) {
                        if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
                            List<SongInfomation> subList;
                            try {
                                int limit = MAX_SONG_NUM;
                                for(int i = 0;i<playSongs.size();i+=MAX_SONG_NUM){
                                    int max = i+limit < playSongs.size() ? i+limit:playSongs.size();
                                    subList = playSongs.subList(i, max);
                                    list.setPlayList(subList);
                                    QQMusicServiceBindHelper.sService.setPlayListPartially(list);
                                }
                                // Final call after the chunks, again with a null list, so only
                                // song travels with it.
                                QQMusicServiceBindHelper.sService.initPlayList(null,song);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return null;
                    }
                });
            }
        }
    }


    /**
     * Blocks on each remote call. Returns an empty list when the service is closed. If a remote
     * call throws partway, it returns whatever chunks were gathered before the failure.
     */
    public static List<SongInfomation> getPlayList() {
        List<SongInfomation> songs = new ArrayList<SongInfomation>();
        boolean isOpen = QQMusicServiceBindHelper.isPlayerServiceOpen();
        try {
            if (isOpen) {
                int playListSize = QQMusicServiceBindHelper.sService.getPlayListSize();
                if(playListSize <= MAX_SONG_NUM){
                    PlayListInfo listInfo = QQMusicServiceBindHelper.sService.getPlayList();
                    if(listInfo != null){
                        songs = listInfo.getPlayList();
                    }
                }else{
                    int size = MAX_SONG_NUM;
                    // endPos is clipped to playListSize. For example, 750 songs are fetched as the
                    // ranges 0–500 and 500–750.
                    for(int i =0;i< playListSize; i+=size){
                        int startPos = i;
                        int endPos = startPos+size < playListSize ? startPos+size : playListSize;
                        songs.addAll(QQMusicServiceBindHelper.sService.getPlayListPartially(startPos,endPos));
                    }
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return songs;
    }
}
