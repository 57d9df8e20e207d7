/*
 * RecyclerView adapter for a dubbing screen. Each row shows one subtitle line with its duration, a
 * display-only progress bar, and buttons to record, play back the recording and play the original.
 * Taps only make the row current (curIdx, curViewHolder) and call DubbingItemListener. The caller
 * then drives playback through setCurSubtitlePosition, the record animation through startRecord
 * and the recording lock through setRecording. How a row looks depends on the isProgressing and
 * isReRecord flags on the beans themselves, which resetState rewrites across the whole list before
 * each redraw.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.R;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.mirerix.edu.tools.SystemTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import online.bellenex.CircleProgressBar;

public class DubbingItemAdapter extends RecyclerView.Adapter<DubbingItemAdapter.DubbingItemHolder> {
    private static final String TAG = "DubbingItemAdapter";
    List<LessonDetailResult.SubtitlesBean> subtitlesBeanList;
    DubbingItemListener dubbingItemListener;
    private boolean isPause;

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Index in subtitlesBeanList of the last row tapped. It stays 0 until a tap, so
     * getCurSubtitleBean returns the first line before any tap and throws on an empty list.
     */
    int curIdx = 0;
    /**
     * Holder of the last row tapped. It is null until a tap, so before then setCurSubtitlePosition
     * returns at once and startRecord throws.
     */
    DubbingItemHolder curViewHolder = null;
    /**
     * Last position passed to setCurSubtitlePosition, in the same units as getInTime. Rows read it
     * again when they are bound.
     */
    int barPlayPosition = 0;
    Map<Integer, String> itemIdx2RecordFilePath = new HashMap<>();
    Map<Integer, Integer> itemIdx2IdInSoundPool = new HashMap<>();
    /**
     * While this is true, all three buttons only show a toast. A record tap sets it, and only
     * setRecording clears it.
     */
    private boolean isRecording = false;
    private Context context;

    public DubbingItemAdapter(Context context, List<LessonDetailResult.SubtitlesBean> subtitlesBeanList) {
        this.subtitlesBeanList = subtitlesBeanList;
        this.context = context;
    }



    @NonNull
    @Override
    public DubbingItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_dubbing_do_item, parent, false);
        DubbingItemHolder dubbingItemHolder = new DubbingItemHolder(v);

        // The bar is only a display; its progress comes from playback, not from the user.
        dubbingItemHolder.bar.setClickable(false);
        dubbingItemHolder.bar.setEnabled(false);

        dubbingItemHolder.btnPlayDubbing.setOnClickListener(v1 -> {
            if (isRecording) {
                SystemTools.Toast(context, "正在录音...");
                return;
            }
            // The row index comes from indexOf on the bound bean, which matches the keys used by
            // the record maps and getCurIdx.
            curIdx = subtitlesBeanList.indexOf(dubbingItemHolder.subtitlesBean);
            this.curViewHolder = dubbingItemHolder;
            if (dubbingItemListener != null)
                dubbingItemListener.OnPlayDubbingClick(dubbingItemHolder.subtitlesBean);

            // If this row is already playing, it is stopped and isPause is set. Otherwise playback
            // state is only switched on when the row has a sound pool id above 0, so a row with no
            // recording changes nothing beyond the listener call.
            if (dubbingItemHolder.subtitlesBean.isProgressing) {
                resetState(false,dubbingItemHolder.subtitlesBean);
                notifyDataSetChanged();
                isPause=true;
            } else {
                int audioRecordId = getAudioRecordIdInSoundPool(curIdx);
                if (audioRecordId > 0) {
                    isPause = false;
                    resetState(true,dubbingItemHolder.subtitlesBean);
                    notifyDataSetChanged();
                }
            }

        });

        dubbingItemHolder.btnDubbing.setOnClickListener(v1 -> {

            if (isRecording) {
                //录制中
                SystemTools.Toast(context, "正在录音！.");
                return;

            }
            // The lock is taken before the listener is told, and is only released by
            // setRecording(false).
            isRecording = true;
            dubbingItemHolder.circleProgressBar.setProgress(0.0f);

            curIdx = subtitlesBeanList.indexOf(dubbingItemHolder.subtitlesBean);
            this.curViewHolder = dubbingItemHolder;
            // The row is marked as re-recorded and made the playing row only when a listener is
            // set.
            if (dubbingItemListener != null){
                    dubbingItemListener.OnDubbingClick(dubbingItemHolder.subtitlesBean);
                dubbingItemHolder.subtitlesBean.isReRecord = true;
                resetState(true,this.curViewHolder.subtitlesBean);
                notifyDataSetChanged();

            }
        });

        dubbingItemHolder.cView.setOnClickListener(v1 -> {
            if (isRecording) {
                //录制中
                SystemTools.Toast(context, "正在录音！.");
                return;
            }
            curIdx = subtitlesBeanList.indexOf(dubbingItemHolder.subtitlesBean);
            this.curViewHolder = dubbingItemHolder;

            if (dubbingItemListener != null)

                dubbingItemListener.OnPlayOriginClick(dubbingItemHolder.subtitlesBean);
        });
        return dubbingItemHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DubbingItemHolder holder, int position) {
        // The shown duration is outTime minus inTime with two decimals, and it is kept in dateTime
        // for startRecord. For example, inTime 1.2 and outTime 3.7 give "2.50s" and a dateTime of
        // 2.5.
        LessonDetailResult.SubtitlesBean subtitlesBean = subtitlesBeanList.get(position);
        holder.setSubtitlesBean(subtitlesBean, position);
        holder.tvLengthSecs.setText(String.format("%.2fs", subtitlesBean.outTime - subtitlesBean.inTime));
        holder.dateTime = subtitlesBean.outTime - subtitlesBean.inTime;
    }

    @Override
    public int getItemCount() {
        return subtitlesBeanList.size();
    }

    public LessonDetailResult.SubtitlesBean getCurSubtitleBean() {
        return subtitlesBeanList.get(curIdx);
    }

    public void setDubbingItemListener(DubbingItemListener dubbingItemListener) {
        this.dubbingItemListener = dubbingItemListener;
    }

    /**
     * 设置 当前字幕条
     *
     * @param barPosition
     */
    public void setCurSubtitlePosition(long barPosition) {
        if (curViewHolder == null) return;
        barPlayPosition = (int) barPosition;
        LessonDetailResult.SubtitlesBean subtitlesBean = subtitlesBeanList.get(curIdx);
        // The bar's range is the line's length from the getters: inTime 1000 and outTime 3500 give
        // a max of 2500.
        curViewHolder.bar.setMax(subtitlesBean.getOutTime() - subtitlesBean.getInTime());

        // Progress is only set once the position has passed inTime, and the row is then marked as
        // playing. The whole list is only redrawn within the first 100 units, so rows are not
        // bound again on every later tick.
        if (barPlayPosition - subtitlesBean.getInTime() > 0) {
            curViewHolder.bar.setProgress(barPlayPosition - subtitlesBean.getInTime());
            resetState(true,subtitlesBean);

            if (barPlayPosition - subtitlesBean.getInTime() <= 100) {
                notifyDataSetChanged();
            }

        }
        // 距末尾 100 以内即视为播放结束
        if (Math.abs(curViewHolder.bar.getMax() - (barPlayPosition - subtitlesBean.getInTime())) <= 100) {
            // Clears the playing flag and keeps isReRecord. With a max of 2500, a position 2420
            // past inTime ends playback (2500 minus 2420 is 80), while 2390 past does not (110).
            resetState(false,subtitlesBean);
            notifyDataSetChanged();
        }
    }

    /**
     * Needs a row to have been clicked first. The multiply applies before the cast: dateTime 2.5
     * gives 2.5 * 1000 = 2500.
     */
    public void startRecord() {
        curViewHolder.circleProgressBar.setProgressWithAnimation(100.f, (int) (curViewHolder.dateTime * 1000));

    }


    /**
     * Holds one row's views plus the bean it shows and that line's duration in dateTime. The click
     * handlers in onCreateViewHolder read the bean from here when the tap happens.
     */
    public class DubbingItemHolder extends RecyclerView.ViewHolder {
        // 序号 句子 配音按钮 播放原声按钮 三个
        TextView tvIdx;
        View cView;
        TextView tvIdxTotal;
        TextView tvDubbing;
        TextView tv_play_dubbing;
        TextView tvOriText;
        TextView tvTransText;
        SeekBar bar;
        TextView tvLengthSecs;
        View btnPlayDubbing;
        View btnDubbing;
        View btnPlayOri;
        RelativeLayout rowContent;
        float dateTime = 0.0f;
        LessonDetailResult.SubtitlesBean subtitlesBean;
        CircleProgressBar circleProgressBar;
        ImageView dubingImg;
        ImageView ysImg;
        ImageView pyImg;

        public DubbingItemHolder(View itemView) {
            super(itemView);
            tvIdx = itemView.findViewById(R.id.tv_idx);
            cView = itemView.findViewById(R.id.c_view);
            tvIdxTotal = itemView.findViewById(R.id.tv_idx_total);
            tvDubbing = itemView.findViewById(R.id.tv_dubbing);
            tv_play_dubbing = itemView.findViewById(R.id.tv_play_dubbing);
            tvOriText = itemView.findViewById(R.id.tv_ori_text);
            tvTransText = itemView.findViewById(R.id.tv_trans_text);
            bar = itemView.findViewById(R.id.bar);
            tvLengthSecs = itemView.findViewById(R.id.length_secs);
            btnPlayDubbing = itemView.findViewById(R.id.btn_play_dubbing);
            btnDubbing = itemView.findViewById(R.id.btn_dubbing);
            btnPlayOri = itemView.findViewById(R.id.btn_play_ori);

            rowContent = itemView.findViewById(R.id.row_cotent);
            circleProgressBar = itemView.findViewById(R.id.progress_bar);
            circleProgressBar.setColor(0xffbdd4ff);
            circleProgressBar.setBackgroundColor(0xffbdd4ff);

            dubingImg = itemView.findViewById(R.id.dubing_img);
            ysImg = itemView.findViewById(R.id.ys_img);
            pyImg = itemView.findViewById(R.id.py_img);


        }

        public void setSubtitlesBean(LessonDetailResult.SubtitlesBean subtitlesBean, int idx) {
            this.subtitlesBean = subtitlesBean;
            tvOriText.setText(this.subtitlesBean.orgText);
            tvTransText.setText(this.subtitlesBean.transText);
            // The shown number is indexOf plus one, so the first row reads 1 out of the list size.
            // The caller's idx is only used for the progress check below.
            tvIdx.setText("" + (DubbingItemAdapter.this.subtitlesBeanList.indexOf(subtitlesBean) + 1));
            tvIdxTotal.setText(DubbingItemAdapter.this.subtitlesBeanList.size() + "");
            bar.setMax(subtitlesBean.getOutTime() - subtitlesBean.getInTime());

            // The icon and text colour follow the flags: isProgressing is checked first, then
            // isReRecord, and otherwise the grey default is used.
            if (this.subtitlesBean.isProgressing) {
                tvDubbing.setTextColor(0xffffb700);
                dubingImg.setImageResource(R.mipmap.unplay_yellow) ;
            }
            else if (this.subtitlesBean.isReRecord){
                dubingImg.setImageResource(R.mipmap.play_yellow) ;
                tvDubbing.setTextColor(0xffffb700);
            }else {
                dubingImg.setImageResource(R.mipmap.play_gray) ;
                tvDubbing.setTextColor(0xffc4c4c4);
            }


            // A row with isReRecord shows the re-record label and the highlighted background;
            // other rows show the record label on grey.
            if (this.subtitlesBean.isReRecord ){
                tv_play_dubbing.setText("重录");
                rowContent.setBackground(context.getDrawable(R.drawable.progress_shap));
                tv_play_dubbing.setTextColor(context.getResources().getColor(R.color.holo_red_light));
            }else {
                tv_play_dubbing.setText("录音");
                rowContent.setBackground(context.getDrawable(R.drawable.progress_shap_gray));
                tv_play_dubbing.setTextColor(context.getResources().getColor(R.color.color_mic));
            }
            // Only the current, playing row gets its bar progress back when it is bound again, so
            // a redraw during playback keeps its position.
            if (idx == DubbingItemAdapter.this.curIdx &&
                    DubbingItemAdapter.this.barPlayPosition - subtitlesBean.getInTime() > 0 && subtitlesBean.isProgressing) {
                bar.setProgress(DubbingItemAdapter.this.barPlayPosition - subtitlesBean.getInTime());


            }
        }

        public LessonDetailResult.SubtitlesBean SubtitlesBean() {
            return subtitlesBean;
        }
    }


    public void setPlayCurDubbing(boolean playFirst) {
    }

    /**
     * Called on each button tap with that row's bean, after curIdx and curViewHolder point at the
     * row.
     */
    public interface DubbingItemListener {
        void OnPlayDubbingClick(LessonDetailResult.SubtitlesBean subtitlesBean);

        void OnDubbingClick(LessonDetailResult.SubtitlesBean subtitlesBean);

        void OnPlayOriginClick(LessonDetailResult.SubtitlesBean subtitlesBean);
    }

    /**
     * Makes the given bean the only one that may be playing. It always gets isReRecord true and
     * isProgressing set to the boolean argument, while every other bean has isProgressing cleared
     * and keeps its isReRecord. Beans are matched by identity, not by equals.
     */
    private void resetState(boolean isReRecord,LessonDetailResult.SubtitlesBean subtitlesBean) {
        if (subtitlesBeanList!=null&&!subtitlesBeanList.isEmpty()){
            for (LessonDetailResult.SubtitlesBean bean:subtitlesBeanList){
                if (bean==subtitlesBean){
                    bean.isReRecord=true;
                    bean.isProgressing=isReRecord;
                }else {
                    bean.isProgressing=false;
                }
            }
        }
    }

    /**
     * Releasing the lock posts a redraw through SystemTools.runOnUIThread; taking it does not
     * redraw.
     */
    public void setRecording(boolean recording) {
        isRecording = recording;
        if (!recording)
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    DubbingItemAdapter.this.notifyDataSetChanged();
                }
            });
    }

    /**
     * Returns 0 when the row has no entry in the path map, which the play handler treats as no
     * recording. Otherwise it unboxes the stored sound pool id.
     */
    public int getAudioRecordIdInSoundPool(int itemIdx) {
        if (!itemIdx2RecordFilePath.containsKey(itemIdx)) {
            return 0;
        }
        return itemIdx2IdInSoundPool.get(itemIdx);
    }

    public String getAudioRecordTempFilePath(int itemIdx) {
        if (!itemIdx2RecordFilePath.containsKey(itemIdx)) {
            return null;
        }
        return itemIdx2RecordFilePath.get(itemIdx);
    }

    public int getCurIdx() {
        return curIdx;
    }

    /**
     * Recording a row again overwrites both entries for that index.
     */
    public void setAudioRecordFor(int itemIdx, String recordFilePath, int soundPoolId) {
        itemIdx2RecordFilePath.put(itemIdx, recordFilePath);
        itemIdx2IdInSoundPool.put(itemIdx, soundPoolId);
    }

    public LessonDetailResult.SubtitlesBean getSubtitleBean(int idx) {
        return subtitlesBeanList.get(idx);
    }
}
