/*
 * Shows a lesson unit received as a serialized map as a paged preview, with one page per
 * "dataList" entry holding its image and audio clip rows, and on save uploads local files and then
 * creates or updates the lesson on the server. onCreate reads the map and code and initDatas
 * builds the pages. The save button runs dataExtra on the UI thread to flatten the pages into
 * parallel lists, then starts a worker thread that uploads, checks uploadFailed and calls submit
 * or update. Every outcome goes back through handler, which dismisses the dialog and shows a toast
 * or finishes.
 */
package com.mirerix.edu.ui.activities.made;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.MaterUtil;
import com.mirerix.edu.ui.adapter.ViewUnitAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 单元预览
 *
 */
public class PreviewUnitActivity extends BaseActivity {

	/**
	 * Progress dialog opened by the save button; it stays null until the first save, and both
	 * handler cases dismiss it.
	 */
	private AlertDialog dlg = null;
	@ViewInject(R.id.viewPage)
	private ViewPager viewPage;
	@ViewInject(R.id.title)
	private TextView title;
	@ViewInject(R.id.dq_num)
	private TextView dq_num;
	@ViewInject(R.id.zg_num)
	private TextView zg_num;
	/**
	 * Unit data from the "map" extra: "dataList" holds pages with "imagePath" and "resList", and
	 * the top level holds BookId, BookName, name and remak; update() writes its result lists back
	 * into this same map.
	 */
	private Map<String,Object> map = new HashMap<>();
	private List<View> viewList = new ArrayList<>();
	/**
	 * "0" selects the create path; any other value, including the empty default, selects update.
	 */
	private String code = "";
	private int total = 0;
	/**
	 * Set by the upload helpers on the worker thread and reset at the start of each thread run, so
	 * a failure from an earlier save does not block a retry.
	 */
	private boolean uploadFailed = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case -1: {
					if (dlg != null) {
						dlg.dismiss();
					}
					// Concatenating with "" turns a null obj into text before filterNull; the
					// exact text "error" opens the token dialog instead of a toast.
					String error = SystemTools.filterNull("" + msg.obj);
					if ("error".equals(error)) {
						SystemDialog.showTokenDialog(PreviewUnitActivity.this);
					} else {
						SystemTools.Toast(PreviewUnitActivity.this, msg.obj + "");
					}
					break;
				}
				case 100:{
					if (dlg != null) {
						dlg.dismiss();
					}
					SystemTools.Toast(PreviewUnitActivity.this, "操作成功");
					Intent in=new Intent();
					// Result code 10 with an empty intent tells the caller the lesson was saved.
					PreviewUnitActivity.this.setResult(10, in);
					PreviewUnitActivity.this.finish();
					break;
				}
				default:
					break;
			}

		}
	};
	/**
	 * Uploaded page image urls in page order; toFileUploads appends to it, so dataExtra clears it
	 * before each save.
	 */
	private List<String> photoUrls = new ArrayList<>();
	private List<Double> audios = null;
	/**
	 * One local or remote image path per page, filled by dataExtra.
	 */
	private List<String> photoPaths = new ArrayList<>();
	/**
	 * Holds one clip path per audio row across all pages, and after toFileUploadAduio holds their
	 * uploaded urls instead.
	 */
	private List<String> audioUrls = new ArrayList<>();
	private List<String> videoUrls = new ArrayList<>();
	/**
	 * One subtitle list per page, in page order.
	 */
	private List<List<Map<String,Object>>> subtitles = new ArrayList<>();
	/**
	 * One entry per clip; only the last clip of a page carries a value, the page's total audio
	 * length in seconds.
	 */
	private List<List<Double>> audio2PhotoNext = new ArrayList<>();
	private List<Map<String,Object>> subtitleList = new ArrayList<>();

	/**
	 * Like videoUrls, never filled here, so both are sent as empty lists.
	 */
	private List<Map<String,Object>> pointReads = new ArrayList<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras, map keeps its empty default and save reports a load failure.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null){
			// If the key is absent, map becomes null; initDatas and clickBtn check for null before
			// using it.
			map = (Map<String, Object>) bundle.getSerializable("map");
			code=bundle.getString("code");

		}
		title.setText("单元预览");

		initDatas();
	}
	@SuppressWarnings("unchecked")
	private void initDatas(){

		// Stays null when map holds no pages, and then the adapter gets an empty view list.
		List<Map<String,Object>> dataList = null;
		if (map != null && !map.isEmpty()){
			dataList = (List<Map<String, Object>>) map.get("dataList");
		}
		if (dataList != null && !dataList.isEmpty()){
			for (Map<String, Object> item : dataList) {
				View view = getLayoutInflater().inflate(R.layout.preview_unit_pager, null);
				ImageView img_view = (ImageView) view.findViewById(R.id.img_view);
				String imagePath = SystemTools.filterNull(""+item.get("imagePath"));
				Utils.showImages(this,imagePath,img_view);
				LinearLayout yp_linear = (LinearLayout) view.findViewById(R.id.yp_linear);
				List<Map<String,Object>> resList = (List<Map<String, Object>>) item.get("resList");
				if (resList != null && !resList.isEmpty()){
					for (Map<String,Object> row : resList) {
						View mediaView = getLayoutInflater().inflate(R.layout.preview_unit_media, null);
						// Must hold a whole number of milliseconds, because Long.valueOf below
						// throws on anything else.
						String mElapsedMillis = SystemTools.filterNull(""+row.get("mElapsedMillis"));
						String mFilePath= SystemTools.filterNull(""+row.get("mFilePath"));
						String result_ch = SystemTools.filterNull(""+row.get("result_ch"));
						String result_en = SystemTools.filterNull(""+row.get("result_en"));
						TextView ypyw = (TextView) mediaView.findViewById(R.id.ypyw);
						ypyw.setText(result_ch);
						TextView ypfy = (TextView) mediaView.findViewById(R.id.ypfy);
						ypfy.setText(result_en);

						SeekBar bar = (SeekBar) mediaView.findViewById(R.id.bar);
						TextView current_progress_text_view = (TextView) mediaView.findViewById(R.id.current_progress_text_view);
						TextView file_length_text_view = (TextView) mediaView.findViewById(R.id.file_length_text_view);
						// Example: 75500 ms gives minutes 1 and seconds 75 - 60 = 15, shown as
						// "01:15".
						long minutes= TimeUnit.MILLISECONDS.toMinutes(Long.valueOf(mElapsedMillis));
						long seconds= TimeUnit.MILLISECONDS.toSeconds(Long.valueOf(mElapsedMillis))
								-TimeUnit.MINUTES.toSeconds(minutes);
						file_length_text_view.setText(String.format("%02d:%02d", minutes, seconds));
						LinearLayout play_btn = (LinearLayout) mediaView.findViewById(R.id.play_btn);
						LinearLayout next_btn = (LinearLayout) mediaView.findViewById(R.id.next_btn);
						// Only the duration and file path reach MaterUtil, under the keys
						// "elpased" and "filePath".
						Map<String,Object> objectMap = new HashMap<>();
						objectMap.put("elpased",mElapsedMillis);
						objectMap.put("filePath",mFilePath);
						play_btn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {

								// A new MaterUtil is built on each tap and given this row's own
								// seek bar, time labels and buttons.
								MaterUtil mu = new MaterUtil(PreviewUnitActivity.this,objectMap,bar,current_progress_text_view,file_length_text_view,play_btn,next_btn);
								mu.startPlay();
							}
						});
						yp_linear.addView(mediaView);
					}
				}

				viewList.add(view);
			}
		}
		/**
		 * 已关联数据视图
		 */
		ViewUnitAdapter adapter = new ViewUnitAdapter(viewList);
		viewPage.setAdapter(adapter);
		// Keeps the 1-based page label in step when the user swipes instead of using the arrow
		// buttons.
		viewPage.setOnPageChangeListener(new MyOnPageChangeListener());
		total = adapter.getCount();
		zg_num.setText(String.valueOf(total));
		dq_num.setText("1");

	}
	/**
	 * Button按钮触发事件
	 *
	 * @param v
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
			case R.id.back_pre:
				finish();
				break;
			case R.id.save_btn:{
				if (map !=null && !map.isEmpty()){
					// The dialog is opened before the work begins, and only the handler closes it.
					dlg = SystemDialog.initDownloadProcessBar(PreviewUnitActivity.this,"正在提交...");
					// Must run before a thread starts, since the threads read the lists that
					// dataExtra rebuilds.
					dataExtra();

					if ("0".equals(code)){
						new DrinkThread().start();
					}else{
						if (map !=null && !map.isEmpty()){
							new DrinkThreadUpdate().start();
						}else{
							SystemTools.Toast(PreviewUnitActivity.this, "数据加载失败");
						}

					}

				}else{
					SystemTools.Toast(PreviewUnitActivity.this, "数据加载失败");
				}
				break;
			}
			case R.id.left_btn:{
				int num = viewPage.getCurrentItem();
				if (num > 0){
					// Pre-decrement moves to the previous index, and the label shows it 1-based:
					// from index 2 the pager goes to 1 and shows "2".
					viewPage.setCurrentItem(--num);
					dq_num.setText(String.valueOf(num + 1));
				}
				break;
			}
			case R.id.right_btn:{
				int num = viewPage.getCurrentItem();
				// total - 1 is the last index, so the right button stops on the final page.
				if (num < total-1){
					viewPage.setCurrentItem(++num);
					dq_num.setText(String.valueOf(num+1));
				}
				break;
			}
			default:
				break;
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// arg0 is the 0-based index of the selected page.
			dq_num.setText(String.valueOf(arg0+1));
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.preview_unit;
	}
	/**
	 * Create path: it uploads the unit's top-level image as the cover, then the page images and
	 * the audio, and skips submit if any upload failed.
	 */
	private class DrinkThread extends Thread {
		public  void run(){
			uploadFailed = false;
			String imagePath = String.valueOf(map.get("imagePath"));
			String cover = "";
			String path = "" +imagePath;
			if (path!=null && !"".equals(path)){
				// The returned url is used for both cover fields in submit.
				cover = toFileUpload(path);

			}
			if (photoPaths != null && !photoPaths.isEmpty()){
				toFileUploads(photoPaths);
			}
			if (audioUrls != null && !audioUrls.isEmpty()){
				toFileUploadAduio(audioUrls);
			}

			if (uploadFailed) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "文件上传失败,请重试.";
				handler.sendMessage(msg);
				return;
			}
			submit(cover);
		}
	}
	/**
	 * A value starting with "http" is treated as already remote and returned unchanged; any other
	 * value is uploaded with accessToken and "url" from the response's "result" is returned. An
	 * empty response or an exception sets uploadFailed and returns "".
	 */
	private String toFileUpload(String imagePath) {
		String path = "";
		try {
			if (!imagePath.startsWith("http")) {
				Map<String, Object> resultMap = JsonTool.toMap(this.clazz.uploads(imagePath, "https://api.lesson-platform.example/api/services/app/File/Upload", this.accessToken));
				if (resultMap != null && !resultMap.isEmpty()) {
					Map<String, Object> result = (Map<String, Object>) resultMap.get("result");
					path = SystemTools.filterNull(result.get("url") + "");
				} else {
					uploadFailed = true;
				}
			} else {
				path = imagePath;
			}
		} catch (Exception e) {
			uploadFailed = true;
		}
		return path;
	}
	private void toFileUploads(List<String> photoPaths) {
		try {
			for (String item : photoPaths){
				if (item.startsWith("http")){
					this.photoUrls.add(item);
					continue;
				}
				Map<String, Object> resultMap = JsonTool.toMap(this.clazz.uploads(item, "https://api.lesson-platform.example/api/services/app/File/Upload", this.accessToken));
				if (resultMap != null && !resultMap.isEmpty()) {
					Map<String, Object> result = (Map<String, Object>) resultMap.get("result");
					String url = SystemTools.filterNull(result.get("url") + "");
					this.photoUrls.add(url);
				} else {
					uploadFailed = true;
				}
			}
		} catch (Exception e) {
			uploadFailed = true;
		}
	}

	private void toFileUploadAduio(List<String> audioUrls) {
		try {
			// the paths may be the same list that receives the uploaded urls
			List<String> paths = new ArrayList<>(audioUrls);
			List<String> urls = new ArrayList<>();
			for (String item : paths){
				if (item.startsWith("http")){
					urls.add(item);
					continue;
				}
				Map<String, Object> resultMap = JsonTool.toMap(this.clazz.uploads(item, "https://api.lesson-platform.example/api/services/app/File/Upload", this.accessToken));
				if (resultMap != null && !resultMap.isEmpty()) {
					Map<String, Object> result = (Map<String, Object>) resultMap.get("result");
					String url = SystemTools.filterNull(result.get("url") + "");
					urls.add(url);
				} else {
					uploadFailed = true;
				}
			}
			// Replaced only after the loop finishes, so if an exception occurs audioUrls keeps the
			// local paths.
			this.audioUrls.clear();
			this.audioUrls.addAll(urls);
		} catch (Exception e) {
			uploadFailed = true;
		}
	}
	@SuppressWarnings("unchecked")
	private void dataExtra(){
		List<Map<String,Object>> dataList = (List<Map<String, Object>>) map.get("dataList");
		photoPaths.clear();
		photoUrls.clear();
		audioUrls.clear();
		subtitles.clear();
		audio2PhotoNext.clear();
		if (dataList != null && !dataList.isEmpty()){
			for (Map<String,Object> item : dataList){

				// A new list is made per page rather than cleared, because the previous page's
				// list is already stored in subtitles.
				subtitleList = new ArrayList<>();
				String imagePath = SystemTools.filterNull(""+item.get("imagePath"));
				photoPaths.add(imagePath);
				List<Map<String,Object>> resList = (List<Map<String, Object>>) item.get("resList");
				if (resList != null && !resList.isEmpty()){
					int index = 0;
					float sum = 0f;
					for (Map<String,Object> row : resList){
						index++;
						String mElapsedMillis = SystemTools.filterNull(""+row.get("mElapsedMillis"));
						String mFilePath= SystemTools.filterNull(""+row.get("mFilePath"));
						String result_ch = SystemTools.filterNull(""+row.get("result_ch"));
						String result_en = SystemTools.filterNull(""+row.get("result_en"));
						// Milliseconds to seconds as a float: "2500" gives 2.5, which becomes
						// outTime, while inTime is always "0.0".
						float value = Float.valueOf(mElapsedMillis)/1000;
						audioUrls.add(mFilePath);
						// This local map hides the unit map field inside the loop.
						Map<String,Object> map = new HashMap<>();
						map.put("inTime","0.0");
						map.put("outTime",String.valueOf(value));
						map.put("orgText", result_ch);
						map.put("transText", result_en);
						subtitleList.add(map);
						sum += value;
						// Example: a page with clips of 2500 and 1500 ms adds [] for the first
						// clip and [4.0] for the second, because only the last index writes the
						// running sum.
						audios = new ArrayList<>();
						if (resList.size() == index ){
							audios.add((double) sum);
						}else{
							audios = new ArrayList<>();
						}
						audio2PhotoNext.add(audios);
					}
				}
				subtitles.add(subtitleList);
			}

		}
	}
	/**
	 * Builds the create body from the unit's book, name and remark fields plus the uploaded lists,
	 * with weight 1 and difficulty 0 fixed; the local map hides the field.
	 */
	private void submit(String cover) {
		String bookId = SystemTools.filterNull(""+map.get("BookId"));
		String groupTitle = SystemTools.filterNull(""+map.get("BookName"));
		String title = SystemTools.filterNull(""+map.get("name"));
		String desc = SystemTools.filterNull(""+map.get("remak"));
		Map<String, Object> map = new HashMap<>();
		map.put("bookId", bookId);
		map.put("groupTitle", groupTitle);
		map.put("weight", 1);
		map.put("title", title);
		map.put("desc", desc);
		map.put("difficultyLevel", 0);
		map.put("photoUrls", photoUrls);
		map.put("audioUrls", audioUrls);
		map.put("photoCoverUrl", cover);
		map.put("photoCoverLandscapeUrl", cover);
		map.put("videoUrls", videoUrls);
		map.put("audio2PhotoNext", audio2PhotoNext);
		map.put("subtitles", subtitles);
		map.put("pointReads",pointReads);
		String body = "";
		try {
			// If serialization throws, body stays "" and is still posted.
			body = JsonTool.toString(map);
		} catch (Exception e1) {
		}
		Map<String, Object> response = clazz.getResultPost("https://api.lesson-platform.example/api/services/app/MediaToolAppServeice/CreateLesson", body, accessToken, this);
		// A null response is reported as a network error.
		if (response == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		// Comparing the text form accepts either a Boolean true or the string "true".
		String success = String.valueOf(response.get("success"));
		if ("true".equals(success)) {
			try {
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		} else {
			// On failure the "message" inside the "error" map is shown, and a message of exactly
			// "error" opens the token dialog.
			Map<String, Object> result = (Map<String, Object>) response.get("error");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = SystemTools.filterNull(result.get("message") + "");
			handler.sendMessage(msg);
		}
	}
	/**
	 * Update path: the same photo and audio uploads as create, but without a cover upload.
	 */
	private class DrinkThreadUpdate extends Thread {
		public void run() {
			uploadFailed = false;
			if (photoPaths != null && !photoPaths.isEmpty()){
				toFileUploads(photoPaths);
			}
			if (audioUrls != null && !audioUrls.isEmpty()){
				toFileUploadAduio(audioUrls);
			}

			if (uploadFailed) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "文件上传失败,请重试.";
				handler.sendMessage(msg);
				return;
			}
			update();
		}

	}
	/**
	 * Writes the uploaded lists into the received unit map and sends that whole map, with all its
	 * original keys, as a PUT to UpdateLesson.
	 */
	private void update() {
		map.put("photoUrls", photoUrls);
		map.put("audioUrls", audioUrls);
		map.put("videoUrls", videoUrls);
		map.put("audio2PhotoNext", audio2PhotoNext);
		map.put("subtitles", subtitles);
		map.put("pointReads",pointReads);
		String body = "";
		try {
			body = JsonTool.toString(map);
		} catch (Exception e1) {
		}
		Map<String, Object> response = clazz.getResultPut("https://api.lesson-platform.example/api/services/app/MediaToolAppServeice/UpdateLesson", body, accessToken, this);
		if (response == null) {
			Message msg = new Message();
			msg.what = -1;
			msg.obj = "网络异常,请重新连接.";
			handler.sendMessage(msg);
			return;
		}
		String success = String.valueOf(response.get("success"));
		if ("true".equals(success)) {
			try {
				handler.sendEmptyMessage(100);
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				msg.obj = "数据处理异常.";
				handler.sendMessage(msg);
			}
		} else {
			Map<String, Object> result = (Map<String, Object>) response.get("error");
			Message msg = new Message();
			msg.what = -1;
			msg.obj = SystemTools.filterNull(result.get("message") + "");
			handler.sendMessage(msg);
		}
	}


}
