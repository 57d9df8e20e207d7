/*
 * Shows the books of a category group as a paged two-column grid under a row of category tabs.
 * newInstance packs the category map, an access token and a state flag into the arguments;
 * onCreate takes the tab entries from the map's list key, and onViewCreated builds the tabs with
 * the first one selected. Each load runs on a LoadDataThread that snapshots page and CategoryId,
 * calls initDatas, and posts the result through sendResult to handler. The handler drops replies
 * that no longer match the current page and category, then initViews appends a grid. The state
 * flag decides whether tapping a book returns it to the caller, opens a detail screen or opens its
 * lesson list.
 */
package com.mirerix.edu.ui.fargment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseFragment;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.meater.DubbookDetailActivity;
import com.mirerix.edu.ui.activities.meater.LessonListActivity;
import com.mirerix.edu.ui.adapter.LessonShowAdapter;
import com.mirerix.edu.ui.component.MyGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MateriaFragment extends BaseFragment {
    private LinearLayout _news_container;	//新闻容器
    private ScrollView _scroll_view;		//视图滚动条
    private LinearLayout _scrollview_linear;//滚动条布局
    private LinearLayout type;
    private LinearLayout _load_more_liear;
    private Map<String,Object>  map=null;
    /**
     * Tab entries taken from the map's list key; each needs an id and a title.
     */
    private List<Map<String,Object>>   childList=null;
    private SwipeRefreshLayout swipeLayout;
    private View view;
    public HttpClazz clazz=null;

    private List<Map<String,Object>>   dataList=new ArrayList<Map<String,Object>>();
    private List<Map<String,Object>>   list=new ArrayList<Map<String,Object>>();

    /**
     * Used as the SkipCount of the next request and moved in steps of 20 to match MaxResultCount.
     * For example, 0 loads the first page and 20 loads the second.
     */
    private int page=1;
    private String accessToken="";
    /**
     * "1" returns the tapped book to the calling activity, "2" opens DubbookDetailActivity, and
     * any other value opens LessonListActivity.
     */
    private String state="";

    private String  Keyword="";
    private String  Sorting="";
    private String  CategoryId="";

    /**
     * The map is cast to Serializable, so callers must pass a serializable map implementation or
     * the cast throws.
     */
    public static MateriaFragment newInstance(Map<String,Object> map,String accessToken,String state) {

        MateriaFragment fragment = new MateriaFragment();
        Bundle args = new Bundle();
        args.putSerializable("map", (Serializable) map);
        args.putString("accessToken",accessToken);
        args.putString("state",state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        map =(Map<String, Object>) getArguments().getSerializable("map");
        state=getArguments().getString("state");
        accessToken=getArguments().getString("accessToken");

        if(map!=null&&!map.isEmpty()){
            childList=  (List<Map<String,Object>>) map.get("list");
        }
        clazz=new HttpClazz();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.materia_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        _scroll_view = view.findViewById(R.id._scroll_view);
        _scrollview_linear= view.findViewById(R.id._scrollview_linear);
        swipeLayout= view.findViewById(R.id.swipeLayout);
        type= view.findViewById(R.id.type);
        _news_container = view.findViewById(R.id._news_container);

        _load_more_liear = view.findViewById(R.id._load_more_liear);

        this.view=view;

        setTypeView();
    }

    /**
     * Tab views in display order, kept so viewEdits1 can restyle every tab when one is chosen.
     */
    private List<View> viewList=new ArrayList<View>();

    /**
     * Builds one tab per childList entry. The first tab is drawn as selected and its id becomes
     * CategoryId, so the lazyLoad call after the loop fetches that category. With no entries, no
     * tabs are built and nothing loads.
     */
    private void setTypeView(){
        if(childList!=null&&!childList.isEmpty()){
            int i=0;

            if(type!=null) type.removeAllViews();
            if(viewList!=null&&!viewList.isEmpty()) viewList.clear();

            for (Map<String, Object>  mapObj :childList){
                i++;
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.type_views, null);

                final String   id= SystemTools.filterNull(""+mapObj.get("id"));

                TextView type_title= layout.findViewById(R.id.type_title);
                View view =layout.findViewById(R.id.views);

                if(i==1){
                    CategoryId=id;
                    type_title.setBackgroundResource(R.color.white);
                    type_title.setTextColor(this.getResources().getColor(R.color.wheel_white));
                    // The last setBackgroundResource call determines the tab background, so the
                    // selected tab shows tab_two_item_bgd.
                    type_title.setBackgroundResource(R.mipmap.tab_two_item_bgd);
                }else{
                    type_title.setBackgroundResource(R.color.darks);
                    type_title.setTextColor(this.getResources().getColor(R.color.color_333));
                    type_title.setBackgroundResource(R.color.wheel_white);
                }

                TextView type_id= layout.findViewById(R.id.type_id);

                type_title.setText(""+mapObj.get("title"));
                // The hidden type_id text holds the category id so viewEdits1 can later find which
                // tab matches.
                type_id.setText(""+mapObj.get("id"));

                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Restyles the tabs, switches the category and reloads from the first
                        // page.
                        viewEdits1(id);
                        CategoryId=id;
                        page=0;
                        lazyLoad();
                    }
                });

                viewList.add(layout);
                type.addView(layout);

            }

            lazyLoad();

        }
    }
    /**
     * Compares each tab's stored id with cid and gives the matching tab the selected style and all
     * others the plain style.
     */
    private void viewEdits1(String cid){
        if(viewList!=null&&!viewList.isEmpty()){
            for (View layout :viewList) {

                TextView type_title= layout.findViewById(R.id.type_title);
                TextView type_id= layout.findViewById(R.id.type_id);
                View view =layout.findViewById(R.id.views);

                String dis=""+type_id.getText();
                String disString= SystemTools.filterNull(dis);

                if(disString.equals(cid)){
                    type_title.setBackgroundResource(R.color.white);
                    type_title.setTextColor(this.getResources().getColor(R.color.wheel_white));
                    type_title.setBackgroundResource(R.mipmap.tab_two_item_bgd);
                }else{
                    type_title.setBackgroundResource(R.color.darks);
                    type_title.setTextColor(this.getResources().getColor(R.color.color_333));
                    type_title.setBackgroundResource(R.color.wheel_white);
                }
            }
        }
    }

    private class LoadDataThread extends Thread {
        /**
         * Both fields are set when the thread object is created on the main thread, before run.
         * This freezes the page and category the request belongs to, even if the user moves on
         * while it is in flight.
         */
        private final int offset=page;
        private final String cid=CategoryId;
        public void run() {
            try {
                initDatas(offset, cid);
            } catch (Exception e) {
                sendResult(-1, offset, cid, "网络异常,请重新连接.");
            }
        }
    }


    private void initDatas(int offset, String cid) {
        // Keyword and Sorting stay empty in this class, so only CategoryId and SkipCount vary. For
        // example, category 7 at page 20 gives
        // ?Keyword=&CategoryId=7&Sorting=&SkipCount=20&MaxResultCount=20.
        String getGetAll="?Keyword="+Keyword+"&CategoryId="+cid+"&Sorting="+Sorting+"&SkipCount="+offset+"&MaxResultCount=20";
        Map<String,Object> map = clazz.getResultGet("https://api.school.example/api/services/app/Book/GetAll"+getGetAll, accessToken,getActivity());
        if(map == null){
            sendResult(-1, offset, cid, "网络异常,请重新连接.");
        }else{
            String  args=""+map.get("success");
            if("true".equals(args)){//请求成功
                try {

                    Map<String,Object>  resultmap=(Map<String,Object>)  map.get("result");
                    // A successful response nests the books under result.items, and list is
                    // replaced with them when the response is shown.
                    List<Map<String,Object>> items=(List<Map<String,Object>>)  resultmap.get("items");
                    sendResult(1, offset, cid, items);
                } catch (Exception e) {
                    sendResult(-1, offset, cid, "网络异常,请重新连接.");
                }
            }else{
                Map<String,Object> error = (Map<String,Object>)map.get("error");
                String messages = SystemTools.filterNull(""+error.get("message"));
                sendResult(-1, offset, cid, messages);
            }
        }
    }

    private void sendResult(int what, int offset, String cid, Object obj) {
        // The offset goes in arg1 and the category in a data Bundle, so handler can match the
        // reply to the request that produced it.
        Message msg = handler.obtainMessage(what, offset, 0, obj);
        Bundle data = new Bundle();
        data.putString("cid", cid);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    private boolean isCurrentRequest(Message msg) {
        // True only while the page and category still equal those of the request. For example,
        // after switching from tab A to tab B, a late reply tagged A no longer matches.
        return msg.arg1 == page && TextUtils.equals(CategoryId, msg.getData().getString("cid"));
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if(getActivity()!=null)
                        SystemTools.Toast(getActivity(), ""+msg.obj);
                    // A stale failure still shows its toast but leaves the page and the loading
                    // bar alone. A current failure hides the bar and steps page back by 20, so the
                    // same page can be retried from the scroll listener.
                    if(isCurrentRequest(msg)){
                        if(_load_more_liear != null && _load_more_liear.getVisibility()==View.VISIBLE){
                            _load_more_liear.setVisibility(View.GONE);
                        }
                        if(page>0){
                            page-=20;
                        }
                    }
                    break;
                case 1:
                    if(!isCurrentRequest(msg)){
                        break;
                    }
                    // The list now holds only the newest page; initViews adds it as a new grid
                    // below any earlier pages.
                    list=(List<Map<String,Object>>) msg.obj;
                    if(_load_more_liear != null && _load_more_liear.getVisibility()==View.VISIBLE){
                        _load_more_liear.setVisibility(View.GONE);
                    }
                    initViews();
                    break;
                // Posted when load-more starts, so the scroll view jumps to the bottom where the
                // loading bar has just appeared.
                case 130:
                    if(_scroll_view != null){
                        _scroll_view.fullScroll(View.FOCUS_DOWN);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private boolean   isRefresh = false;
    /**
     * Renders the newest page on the main thread. Page 0 clears the container and scrolls to the
     * top; later pages are appended.
     */
    private void initViews(){

        if(_news_container!=null&&page==0){
            _news_container.removeAllViews();
            _scroll_view.fullScroll(View.FOCUS_UP);
        }

        swipeLayout.setColorSchemeColors(Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED);
        // 刷新动作监听器
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (!isRefresh) {
                    isRefresh = true;
                    page=0;
                    lazyLoad();
                    swipeLayout.setRefreshing(false);
                    isRefresh = false;
                }
            }
        });

        // Clears any earlier load-more listener, so scrolling can trigger the next page only after
        // a full page has arrived.
        _scroll_view.setOnTouchListener(null);
        if(list!=null&&!list.isEmpty()){
            if (getActivity() == null) {
                return;
            }

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            MyGridView mGridView = new MyGridView(getActivity());
            mGridView.setSelector(new ColorDrawable(
                    Color.TRANSPARENT));
            mGridView.setAdapter(new LessonShowAdapter(getActivity(),inflater,list,1));
            mGridView.setNumColumns(2);
            mGridView.setHorizontalSpacing(20);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Map<String,Object> mapObj = (Map<String, Object>) parent.getItemAtPosition(position);

                    final String   bookId= String.valueOf(mapObj.get("id"));
                    final String   bookTitle= String.valueOf(mapObj.get("title"));
                    final String   bookUrl= String.valueOf(mapObj.get("photoCoverUrl"));

                    if("1".equals(state)){
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("id",bookId);
                        returnIntent.putExtra("title",bookTitle);
                        returnIntent.putExtra("url",bookUrl);
                        getActivity().setResult(10, returnIntent);
                        getActivity().finish();
                    }else if("2".equals(state)){

                        Bundle bs = new Bundle();
                        bs.putString("id", bookId);

                        Intent intent = new Intent(getActivity(), DubbookDetailActivity.class);
                        intent.putExtras(bs);
                        startActivity(intent);

                    }else{

                        Bundle bs = new Bundle();
                        bs.putString("id", bookId);
                        bs.putString("title", bookTitle);
                        bs.putString("code", "1");

                        Intent intent = new Intent(getActivity(), LessonListActivity.class);
                        intent.putExtras(bs);

                        startActivityForResult(intent,10);

                    }

                }
            });

            mGridView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // MotionEvent.ACTION_MOVE has the value 2, so the grid consumes drag events
                    // itself and lets other events through.
                    return 2 == event.getAction();
                }
            });

            _news_container.addView(mGridView);

            // A reply of 20 items means more may follow. A shorter page leaves no load-more
            // listener, which ends paging.
            if(list.size()>19){
                _scroll_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // The scroll view is at the bottom when its scroll offset equals the
                            // content height minus the visible height. A finger lifted there
                            // starts the next page.
                            if (_scroll_view.getScrollY() == (_scrollview_linear.getHeight() - _scroll_view.getHeight())) {
                                // The visibility check keeps a second request from starting while
                                // the loading bar from the first is still shown.
                                if(_load_more_liear != null && _load_more_liear.getVisibility()==View.GONE){
                                    _load_more_liear.setVisibility(View.VISIBLE);
                                    Message msg = new Message();
                                    msg.what = 130;
                                    handler.sendMessage(msg);

                                    page+=20;
                                    new LoadDataThread().start();
                                }
                            }
                        }
                        return false;
                    }
                });
            }

        }else{
            // An empty first page shows the no-data placeholder; an empty later page only toasts
            // that there is no more data.
            if(page==0){
                View layout = LayoutInflater.from(_news_container.getContext()).inflate(R.layout.no_data_items, null);
                _news_container.addView(layout);
            }else if(getActivity()!=null){
                SystemTools.Toast(getActivity(),"没有更多数据了");
            }
        }

    }

    @Override
    protected void lazyLoad() {
        // Called for the first tab, for tab clicks and for pull-to-refresh. Each call resets page
        // to 0 and starts a fresh request, but only once a category has been chosen.
        if(dataList!=null&&!dataList.isEmpty()){
            dataList.clear();
        }
        if(CategoryId!=null&&!"".equals(CategoryId)){
            page=0;
            new LoadDataThread().start();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // LessonListActivity was opened with request code 10. A result code of 10 from it is
        // forwarded to this fragment's activity with id, title and isVideo, and that activity then
        // finishes, passing the choice up one more level.
        if (requestCode == 10 && resultCode == 10) {
            Intent returnIntent = new Intent();
            Bundle bundles=  data.getExtras();
            if(bundles != null){
                returnIntent.putExtra("id", bundles.getString("id"));
                returnIntent.putExtra("title", bundles.getString("title"));
                returnIntent.putExtra("isVideo", bundles.getString("isVideo"));
            }
            getActivity().setResult(10, returnIntent);
            getActivity().finish();
        }
    }

}
