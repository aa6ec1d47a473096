/*
 * Shows a paged list of video courses from the GetCurriculum endpoint for the course type id
 * passed in the arguments. Pull-down reloads from the first page and pull-up fetches the next.
 * setView reads the arguments and injects views. onActivityCreated sets up the pull labels and
 * listener, builds the adapter, sends the first request and installs the row click handler. The
 * reply callbacks append rows, roll pageIndex back on failed or empty pages and turn pull-up off
 * once a page comes back short. A tapped course opens TeacherVideoDetailActivity.
 */
package lanrivo.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.base.BaseFragment;
import com.lanrivo.body.BodyVedioInfoList;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.SetPayTypeUtils;
import com.lanrivo.utils.UrlManager;
import com.lanrivo.video.TeacherVideoDetailActivity;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 视频课程栏目
 */
public class FragVediocCassChild extends BaseFragment {
    /**
     * Page sent as PageIndex, starting at 0. Pull-up raises it before the request, and failed or
     * empty replies lower it back.
     */
    private int pageIndex = 0;
    /**
     * Rows asked for per request; a shorter reply is read as the last page.
     */
    private int pageSize = 10;
    /**
     * Backing list given to the adapter when refreshData first creates it.
     */
    private List<EntityVedioInfo> list = new ArrayList<>();
    private ILoadingLayout loadingLayout, loadingLayout2;
    private Context mContext;
    private SimpleDateFormat sdf;

    private QuickAdapter<EntityVedioInfo> mAdapter;
    @ViewInject(R.id.pullListView)
    PullToRefreshListView pullListView;
    /**
     * Course type id from the "id" argument, sent as CurriculumType_CTID.
     */
    String ctid;
    /**
     * From the "isCompany" argument, false when absent. It picks the URL, hides prices in rows and
     * is forwarded to the detail screen.
     */
    Boolean isCompany;


    @Override
    public View setView(LayoutInflater inflater) {
        // Inflates the same layout file as the article list; ViewUtils.inject then sets
        // pullListView.
        View view = inflater.inflate(R.layout.frg_knowladge_child, null);
        ViewUtils.inject(this, view);
        mContext = getActivity();
        // An arguments bundle is required; if getArguments() returned null, these reads would
        // throw.
        ctid = getArguments().getString("id");
        isCompany = getArguments().getBoolean("isCompany", false);
        setListView(pullListView.getRefreshableView());
        showLoading();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both pull directions start enabled; each reply may narrow this to pull-down only.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        // Formats the last-updated labels as month, day and time, with no year.
        sdf = new SimpleDateFormat("MM-dd HH:mm:ss");

        // true,false selects only the header indicator; the proxy below sets the footer labels for
        // pull-up.
        loadingLayout = pullListView.getLoadingLayoutProxy(true, false);
        loadingLayout.setPullLabel("刷新");// 刚下拉时，显示的提示
        loadingLayout.setReleaseLabel("放开即可刷新");// 下拉到一定距离时，显示的提示
        loadingLayout.setRefreshingLabel("正在加载...");// 刷新时

        loadingLayout2 = pullListView.getLoadingLayoutProxy(false, true);
        loadingLayout2.setPullLabel("加载更多");// 刚上拉时，显示的提示
        loadingLayout2.setReleaseLabel("放开即可加载");// 上拉到一定距离时，显示的提示
        loadingLayout2.setRefreshingLabel("正在加载...");// 刷新时


        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                hideView();
                // Reset before download, because download reads pageIndex when it builds the body.
                pageIndex = 0;
                mAdapter.clearBotNotify();
                download();
                // Set when the request is sent, so the label changes even if the request fails.
                loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, from page 1 a pull-up requests page 2, and an empty or failed reply
                // puts pageIndex back to 1.
                pageIndex++;
                download();
                loadingLayout.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
                loadingLayout2.setLastUpdatedLabel("最新更新的时间:" + sdf.format(new Date()));
            }
        });

        // Creates and attaches the adapter while list is still empty, before any request is sent.
        refreshData(list);

        download();

        // Row clicks are wired here, after the adapter exists.
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position counts the pull-to-refresh header, so shift by one
                EntityVedioInfo info = mAdapter.getItem(position - 1);
                Bundle bundle = new Bundle();
                // The detail screen receives the course title under "STRING", its CID under "ID",
                // and isCompany.
                bundle.putString("STRING", info.CTitle);
                bundle.putString("ID", info.CID);
                bundle.putBoolean("isCompany",isCompany);
                mContext.startActivity(new Intent(mContext, TeacherVideoDetailActivity.class).putExtras(bundle));

            }

        });
    }

    /**
     * Posts one page request. Offline, it sends nothing, ends the refresh animation, steps a
     * raised page back and shows the error state.
     */
    private void download() {

        if (netIsAvailable()) {
            String url;
            // Company users get a URL built from their sCode; others use "sb".
            if (isCompany) {
                url = UrlManager.getUrl("GetCurriculum", GetUserInfoObject.getObject(mContext).sCode, "YOUR_GET_CURRICULUM_KEY");
            } else {
                url = UrlManager.getUrl("GetCurriculum", "sb", "YOUR_GET_CURRICULUM_KEY");
            }

            RequestParams params = new RequestParams();
            // The body holds only paging, the type id and IsRecommend "0"; no UID or WhereTxt is
            // sent.
            params.addBodyParameter("PageIndex", pageIndex + "");
            params.addBodyParameter("PageSize", pageSize + "");
            params.addBodyParameter("CurriculumType_CTID", ctid);
            params.addBodyParameter("IsRecommend", "0");
            HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed next page is asked for again on the next pull; a failed first page
                    // shows the network error.
                    pullListView.onRefreshComplete();
                    if (pageIndex > 0) pageIndex--;
                    else showError();
                }

                @Override
                public void onSuccess(ResponseInfo<String> res) {
                    // Ends the refresh indicator first, whatever the reply holds.
                    pullListView.onRefreshComplete();
                    String code = res.result;
                    BodyVedioInfoList bl;
                    try {
                        // A body that fails to parse takes the same path as a failed request.
                        bl = GsonQuick.toObject(code, BodyVedioInfoList.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (pageIndex > 0) pageIndex--;
                        else showError();
                        return;
                    }
                    // eList starts empty. On any reply other than "2002", the checks below
                    // therefore treat it as an empty page: paging steps back, pull-up is turned
                    // off and the empty state shows if the list holds no rows.
                    List<EntityVedioInfo> eList = new ArrayList<EntityVedioInfo>();
                    if (bl.errCode.equals("2002")) {
                        eList = bl.Data;
                        refreshData(eList);
                    } else {
                        Tools.showToastShort(mContext, bl.errMsg);
                    }
                    // An empty page after the first steps paging back to the last page that had rows.
                    if (eList.size() == 0 && pageIndex > 0) {
                        pageIndex--;
                    }

                    // With pageSize 10, a reply of 4 rows leaves only pull-down, while a full 10
                    // keeps pull-up available.
                    if (eList.size() < pageSize) {
                        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    } else {
                        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    // The empty state shows only while the list holds no rows.
                    if (eList.size() == 0 && list.size() == 0) {
                        showEmpty();
                    }

                }
            });
        } else {
            pullListView.onRefreshComplete();
            // The offline case shows the error state even when a later page was asked for.
            if (pageIndex > 0) pageIndex--;
            showError();
        }
    }

    /**
     * Appends one page of rows, creating and attaching the adapter over list only on the first
     * call.
     */
    private void refreshData(List<EntityVedioInfo> mList) {
        if (mAdapter == null) {
            // mAdapter is null at first and again after onDestroyView, so each new view gets its
            // own adapter.
            mAdapter = new QuickAdapter<EntityVedioInfo>(mContext, R.layout.include_layout_home, list) {
                @Override
                protected void convert(BaseAdapterHelper helper, EntityVedioInfo item) {
                    helper.setText(R.id.item_header_rank_title, item.CTitle);
                    // Company users see no price; for others, SetPayTypeUtils fills the type view
                    // from IsToll and Price.
                    if (!isCompany) {
                        SetPayTypeUtils.setPrice(helper.getView(R.id.item_header_rank_type), item.IsToll, item.Price);
                    }
                    // SectionItem is shown with the 课时 suffix, so 12 becomes "12课时".
                    helper.setText(R.id.item_header_rank_clock, item.SectionItem + "课时");
                    helper.setImageUrl(R.id.item_header_rank_iv, item.CoverImage);
                }
            };
            pullListView.setAdapter(mAdapter);
        }

        mAdapter.addAll(mList);
    }


    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onDestroyView() {
        // Clears rows and paging and drops the adapter with the view, so the next view creation
        // starts again from page 0.
        if (mAdapter != null) {
            mAdapter.clear();
            pageIndex = 0;
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void reLoad() {
        // Clears the rows and fetches again from the first page. Does nothing before the adapter
        // exists.
        if (mAdapter != null) {
            mAdapter.clear();
            pageIndex = 0;
            download();
        }
    }
}
