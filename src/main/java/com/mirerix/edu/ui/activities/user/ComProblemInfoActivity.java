/*
 * Shows one FAQ entry passed in by ComProblemActivity: the title in a text view and the content,
 * treated as HTML, in a WebView.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;

/*
* 常见问题问题详情页面
*
*/
public class ComProblemInfoActivity extends BaseActivity {
	@ViewInject(R.id.title)
	private TextView title;

	@ViewInject(R.id.title_text)
	private TextView title_text;// 标题

	@ViewInject(R.id.content_text)
	private WebView content_text;// 内容

	private AlertDialog dlg = null;
	private String titls = "";
	private String content = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText("问题详情");
		Bundle bundle = getIntent().getExtras();
		// Without extras, both fields keep their empty-string defaults.
		if (bundle != null) {
			titls = bundle.getString("title");
			content = bundle.getString("content");
		}

		title_text.setText(titls);

		content_text.setWebViewClient(new WebViewClient() {
			// Loading the URL in the same view and returning true keeps tapped links inside this
			// WebView rather than handing them to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// With a null base URL, relative links in the HTML content have no base to resolve
		// against.
		content_text.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
	}

	public void clickBtn(View view) {
		if (view.getId() == R.id.back_pre) {
			finish();
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.com_problem_info;
	}

}
