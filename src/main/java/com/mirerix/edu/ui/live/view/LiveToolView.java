/*
 * Builds the horizontal toolbar for a live room: a text input followed by image buttons for exit,
 * voice, camera switch, resources and video connection. Each button forwards its click to one
 * OnLiveToolListener, which is read at click time, so it can be set after construction. The exit
 * and camera buttons start hidden, and only the camera button can be shown again, through
 * showCameraSwitch. The voice button opens a MutePopView created on first use, and after either
 * mute toggle the voice icon is recomputed from both mute states.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.live.LiveController;
import com.mirerix.edu.ui.live.cell.LiveInputView;
import com.mirerix.edu.ui.live.cell.MutePopView;

public class LiveToolView extends LinearLayout {
    /**
     * Kept as a field because setMute swaps this button's icon after a mute change in the popup.
     */
    private final ToolItem voiceView;
    /**
     * Kept as a field so showCameraSwitch can toggle its visibility after construction.
     */
    private final ToolItem carameView ;

    private Context mContext;
    /**
     * Created on the first tap of the voice button and reused on every later tap.
     */
    private MutePopView mutePopView ;
    /**
     * Callbacks for the toolbar actions; every call site checks for a null listener, so an unset
     * listener just drops the event.
     */
    public interface OnLiveToolListener {
        void onSendMessage(String content) ;
        void onResource() ;
        void onChangeCamera();
        void onConnectVideo() ;
        void onExit() ;
        void onMuteMe(boolean isMute);
        void onMuteStu(boolean isMute);

    }

    private OnLiveToolListener onLiveToolListener ;

    /**
     * Can be set at any time, because the click handlers read the field when a click happens
     * rather than capturing it at construction.
     */
    public void setOnLiveToolListener(OnLiveToolListener onLiveToolListener) {
        this.onLiveToolListener = onLiveToolListener;
    }

    public LiveToolView(Context context) {
        super(context);
        this.mContext = context ;
        setOrientation(LinearLayout.HORIZONTAL);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        final LiveInputView liveInputView = new LiveInputView(context) ;
        liveInputView.setOnSendListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveToolListener!=null) {
                    onLiveToolListener.onSendMessage(liveInputView.getContent());
                }
                // The input is cleared even when no listener is set, so text sent before a
                // listener exists is discarded.
                liveInputView.setContent("");
            }
        });
        // The input box comes first at a fixed 230 by 33 size through LayoutHelper, vertically
        // centred, and the buttons follow it to the right.
        addView(liveInputView , LayoutHelper.createLinear(230, 33, Gravity.CENTER_VERTICAL));
        //退出
        final ToolItem exitView = new ToolItem(context , R.drawable.js_btn , "");
        // Starts hidden, and nothing in this class makes it visible again.
        exitView.setVisibility(GONE);
        exitView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveToolListener!=null) {
                    onLiveToolListener.onExit();
                }
            }
        });
        // Each button gets its own new LayoutParams with a 15dp left margin, so the buttons are
        // evenly spaced after the input.
        LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = SystemTools.dp(15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(exitView , layoutParams);

        voiceView = new ToolItem( context , R.mipmap.ic_live_nomute , "") ;
        voiceView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mutePopView==null){
                    mutePopView = new MutePopView(mContext);
                }
                // The mute listener is re-attached on every tap; this replaces the previous one
                // rather than adding a second.
                mutePopView.setOnMuteListener(new MutePopView.OnMuteListener() {
                    @Override
                    public void onMuteMe(boolean isMute) {
                        // The icon shows muted if either side is muted; for example, self unmuted
                        // and students muted still gives the mute icon.
                        setMute(mutePopView.isMeMute()||mutePopView.isStuMute());
                        if(onLiveToolListener!=null){
                            onLiveToolListener.onMuteMe(isMute);
                        }
                    }

                    @Override
                    public void onMuteStu(boolean isMute) {
                        setMute(mutePopView.isMeMute()||mutePopView.isStuMute());
                        if(onLiveToolListener!=null){
                            onLiveToolListener.onMuteStu(isMute);
                        }
                    }
                });

                // A negative y offset lifts the popup 120dp above its anchor; for teachers it is
                // also shifted 25dp to the left.
                if(LiveController.getInstance().curUserIsTeacher) {
                    mutePopView.showAsDropDown(voiceView, -SystemTools.dp(25), -SystemTools.dp(120));
                }else{
                    mutePopView.showAsDropDown(voiceView, 0, -SystemTools.dp(120));
                }
            }
        });
        layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = SystemTools.dp(15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(voiceView , layoutParams);

        //切换摄像头
        carameView = new ToolItem( context , R.mipmap.ic_camera_swtich , "") ;
        // Hidden until a caller passes true to showCameraSwitch.
        carameView.setVisibility(GONE);
        carameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveToolListener!=null){
                    onLiveToolListener.onChangeCamera();
                }
            }
        });
        layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = SystemTools.dp(15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(carameView , layoutParams);

        ToolItem resBtn = new ToolItem( context , R.mipmap.ic_material_icon , "") ;
        resBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveToolListener!=null){
                    onLiveToolListener.onResource();
                }
            }
        });
        layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = SystemTools.dp(15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(resBtn , layoutParams);

        ToolItem connectBtn = new ToolItem( context , R.mipmap.ic_live_connect , "") ;
        connectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onLiveToolListener!=null){
                    onLiveToolListener.onConnectVideo();
                }
            }
        });
        layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = SystemTools.dp(15);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        addView(connectBtn , layoutParams);
    }

    public void showCameraSwitch(boolean isShow){
        // GONE rather than INVISIBLE, so when the camera button is hidden the buttons after it
        // close the gap.
        carameView.setVisibility(isShow? VISIBLE: GONE);
    }
    private boolean isMute ;
    /**
     * Only changes the voice icon; the mute state itself lives in mutePopView, and no listener is
     * notified here.
     */
    private void setMute(boolean isMute){
        voiceView.setImage(isMute?R.mipmap.ic_live_mute:R.mipmap.ic_live_nomute);
    }

    /**
     * Vertical cell with an icon above an optional title; every button in this toolbar passes an
     * empty title.
     */
    private class ToolItem extends LinearLayout{
        private final ImageView imageView ;
        private final TextView titleView ;
        public ToolItem(Context context , int img , String title){
            super(context);
            setOrientation(LinearLayout.VERTICAL);

            imageView = new ImageView(context) ;
            imageView.setImageResource(img);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
            addView(imageView , layoutParams);

            titleView =new TextView(context) ;
            titleView.setTextSize(13);
            // The title stays hidden even when text is given, and setTitle changes only the text,
            // not the visibility.
            titleView.setVisibility(GONE);
            titleView.setTextColor(Color.WHITE);
            titleView.setText(title);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            layoutParams  = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT , LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL ;
            layoutParams.topMargin = SystemTools.dp(5);
            addView(titleView , layoutParams);
        }
        public void setTitle(String title){
            titleView.setText(title);
        }
        public void setImage(int img){
            // Used by setMute to switch the voice icon between its muted and unmuted drawables.
            imageView.setImageResource(img);
        }
    }
}
