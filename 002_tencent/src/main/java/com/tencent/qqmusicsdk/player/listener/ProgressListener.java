/*
 * Keeps a list of ProgressInterface listeners and notifies them of progress on a timer while the
 * player is playing. Player state callbacks call startProgressEventHandler when playback or
 * buffering begins. That posts a message which, each time it is handled, notifies every listener
 * and reposts itself every 800 ms while the engine reports playing. Each start or stop bumps
 * curWhat, so only messages of the newest generation are acted on and older ones are dropped.
 * Listener changes, notification and generation changes all synchronise on mLock. A shared
 * instance is obtained through getInstance; programStart clears it.
 */
package com.tencent.qqmusicsdk.player.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqmusicsdk.protocol.PlayStateHelper;
import com.tencent.qqmusicsdk.sdklog.SDKLog;
import com.tencent.qqmusicsdk.service.QQMusicServiceBindHelper;

import java.util.ArrayList;

public class ProgressListener
{
  private static final String TAG = "ProgressHelper";
  private static Context mContext;
  private static ProgressListener mInstance;
  private int curWhat;
  private Handler mHandler = new Handler()
  {
    public void handleMessage(Message msg)
    {
      // Shares mLock with startProgressEventHandler and stopProgressEventHandler, so a generation
      // change cannot interleave with a tick.
      synchronized (ProgressListener.this.mLock)
      {
        // Only the latest generation of progress messages keeps polling
        if (ProgressListener.this.curWhat == msg.what)
        {
          ProgressListener.this.reflushProgress();
          if (QQMusicServiceBindHelper.isPlayerServiceOpen()) {
            try
            {
              boolean isPlaying = PlayStateHelper.isPlayingForEngine();
              if (isPlaying)
              {
                // Polling continues only while the engine reports playing. Once it stops, or the
                // service is closed, no further tick is posted until the next
                // startProgressEventHandler.
                ProgressListener.this.mHandler.sendEmptyMessageDelayed(msg.what, 800L);
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        }
        return;
      }
    }
  };
  private final Object mLock;
  private ArrayList<ProgressInterface> mProgressInterfaces;
  
  public ProgressListener()
  {
    this.mProgressInterfaces = new ArrayList<ProgressInterface>();
    this.mLock = new Object();
    this.curWhat = 0;
    Context context = QQMusicServiceBindHelper.getContext();
    programStart(context);
  }
  
  /**
   * Sets the stored context and drops the shared instance, so the next getInstance builds a new
   * listener with an empty listener list.
   */
  public static void programStart(Context ctx)
  {
    mContext = ctx;
    mInstance = null;
  }
  
  public static synchronized ProgressListener getInstance()
  {
    if (mInstance == null)
    {
      // The constructor calls programStart, which sets mInstance to null, but this assignment runs
      // after the constructor, so the new object is still the one stored and returned.
      mInstance = new ProgressListener();
    }
    return mInstance;
  }
  
  public void bufferStateChangedForProgress(int oldState, int newState)
  {
    // Polling starts only on the transition into state 1; staying in state 1 does not restart it.
    boolean lastStateIsBuffer = oldState == 1;
    boolean newStateIsBuffer = newState == 1;
    if (!lastStateIsBuffer && newStateIsBuffer)
    {
      startProgressEventHandler();
    }
  }
  
  public void playStateChangedForProgress(int oldState, int newState)
  {
    boolean lastStateIsPlay = PlayStateHelper.isPlayingForEngine(oldState);
    boolean newStateIsPlay = PlayStateHelper.isPlayingForEngine(newState);
    if (!lastStateIsPlay && newStateIsPlay) {
      startProgressEventHandler();
    }
    // Stopping or pausing ends polling at the next tick, so listeners get one immediate update
    // that reflects the final position.
    if ((PlayStateHelper.isStopedForUI(newState)) || (PlayStateHelper.isPausedForUI(newState))) {
      reflushAtOnce();
    }
  }
  
  public void reflushAtOnce()
  {
    synchronized (this.mLock)
    {
      reflushProgress();
      return;
    }
  }
  
  /**
   * Callers must already hold mLock. A listener whose call throws, for example because its process
   * has died, is logged and stays registered, and the remaining listeners are still notified.
   */
  private void reflushProgress()
  {
    if (this.mProgressInterfaces == null) {
      return;
    }
    for (ProgressInterface progressInterface : this.mProgressInterfaces)
    {
      try
      {
        progressInterface.progressChanged();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        SDKLog.e("ProgressHelper", "[reflushProgress] " + e.toString());
      }
    }
  }
  
  public void removeProgressInterface(ProgressInterface progressInterface)
  {
    synchronized (this.mLock)
    {
      if (progressInterface != null && this.mProgressInterfaces != null
          && this.mProgressInterfaces.contains(progressInterface))
      {
        this.mProgressInterfaces.remove(progressInterface);
      }
      return;
    }
  }
  
  public void setProgressInterface(ProgressInterface progressInterface)
  {
    synchronized (this.mLock)
    {
      // A listener without a binder is rejected. Duplicates are detected with contains, which uses
      // equals, so adding the same object again has no effect.
      if (progressInterface != null && progressInterface.asBinder() != null && this.mProgressInterfaces != null)
      {
        if (!this.mProgressInterfaces.contains(progressInterface)) {
          this.mProgressInterfaces.add(progressInterface);
        }
      }
      else
      {
        SDKLog.e("ProgressHelper", "[setProgressInterface] progressInterface==null?" + (progressInterface == null));
      }
      return;
    }
  }
  
  /**
   * Example: with curWhat at 3, pending message 3 is removed, curWhat becomes 4, and message 4
   * fires after 500 ms. A message 3 already being dispatched finds a mismatch and does nothing.
   */
  public void startProgressEventHandler()
  {
    synchronized (this.mLock)
    {
      this.mHandler.removeMessages(this.curWhat);
      this.curWhat = (1 + this.curWhat);
      this.mHandler.sendEmptyMessageDelayed(this.curWhat, 500L);
      return;
    }
  }
  
  public void stopProgressEventHandler()
  {
    synchronized (this.mLock)
    {
      // Removes the pending tick and advances the generation without posting a new one, so a tick
      // already in flight is also ignored.
      this.mHandler.removeMessages(this.curWhat);
      this.curWhat = (this.curWhat + 1);
      return;
    }
  }
}
