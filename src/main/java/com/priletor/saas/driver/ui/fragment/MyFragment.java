/*
 * Binds the "my" page: a logout button, a version line made of version name and channel, a comment
 * row shown only when a comment URL is set, and two underlined links that open the user agreement
 * and the privacy policy in WebViewActivity. It all runs once from onActivityCreated, when the
 * fragment's content view already exists.
 */
package com.priletor.saas.driver.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priletor.saas.driver.R;
import com.priletor.saas.driver.bean.Tactic;
import com.priletor.saas.driver.tool.ActivityUtil;
import com.priletor.saas.driver.tool.LogoutUtils;
import com.priletor.saas.driver.ui.BaseFragment;
import com.priletor.saas.driver.ui.activity.WebViewActivity;

public class MyFragment extends BaseFragment {
    public MyFragment() {
    }

    /**
     * 处理绑定退出事件、版本号显示以及协议点击事件
     */
    private void bindUserAgreement() {
        // The logout click logic lives in LogoutUtils; this only attaches it to the button with
        // the host activity.
        LogoutUtils.bindLogoutClick(findViewById2(R.id.logout), getActivity());

        AppCompatTextView versionText = (AppCompatTextView) findViewById2(R.id.version_code);

        // Version name and channel are joined by an underscore, e.g. name 2.1.0 and channel x show
        // as "版本号:2.1.0_x".
        versionText.setText("版本号:" + ActivityUtil.getVersionName(getContext()) + "_" + ActivityUtil.getChannel(getContext()));

        // TextUtils.isEmpty treats null and "" alike, so the row is hidden in both cases.
        findViewById2(R.id.comment).setVisibility(TextUtils.isEmpty(Tactic.getMenuCommentUrl()) ? View.GONE : View.VISIBLE);

        final TextView agreement = (TextView) findViewById2(R.id.tv_user_pro_my_frg);
        SpannableString ss = new SpannableString(agreement.getText());
        // The underline covers the full text, whatever the layout sets.
        ss.setSpan(new UnderlineSpan(), 0, agreement.getText().length(), 0);
        agreement.setText(ss);
        agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //用户服务协议
                WebViewActivity.start(getContext(), "http://docs.example/_app-store/server.html", "用户服务协议");
            }
        });
        final TextView privacy = (TextView) findViewById2(R.id.tv_pro_my_frg);
        SpannableString ss1 = new SpannableString(privacy.getText());
        ss1.setSpan(new UnderlineSpan(), 0, privacy.getText().length(), 0);
        privacy.setText(ss1);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //隐私协议
                WebViewActivity.start(getContext(), "http://docs.example/_app-store/user.html", "隐私协议");
            }
        });
    }


    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    protected boolean useLoadLayout() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView in the fragment lifecycle, so the views looked up in
        // bindUserAgreement are already inflated.
        bindUserAgreement();
    }
}
