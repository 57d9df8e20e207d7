/*
 * Receives callbacks from the WeChat open SDK and tells the user whether a share succeeded.
 * onCreate builds the API object with the app id and passes the launching intent to it.
 * onNewIntent does the same for intents delivered to the running activity, so it relies on
 * onCreate having set wxapi first. The SDK then calls onResp, which acts only on type-2 responses.
 */
package com.mirerix.edu.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.mirerix.edu.R;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.SystemTools;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI wxapi;



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps later getIntent calls in step with the intent just handled.
        setIntent(intent);
        wxapi.handleIntent(intent, this);//必须调用此句话
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        wxapi = WXAPIFactory.createWXAPI(this, SystemConsts.WX_APPID);
        wxapi.handleIntent(getIntent(), this);//必须调用此句话
    }


    /**
     * Requests that WeChat sends to the app are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // type 2: response to a message sent to WeChat (share)
        if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
            // Any other response type leaves the activity open, so a successful type-1 response
            // does nothing.
            if (baseResp.getType() == 2) {
                SystemTools.Toast(this,"分享成功");
                finish();
            }
        } else {
            if (baseResp.getType() == 2) {
                Log.i("WXEntryActivity", ">>>errCode = " + baseResp.errCode);
                SystemTools.Toast(this,"分享失败");
                finish();
            }

        }
    }
}
