/*
 * Shows the public course types as pager tabs, with one FragVediocCassChild per type. setView
 * either rebuilds the pager from a typeList kept from an earlier fetch or posts a request for the
 * types. The reply goes to parseType, which stores typeList and builds the pager only if the view
 * still exists. MyFragmentAdapter reads frgList and typeList by the same position, so
 * initViewPager must build exactly one fragment per type. reLoad fetches again only while no types
 * have been loaded.
 */
package lanrivo.recommend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.SmartTabLayout;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.body.BodyVedioList;
import com.lanrivo.entity.EntityVedio;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.lanrivo.view.XViewPager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐: the public ("sb") course types as tabs, each a FragVediocCassChild.
 */
public class Recommend extends BaseFragment {

    @ViewInject(R.id.common_title)
    TextView title;

    @ViewInject(R.id.fragment_images_tab_smart)
    SmartTabLayout tab_smart;

    @ViewInject(R.id.viewPager)
    XViewPager viewPager;

    /**
     * Cleared at the start of each initViewPager, so building a second view does not double the
     * pages.
     */
    List<Fragment> frgList = new ArrayList<Fragment>();

    /**
     * Stays null until a reply with code "2002" and at least one type arrives. Once set, it is
     * never cleared, so later views are built from it without a request.
     */
    List<EntityVedio> typeList;

    /**
     * frgList and typeList are read by the same position.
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
            // Gives the right title only because initViewPager creates one fragment per entry of
            // typeList, in the same order.
            return typeList.get(position).CTName;
        }
    }

    @Override
    public View setView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.frg_recommend, null);
        ViewUtils.inject(this, view);
        title.setText("推荐");
        setEmptyParentView(viewPager);
        // A new view (after the tab was replaced) is built from the types already fetched.
        if (typeList != null) {
            initViewPager();
        } else {
            getTopTypeData();
        }
        return view;
    }

    private void getTopTypeData() {
        // When offline, no request is sent and the error view is shown, and reLoad can try again
        // later.
        if (!netIsAvailable()) {
            showError();
            return;
        }
        showLoading();
        String url = UrlManager.getUrl("GetCurriculumType", "sb", "5ac09b4bfd9047cab28da29da5a72009");
        HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        showError();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> res) {
                        parseType(res.result);
                    }
                });
    }

    private void parseType(String code) {
        LogUtil.i(code);
        BodyVedioList bvl;
        // A reply that fails to parse returns without setting typeList, so a later reLoad still
        // fetches again.
        try {
            bvl = GsonQuick.toObject(code, BodyVedioList.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Any other code, or an empty type list, shows the empty view and leaves typeList null, so
        // reLoad retries.
        if (bvl.errCode.equals("2002") && bvl.Data.size() > 0) {
            typeList = bvl.Data;
            // The reply may come after the view is gone.
            if (getView() != null) {
                initViewPager();
            }
        } else {
            showEmpty();
        }
    }

    private void initViewPager() {
        hideView();
        frgList.clear();
        for (int i = 0; i < typeList.size(); i++) {
            FragVediocCassChild frg = new FragVediocCassChild();
            Bundle b = new Bundle();
            // Each page gets its type id and isCompany false, which marks it as a public rather
            // than a company course list.
            b.putString("id", typeList.get(i).CTID);
            b.putBoolean("isCompany", false);
            frg.setArguments(b);
            frgList.add(frg);
        }
        tab_smart.setSelectColor(getResources().getColor(R.color.red));
        // The pager keeps up to two pages on each side of the current one alive. With three types,
        // all three pages stay created.
        viewPager.setOffscreenPageLimit(2);
        // The pages live inside this fragment, so they need the child fragment manager.
        viewPager.setAdapter(new MyFragmentAdapter(getChildFragmentManager()));
        // The tab strip is bound only after the adapter is set, because it builds its tabs from
        // that adapter's page titles.
        tab_smart.setViewPager(viewPager);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void reLoad() {
        // A fetch that already succeeded is not repeated.
        if (typeList == null) {
            getTopTypeData();
        }
    }
}
