/*
 * Binds answer rows (author, time, optional image, text and voice clip) and turns taps on a row's
 * play and pause buttons into calls on an UpdateCallback, which does the actual playback. Playback
 * state comes from outside: ipause and irun, from IsPauseCallback, store whether playback is
 * paused and whether a task is running. The play listener reads those flags together with the row
 * model's isPlaying to decide whether to start, resume or refuse with a toast. The holder field is
 * shared: getView points it at the row being bound, paly fills that row through it, and ipause
 * later acts on whichever row was bound last.
 */
package com.lanrivo.teacherhome.platform;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lanrivo.R;
import com.lanrivo.body.EntityAnswerContent;
import com.lanrivo.entity.AQModel;
import com.lanrivo.ui.ActitvityShowImage;
import com.lanrivo.utils.FileUtils;
import com.cyvatix.utils.LogUtil;

import java.util.List;

public class DAAdapter extends BaseAdapter implements CKDAActivity.IsPauseCallback {

    /**
     * 定义回调接口
     */
    public interface UpdateCallback{
        /**
         * Receives the row's voice URL, its list position and the clip length taken from
         * getVoiceLength.
         */
        void startProgress(String url,int position,int voiceTime);
        void pause();
        void reStart();
        /**
         * Called before every new startProgress, so only one clip plays at a time.
         */
        void stopOtherTask();
    }
    //定义回调接口对象
    private UpdateCallback updateCallback;
    public UpdateCallback getUpdateCallback() {
        return updateCallback;
    }
    /**
     * Must be set before any play or pause tap, because the listeners call updateCallback without
     * a null check.
     */
    public void setUpdateCallback(UpdateCallback updateCallback) {
        this.updateCallback = updateCallback;
    }
    Handler handler = new Handler();
    private boolean mPlayState;
    private int	mPlayCurrentPosition;
    private Context mContext;
    List<EntityAnswerContent> mList = null;
    ViewHolder holder = null;
    String PATH = "/sdcard/cn.laoshishuo/Record/";
    private MediaPlayer mMediaPlayer;
    Gson gson = new Gson();
    private View tempView;
    public DAAdapter(Context mContext, List<EntityAnswerContent> mList,String path) {
        this.mContext = mContext;
        this.mList = mList;
        // PATH is always replaced here by the MP3 path from FileUtils.
        PATH = FileUtils.getMP3Path(mContext);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    String vurl;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EntityAnswerContent info = mList.get(position);
        // A fresh BitmapUtils is made on each bind, used here only for the author's head image.
        BitmapUtils utils = new BitmapUtils(mContext);
        final AQModel model = info.aContent;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.da_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.shijian = (TextView) convertView.findViewById(R.id.sj);
            holder.head = (ImageView) convertView.findViewById(R.id.head);
            holder.daImg = (ImageView) convertView.findViewById(R.id.daImg);
            holder.wt = (TextView) convertView.findViewById(R.id.wt);
            holder.play = (ImageView) convertView.findViewById(R.id.play);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar);
            holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.loadingBar);
            holder.uploadingBar = (ProgressBar) convertView.findViewById(R.id.uploadingBar);
            holder.voice_time = (TextView) convertView.findViewById(R.id.voice_time);
            holder.voice_layout = (LinearLayout) convertView.findViewById(R.id.voice_layout);
            holder.pause = (ImageView)convertView.findViewById(R.id.pause);
            // The progress bar's maximum is the clip length, so progress values from the player
            // line up with it.
            holder.progressBar.setMax(model.getVoiceLength());
            convertView.setTag(holder);
        } else {
            // A recycled view still shows the previous row. Its name and time are cleared and its
            // voice and image views hidden, so nothing stale stays if paly stops early. The
            // progress max is set to this row's clip length, as for a new view.
            holder = (ViewHolder) convertView.getTag();
            holder.name.setText("");
            holder.shijian.setText("");
            holder.voice_layout.setVisibility(View.GONE);
            holder.daImg.setVisibility(View.GONE);
            holder.progressBar.setMax(model.getVoiceLength());
        }
        // Example: if nothing is paused or running, the tap stops other tasks and starts this
        // clip. If a task is running, it only shows a toast, one text when this row is the one
        // playing and another when a different row is. If paused, tapping the same row resumes and
        // tapping another row starts that one fresh.
        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The play view's tag is the row's voice URL, set further down in getView.
                final String voiceUrl = (String) v.getTag();
                if(model.getIsPlaying()){
                    isSame = true;
                }else{
                    isSame = false;
                }
                if(!ispause){
                    if(!isrun){
                        updateCallback.stopOtherTask();
                        updateCallback.startProgress(voiceUrl,position,model.getVoiceLength());
                    }else{
                        if(isSame){
                            Toast.makeText(mContext, "语音正在链接资源...", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(mContext, "有语音正在播放中...", Toast.LENGTH_SHORT).show();
                        }
                    }
                }else{
                    if(isSame){
                        updateCallback.reStart();
                    }else{
                        updateCallback.stopOtherTask();
                        updateCallback.startProgress(voiceUrl,position,model.getVoiceLength());
                    }
                }
            }
        });
        // The pause listener keeps this row's holder, as the field moves on to each row bound later.
        final ViewHolder rowHolder = holder;
        holder.pause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                updateCallback.pause();
                rowHolder.play.setVisibility(View.VISIBLE);
                rowHolder.pause.setVisibility(View.GONE);
            }
        });
        // The loading bar is shown first and then set again from the model's isLoading below.
        holder.loadingBar.setVisibility(View.VISIBLE);
        holder.position = position;
        // The play, pause and progress views get distinct tags built from the same voice URL by
        // suffixes, so each can be told apart by tag.
        holder.play.setTag(model.getqVoiceUrl());
        holder.pause.setTag(model.getqVoiceUrl()+"pause");
        holder.progressBar.setTag(model.getqVoiceUrl()+"progressBar");
        // paly works through the holder field, which at this point is this row's holder.
        paly(utils,model);
        holder.name.setText(info.userInfo_UName);
        // The time must have at least 19 characters; T becomes a space and everything after the
        // seconds is cut off.
        holder.shijian.setText(info.crTime.replace("T", " ").substring(0, 19));
        if(model.getIsLoading()){
            holder.loadingBar.setVisibility(View.VISIBLE);
        }else{
            holder.loadingBar.setVisibility(View.GONE);
        }
        if(model.getIsUploading()){
            holder.uploadingBar.setVisibility(View.VISIBLE);
        }else{
            holder.uploadingBar.setVisibility(View.GONE);
        }
        utils.display(holder.head, info.userInfo_UHeadImage);
        return convertView;
    }

    /**
     * Set from outside through ipause and irun; both are read only by the play listener.
     */
    private boolean ispause;
    private boolean isrun;
    /**
     * Each part of the row is shown or hidden from the model: the image when it has an image URL,
     * the text when it has text, the voice layout when it has a voice URL.
     */
    private void paly(BitmapUtils utils,final AQModel model){
        try {
            if(TextUtils.isEmpty(model.getqImgUrl())){
                holder.daImg.setVisibility(View.GONE);
            }else{
                BitmapUtils utils1 = new BitmapUtils(mContext);
                holder.daImg.setVisibility(View.VISIBLE);
                utils1.configDefaultLoadFailedImage(R.drawable.default_img);
                utils1.configDefaultLoadingImage(R.drawable.default_img);
                utils1.display(holder.daImg, model.getqImgUrl());
                holder.daImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The image's screen position and size go to ActitvityShowImage along with
                        // its URL.
                        int loc[] = new int[2];
                        view.getLocationOnScreen(loc);
                        int w = view.getWidth();
                        int h = view.getHeight();
                        LogUtil.i("x="+loc[0]+"y="+loc[1]+"w="+w+"h="+h);
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_IMAGE_URL_TAG", model.getqImgUrl());
                        intent.putExtra("INTENT_IMAGE_X_TAG", loc[0]);
                        intent.putExtra("INTENT_IMAGE_Y_TAG", loc[1]);
                        intent.putExtra("INTENT_IMAGE_W_TAG", w);
                        intent.putExtra("INTENT_IMAGE_H_TAG", h);
                        intent.setClass(mContext, ActitvityShowImage.class);
                        mContext.startActivity(intent);
                    }
                });
            }

            if(TextUtils.isEmpty(model.getqTxt())){
                holder.wt.setVisibility(View.GONE);
            }else{
                holder.wt.setVisibility(View.VISIBLE);
                holder.wt.setText(model.getqTxt());
            }

            if(TextUtils.isEmpty(model.getqVoiceUrl())){
                holder.voice_layout.setVisibility(View.GONE);
            }else{
                holder.voice_layout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                // The shown duration is the model's voice time text, separate from the numeric
                // length used for the progress maximum.
                holder.voice_time.setText(model.getVoiceTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Set by each play tap to whether that row's model is already playing; it only picks which
     * toast text is shown.
     */
    Boolean isSame;
    public class ViewHolder {
        public ImageView head;
        public TextView name;
        public TextView shijian;
        public ImageView daImg;
        public TextView wt;
        public ImageView play;
        public ProgressBar progressBar;
        public ProgressBar loadingBar;
        public ProgressBar uploadingBar;
        public TextView voice_time;
        public LinearLayout voice_layout;
        public ImageView pause;
        /**
         * The list position of the row this holder was last bound to.
         */
        int position;
    }
    int n;
    @Override
    public void ipause(boolean flg) {
        ispause = flg;
        if(flg == false){
            holder.play.setVisibility(View.VISIBLE);
            holder.pause.setVisibility(View.GONE);
        }
    }

    @Override
    public void irun(boolean flg) {
        isrun = flg;
    }

}
