/*
 * Displays the media files of one folder as a list of thumbnails for a TV screen and lets the user
 * toggle a selection on each item by clicking it. The hosting activity's delete callback then
 * removes the selected files from disk and from the list. The adapter keeps the caller's file-name
 * and selected-name lists by reference and changes both in place. Binding loads each thumbnail
 * with Glide, shows the selection mark and installs click and focus listeners. The focus listener
 * centers the focused item, animates its shadow and installs a key listener that shakes the list
 * at either end.
 */
package com.tencent.qqconnect.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tencent.device.QLog;
import com.tencent.qqconnect.tv.R;
import com.tencent.qqconnect.tv.activity.AlbumDelActivity;
import com.tencent.qqconnect.tv.animatorhelper.ScaleAnimForShadow;
import com.tencent.qqconnect.tv.animatorhelper.ShakeAnimator;
import com.tencent.qqconnect.tv.callback.OnDelAllImageListener;
import com.tencent.qqconnect.tv.callback.OnDelImageListener;
import com.tencent.qqconnect.tv.callback.OnSelectImageListener;
import com.tencent.qqconnect.tv.view.FocusDealRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlbumDelAdapter extends RecyclerView.Adapter<AlbumDelAdapter.MyViewHolder>{

    /**
     * The constructor replaces this empty list with the caller's list, so removals made here also
     * change the caller's list.
     */
    private ArrayList<String> mFileName = new ArrayList<String>();

    private Context mContext;

    private LayoutInflater mInflater;

    private OnItemClickListener mOnItemClickListener;

    private String mFolderPath;

    //被选中的图片的文件名列表集合
    private List<String> mSelectFileNames;
    /**
     * Each click calls this without a null check, so it must be set before the user clicks an
     * item.
     */
    private OnSelectImageListener mSelectImageListener;

    /**
     * Optional. It is only called after a deletion empties the list.
     */
    private OnDelAllImageListener mDelAllImageListener;

    /**
     * Used to center the focused item and as the target of the shake animation at the list edges.
     */
    private final FocusDealRecyclerView mRecyclerView;

    public void setOnSelectImageListener(OnSelectImageListener listener){
        this.mSelectImageListener = listener;
    }

    public void setOnDelAllImageListener(OnDelAllImageListener listener){
        this.mDelAllImageListener = listener;
    }

    /**
     * The delete callback is registered only when the context is an AlbumDelActivity. With any
     * other context, nothing here triggers deleteSelectFile.
     */
    public AlbumDelAdapter(Context context, ArrayList<String> fileName,
                           String foldPath, ArrayList<String> selectFileNames,
                           FocusDealRecyclerView recyclerView){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mFileName = fileName;
        mFolderPath = foldPath;

        mSelectFileNames = selectFileNames;
        mRecyclerView = recyclerView;
        if(mContext instanceof AlbumDelActivity){
            ((AlbumDelActivity) mContext).setOnDelImageListenter(new OnDelImageListener() {
                @Override
                public void onDeleteImage() {
                    deleteSelectFile();
                }
            });
        }
    }

    /**
     * Each selected name becomes the path folder + "/" + name. An item is removed from the display
     * only if the file existed, the delete succeeded and the name is still listed.
     */
    private void deleteSelectFile(){
        for(String filename : mSelectFileNames){
            String filepath = mFolderPath + "/" + filename;
            File myFile = new File(filepath);
            if(myFile.exists()){
                boolean isSuccess = myFile.delete();
                if(isSuccess && mFileName.contains(filename)){
                    // The index is read before removal so that notifyItemRemoved gets the item's
                    // old position. For example, with [a, b, c] and b selected, pos is 1 and the
                    // list becomes [a, c].
                    int pos = mFileName.indexOf(filename);
                    mFileName.remove(filename);
                    notifyItemRemoved(pos);

                }
            }
        }
        // The selection is cleared even when some deletes failed, so those files stay listed but
        // unselected.
        mSelectFileNames.clear();
        // The listener fires only when every listed file has been removed.
        if(mFileName.size() == 0){
            if(mDelAllImageListener != null){
                mDelAllImageListener.onDelAllImage(true);
            }
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = mInflater.inflate(R.layout.item_album,
                parent, false);
        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }
    class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView mAlbumImage;
        ImageView mAlbumImageSelector;
        ImageView mAlbumVideoIndicator;

        public MyViewHolder(View itemView) {
            super(itemView);
            mAlbumImage = (ImageView)itemView.findViewById(R.id.id_item_album_image);
            mAlbumImageSelector = (ImageView)itemView.findViewById(R.id.id_item_album_select);
            mAlbumVideoIndicator = (ImageView)itemView.findViewById(R.id.id_item_album_video);
        }
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Uses the holder's layout position rather than the position argument to index the shared
        // list.
        int pos = holder.getLayoutPosition();
        String imagepath = mFolderPath + "/" + mFileName.get(pos);
        // The suffix test is case-sensitive and has no dot, so it matches only names ending in
        // lowercase "mp4".
        if (mFileName.get(pos).endsWith("mp4")) {
            holder.mAlbumVideoIndicator.setVisibility(View.VISIBLE);
        }else{
            holder.mAlbumVideoIndicator.setVisibility(View.GONE);
        }
        // Glide loads the file from its path and shows the default picture if loading fails.
        Glide.with(mContext).load(imagepath)
                .error(R.drawable.picture_default)
                .into(holder.mAlbumImage);
        // Setting the mark from the selection list on every bind keeps recycled views from showing
        // a stale state.
        if(mSelectFileNames.contains(mFileName.get(pos))){
            holder.mAlbumImageSelector.setImageResource(R.drawable.icon_selected);
        }else{
            holder.mAlbumImageSelector.setImageResource(R.drawable.icon_select);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read again at click time because deletions may have shifted this
                // item since it was bound.
                final int pos = holder.getLayoutPosition();
                if(mSelectFileNames.contains(mFileName.get(pos))){
                    holder.mAlbumImageSelector.setImageResource(R.drawable.icon_select);
                    mSelectFileNames.remove(mFileName.get(pos));
                    // The listener receives the live selection list, not a copy.
                    mSelectImageListener.onSelectImage(mSelectFileNames);
                }else{
                    holder.mAlbumImageSelector.setImageResource(R.drawable.icon_selected);
                    mSelectFileNames.add(mFileName.get(pos));
                    mSelectImageListener.onSelectImage(mSelectFileNames);
                }
            }
        });

        // The dimension is truncated to whole pixels and used as the end padding of the shadow
        // animation.
        final int endPad = (int)(mContext.getResources().getDimension(R.dimen.album_item_pad));
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                holder.getLayoutPosition();
                // The key listener is reinstalled on every focus change, so the position it
                // captures is current when the item gains focus.
                setItemViewKeyListener(v,holder);
                if(hasFocus){
                    mRecyclerView.smoothToCenter(v);
                    // When focus is gained, the shadow drawable is applied and the item animates
                    // from scale 1.0 to 1.3 and padding 0 to endPad over 300 ms. Losing focus runs
                    // the same animation in reverse.
                    ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView, R.drawable.album_select_2,
                                                                0, endPad, 1.0f, 1.3f, 300l);
                }else {
                    ScaleAnimForShadow.setScaleAnimForShadowBg(holder.itemView, 0,
                                                                endPad, 0, 1.3f, 1.0f, 300l);
                }
            }
        });
    }

    // Shakes the list when moving past the first or last items, and handles back
    public void setItemViewKeyListener(final View itemView, final MyViewHolder holder) {
        // Captured once when the listener is installed. The focus listener refreshes it by
        // reinstalling.
        final int position = holder.getLayoutPosition();
        itemView.setOnKeyListener(new View.OnKeyListener() {
                                      @Override
                                      public boolean onKey(View v, int keyCode, KeyEvent event) {
                                          // Key-up events pass through, so only key-down events
                                          // trigger the edge and back handling.
                                          if (event.getAction() == KeyEvent.ACTION_UP) {
                                              return false;
                                          } else {
                                              if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                                  // For example, with 10 items, positions 8 and 9
                                                  // consume the right key and shake the list by -20
                                                  // over 400 ms instead of moving focus.
                                                  if (position == getItemCount() - 1
                                                          || position == getItemCount() - 2) {

                                                      ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, -20, 400l);
                                                      QLog.w("solo", 4,
                                                              "----最后一个item按右键保持不动 ");
                                                      return true;
                                                  }

                                              } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                                                  // Positions 0 and 1 consume the left key and shake
                                                  // the list the other way by 20.
                                                  if (position == 0 || position == 1) {
                                                      ShakeAnimator.startTranslateByPropertyAnim(mRecyclerView, 20, 400l);

                                                      QLog.w("solo", 4,
                                                              "----" + "第" + position + "item按左键保持不动");
                                                      return true;
                                                  }
                                              } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                                                  // Back is passed on to the activity and consumed
                                                  // only when the view's context is an
                                                  // AlbumDelActivity.
                                                  if (v.getContext() instanceof AlbumDelActivity) {
                                                      ((AlbumDelActivity) v.getContext()).onBackPressed();
                                                      return true;
                                                  }
                                              }
                                              // Any other key is left unconsumed, so default focus
                                              // navigation still applies.
                                              return false;
                                          }
                                      }
                                  }
        );

    }

    @Override
    public int getItemCount() {
        // Follows the shared list, which shrinks as deletions succeed.
        return mFileName.size();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }
}
