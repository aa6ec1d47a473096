/*
 * Shows the company video section as a tab strip over a pager with one page per video category. On
 * start it builds the pager at once from a category JSON cached in shared preferences, if there is
 * one. It then always requests the category list again and overwrites the cache with the reply.
 * The reply is parsed only when there was no cache at start, so with a cache the screen shows the
 * previous fetch and the next visit gets the newer data. Parsing goes on only when errCode is
 * "2002", and each category becomes a FragVediocCassChild page.
 */
package com.lanrivo.company;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.SmartTabLayout;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyVedioList;
import com.lanrivo.entity.EntityVedio;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.cyvatix.utils.SharedPreUtils;
import com.lanrivo.utils.UrlManager;
import com.lanrivo.view.XViewPager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import lanrivo.recommend.FragVediocCassChild;

/**
 * 企业视频
 */
public class ActivityVideo extends BaseActivity {

    @ViewInject(R.id.common_left)
    ImageButton common_left;
    @ViewInject(R.id.common_title)
    TextView title;

    @ViewInject(R.id.fragment_images_tab_smart)
    SmartTabLayout tab_smart;

    @ViewInject(R.id.viewPager)
    XViewPager viewPager;

    private Context mContext;
    /**
     * True only when no cached JSON existed at start, so the network reply must build the pager;
     * when the cache already built it, the reply is just stored, which keeps initViewPager from
     * adding a second set of fragments to frgList.
     */
    Boolean isNeeded = false;

    /**
     * Built in the same loop and order as typeList, so adapter position i gives both the fragment
     * and the title of category i.
     */
    List<Fragment> frgList = new ArrayList<Fragment>();

    List<TextView> tList = new ArrayList<>();

    List<EntityVedio> typeList;


    /**
     * Reads frgList and typeList directly, so both must be filled before the adapter is set on the
     * pager.
     */
    private class MyFragmentAdapter extends FragmentPagerAdapter {
        public MyFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return frgList.get(position);
        }

        @Override
        public int getCount() {
            return frgList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return typeList.get(position).CTName;
        }
    }

    @Override
    public void setView() {
        setContentView(R.layout.activity_vedio);
        ViewUtils.inject(this);
        mContext = this;
        // Holds the last reply saved by getTopTypeData's success callback; it is empty on the
        // first run.
        String s = SharedPreUtils.getInfo(mContext, "vedioJsonCompany");
        if (!TextUtils.isEmpty(s)) {
            isNeeded = false;
            parseType(s);
        } else {
            isNeeded = true;
        }

        common_left.setVisibility(View.VISIBLE);
        title.setText("视频课程");

        common_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getTopTypeData();
    }

    @Override
    public void reLoad() {

    }

    /**
     * Builds the URL from the endpoint name, the user's sCode and the fixed key through
     * UrlManager, then posts it. Failures are ignored, so with no cache and a failed request the
     * pager stays empty.
     */
    private void getTopTypeData() {
        String key = "5ac09b4bfd9047cab28da29da5a72009";
        String sCode = GetUserInfoObject.getObject(mContext).sCode;
        String url = UrlManager.getUrl("GetCurriculumType", sCode, key);
        HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        String code = res.result;
                        // 存一份
                        SharedPreUtils.setInfo(mContext, "vedioJsonCompany", code);
                        // The cache is written before this check, so a fresh reply is kept even
                        // when cached data already built the screen.
                        if (isNeeded)
                            parseType(code);
                    }
                });
    }

    /**
     * A reply that fails to parse is only logged and dropped, and any errCode other than "2002"
     * leaves typeList and the pager untouched.
     */
    private void parseType(String code) {
        LogUtil.i(code);
        BodyVedioList bvl = null;
        try {
            bvl = GsonQuick.toObject(code, BodyVedioList.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (bvl.errCode.equals("2002")) {
            typeList = bvl.Data;
            initViewPager();
        }
    }

    /**
     * Each page gets its category's CTID as "id" and "isCompany" true; e.g. three categories give
     * three fragments at positions 0 to 2.
     */
    private void initViewPager() {
        for (int i = 0; i < typeList.size(); i++) {
            // 初始化Fragment
            FragVediocCassChild frg = new FragVediocCassChild();
            Bundle b = new Bundle();
            b.putString("id", typeList.get(i).CTID);
            b.putBoolean("isCompany", true);
            frg.setArguments(b);
            frgList.add(frg);
        }
        tab_smart.setSelectColor(getResources().getColor(R.color.red));
        // Keeps two pages on each side of the current one alive, so opening page 0 also creates
        // and loads pages 1 and 2.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager()));

        // Linked after the adapter is set, so the tab strip can take its labels from getPageTitle.
        tab_smart.setViewPager(viewPager);
    }
}
