/*
 * Lets the user write a question to a teacher and submit it by POST. setView reads the teacher id,
 * price and company flag from the intent, injects the views, then builds the dialogs and listeners
 * in initViews. The submit button rejects empty text, then sends right away when the price is
 * about zero, or first shows a confirm dialog that names the charge. When the response code is
 * "2002", the input is cleared and a "refresh" broadcast reloads the question list; the server's
 * errMsg is shown on every response that arrives.
 */
package com.lanrivo.teacherhome.platform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.entity.EntityBase;
import com.lanrivo.entity.EntityUser;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.Tools;

public class TeacherQuizActivity extends BaseActivity {
    @ViewInject(R.id.common_left)
    private ImageButton mImgBtnBack;
    @ViewInject(R.id.common_right)
    private ImageButton mTvRight;
    @ViewInject(R.id.common_title)
    private TextView mTvTitle;

    @ViewInject(R.id.et_quiz)
    private EditText mEtQuiz;

    private String mStrTuid;
    /**
     * Stays 0 when the price extra is missing or not a number, which sends questions without the
     * charge dialog.
     */
    private double mdPrice;

    private AlertDialog mDialog;

    private Context mContext;
    EntityUser userInfo;

    Boolean isCompany = false;

    ProgressDialog loadDialog;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(mImgBtnBack)) {
                finish();
            }else if (v.equals(mTvRight)) {
            	String content = mEtQuiz.getText().toString();
            	
            	if(TextUtils.isEmpty(content)){
            		Tools.showToastShort(mContext, "内容不能为空");
            		return;
            	}
                // The small threshold treats rounding noise, and any negative price, as free.
                if (mdPrice < 0.000001)
                    setQuestion();
                else
                    mDialog.show();
            }
        }
    };

    public void initViews() {
        // Shown while a question is being submitted and dismissed in both callbacks.
        loadDialog = new ProgressDialog(mContext);
        loadDialog.setMessage("提交中...");
        mTvTitle.setText("提问");
        mImgBtnBack.setVisibility(View.VISIBLE);
        mTvRight.setVisibility(View.VISIBLE);
        mTvRight.setBackgroundResource(R.drawable.submmit);
        mImgBtnBack.setOnClickListener(mOnClickListener);
        mTvRight.setOnClickListener(mOnClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The charge text is fixed when the dialog is built, so mdPrice must be parsed before
        // initViews runs, as setView does.
        builder.setTitle("扣费提示:").setMessage("需要扣除:" + mdPrice + " 学币").setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                setQuestion();
            }
        }).setNegativeButton("取消", null);
        mDialog = builder.create();

    }

    private void setQuestion() {
    	loadDialog.show();
    	String url;
    	if(isCompany){
    		 url = UrlManager.getUrl("SetQuestion",GetUserInfoObject.getObject(mContext).sCode,"YOUR_APP_ID");
         }else{
         	 url = UrlManager.getUrl("SetQuestion","sb","YOUR_APP_ID");
         }
        HttpUtils http = HttpTools.getHttpUtilsInstance();
        RequestParams params = new RequestParams();
        // userInfo was loaded in setView from the stored user object.
        params.addBodyParameter("UID",""+userInfo.uid);
        params.addBodyParameter("QTitle","");
        // The text is read again at send time, so edits made while the confirm dialog is open are
        // included.
        params.addBodyParameter("QContent",mEtQuiz.getText().toString());
        params.addBodyParameter("TUID",""+mStrTuid);
        http.send(HttpRequest.HttpMethod.POST,url,params,new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
            	loadDialog.dismiss();
            	Tools.showToastLong(mContext, getString(R.string.error_message));
            }

            @Override
            public void onSuccess(ResponseInfo<String> res) {
            	loadDialog.dismiss();
                String code =res.result;
                EntityBase base =(EntityBase) GsonQuick.fromJsontoBean(code, EntityBase.class);
               // Putting the constant first keeps a null errCode from throwing.
               if("2002".equals(base.errCode)){
                   mEtQuiz.setText("");
                   // Handled by the question list's receiver, which resets to page 0 and reloads.
                   mContext.sendBroadcast(new Intent("refresh"));
               }
                // Shown on both outcomes, so the server's own message tells the user the result.
                Tools.showToastLong(mContext, base.errMsg);
            }

        });
    }

    @Override
    public void reLoad() {

    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_teahcer_quiz);
        // mContext must be set before userInfo and initViews, which both use it.
        mContext = this;
        userInfo = GetUserInfoObject.getObject(mContext);
        mStrTuid = getIntent().getStringExtra("tuid");
        try{
        	// A null or non-numeric extra throws here and is ignored, leaving the price at 0.
        	mdPrice = Double.parseDouble(getIntent().getStringExtra("price"));
        }catch(Exception e){};
        
        isCompany = getIntent().getBooleanExtra("isCompany", false);
        // Views must be injected before initViews touches them.
        ViewUtils.inject(this);
        initViews();
    }

}
