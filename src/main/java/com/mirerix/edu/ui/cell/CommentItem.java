/*
 * Comment row inflated from dubook_commet_item that shows the author's avatar, name, time and like
 * count, and either text or a playable voice clip. The like button flips the bound Comment's liked
 * flag and count in place, restyles the icon, then reports the comment through
 * OnCommentItemClickListener. Each row owns a SimpleAudioPlayController, and isPlaying tracks
 * playback so that setData can stop the audio when the row is rebound to another comment.
 * Detaching from the window destroys the controller.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.mirerix.edu.R;
import com.mirerix.edu.model.Comment;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.live.voiceplay.SimpleAudioPlayController;

public class CommentItem extends LinearLayout {

    private Context mContext;
    private Comment comment;
    private final ImageView head_img;
    private final ImageView dz_img;
    private final TextView name;
    private final TextView time;
    private final TextView dz_num;
    private final TextView conent;
    private OnCommentItemClickListener onCommentItemClickListener;
    /**
     * One player per row instance, released in onDetachedFromWindow.
     */
    SimpleAudioPlayController simpleAudioPlayController = new SimpleAudioPlayController();
    private final ImageView iv_play;
    private final View rl_voice;
    /**
     * Set when playback starts, cleared by the completion callback or by rebinding.
     */
    boolean isPlaying = false;

    public void setOnCommentItemClickListener(OnCommentItemClickListener onCommentItemClickListener) {
        this.onCommentItemClickListener = onCommentItemClickListener;
    }

    public CommentItem(Context context) {
        super(context);
        mContext = context;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View view = LayoutInflater.from(context).inflate(R.layout.dubook_commet_item, null);
        addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        head_img = view.findViewById(R.id.head_img);
        dz_img = view.findViewById(R.id.dz_img);
        name = view.findViewById(R.id.name);
        time = view.findViewById(R.id.time);
        dz_num = view.findViewById(R.id.dz_num);
        conent = view.findViewById(R.id.conent);
        rl_voice = view.findViewById(R.id.rl_voice);
        iv_play = view.findViewById(R.id.iv_play);

        LinearLayout dz_btn = view.findViewById(R.id.dz_btn);
        dz_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle first, then adjust the count from the new state: an unliked comment with
                // 3 likes becomes liked with 4, and a liked one with 3 becomes unliked with 2.
                comment.setMyLiked(!comment.isMyLiked());
                if (comment.isMyLiked()) {
                    comment.setLikeCount(comment.getLikeCount() + 1);
                    dz_img.setImageResource(R.mipmap.dz2);
                    dz_num.setTextColor(getResources().getColor(R.color.color_mic));
                } else {
                    int dznum = comment.getLikeCount() - 1;
                    // The count is clamped at zero, so unliking at 0 keeps 0 rather than -1.
                    comment.setLikeCount(dznum < 0 ? 0 : dznum);
                    comment.setLikeCount(comment.getLikeCount());
                    dz_img.setImageResource(R.drawable.dz1);
                    dz_num.setTextColor(getResources().getColor(R.color.grayst));
                }
                dz_num.setText("" + comment.getLikeCount());
                // The listener sees the comment already updated locally.
                if (onCommentItemClickListener != null) {
                    onCommentItemClickListener.onLike(comment);
                }
            }
        });

        // On completion the icon returns to play and taps may start playback again; the pre and
        // progress callbacks are ignored.
        simpleAudioPlayController.setOnAudioPlayCompleteListener(new SimpleAudioPlayController.onAudioPlayCompleteListener() {
            @Override
            public void onPlayEnd() {
                iv_play.setImageResource(R.drawable.play_green);
                isPlaying = false;
            }

            @Override
            public void onPre(long preTime) {

            }

            @Override
            public void onProgress(long progress) {

            }
        });

        // Taps are ignored while a clip plays, and a comment without an audio url does nothing.
        rl_voice.setOnClickListener(v -> {
            if (isPlaying) {
                return;
            }
            if (comment.getAudioCommentUrl() != null && !comment.getAudioCommentUrl().equals("")) {
                simpleAudioPlayController.playNetUrl(comment.getAudioCommentUrl());
                iv_play.setImageResource(R.drawable.pause_green);
                isPlaying = true;
            }
        });
    }

    public void setData(Comment comment) {
        // The row is being reused for a different comment, so audio for the old one is paused and
        // the icon reset before rebinding; rebinding the same object keeps it playing.
        if (isPlaying && comment != this.comment) {
            simpleAudioPlayController.onPause();
            iv_play.setImageResource(R.drawable.play_green);
            isPlaying = false;
        }
        this.comment = comment;
        if (comment != null) {
            User user = comment.getUserFK();
            // A missing author yields an empty avatar url and an empty name.
            String usericon = (user != null) ? (user.getAvatarUrl()) : "";
            // mContext must be a FragmentActivity for this avatar loader.
            Utils.showHeadImageRans((FragmentActivity) mContext, usericon, 100, head_img);
            name.setText(user != null ? (user.getSurname()) : "");
            String createTime = comment.getCreateTime();
            String createDate = SystemTools.dateEdit(createTime);
            // Keeps the first 16 characters of the reformatted date, which requires dateEdit to
            // return at least that many.
            createDate = createDate.substring(0, 16);
            time.setText(createDate);
            // Voice comments hide the text view and show the voice strip, and their text is not
            // set.
            if (comment.getAudioCommentUrl() != null && !comment.getAudioCommentUrl().equals("")) {
                rl_voice.setVisibility(View.VISIBLE);
                conent.setVisibility(View.GONE);
            } else {
                conent.setText(comment.getContent());
                rl_voice.setVisibility(View.GONE);
                conent.setVisibility(View.VISIBLE);
            }
            dz_num.setText("" + comment.getLikeCount());
            if (comment.isMyLiked()) {
                dz_img.setImageResource(R.mipmap.dz2);
                dz_num.setTextColor(getResources().getColor(R.color.color_mic));
            } else {
                dz_img.setImageResource(R.drawable.dz1);
                dz_num.setTextColor(getResources().getColor(R.color.grayst));
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Releases the player when the row leaves the window.
        simpleAudioPlayController.onDestory();
    }

    public interface OnCommentItemClickListener {
        void onLike(Comment comment);
    }
}
