/*
 * Lists the courses that have downloaded lessons, read from the EntityVedioInfo table, each
 * showing its title and lesson count. Tapping a course opens ActivityDownloadClass for its CID. A
 * confirmed long press deletes the course record, all its DownloadInfo rows and its folder from
 * Tools.getPath. RefreshReceiver listens for the "down_refresh" broadcast that
 * ActivityDownloadClass sends after deleting a lesson, and reloads the list so the counts stay
 * current.
 */
package com.lanrivo.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solvitia.baseadapter.BaseAdapterHelper;
import com.solvitia.baseadapter.QuickAdapter;
import com.lanrivo.R;
import com.lanrivo.entity.EntityVedioInfo;
import com.lanrivo.utils.ShowDialog;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载完成的课程
 */
public class FrgDownloadCompleted extends Fragment {

    @ViewInject(R.id.listView)
    private ListView listView;

    private Context mContext;

    QuickAdapter<EntityVedioInfo> mAdapter;
    /**
     * Registered in init for each new view and unregistered in onDestroyView. Android throws
     * IllegalArgumentException when unregistering a receiver that was never registered, so the two
     * calls must stay paired.
     */
    RefreshReceiver receiver;

    /**
     * Assigned in getData, which init calls before any listener that uses it can fire.
     */
    private DbUtils dbUtils;
    /**
     * Each getData call assigns a new list, and the receiver then copies it into the adapter.
     */
    private List<EntityVedioInfo> list = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_download, null);
        ViewUtils.inject(this, view);
        mContext = getActivity();
        init();
        return view;
    }

    private void init() {
        // Runs before the adapter is built so that the first rows come from the database.
        getData();
        mAdapter = new QuickAdapter<EntityVedioInfo>(mContext, R.layout.item_dowload_completed, list) {
            @Override
            protected void convert(BaseAdapterHelper helper, EntityVedioInfo item) {
                helper.setText(R.id.tv_title, item.CTitle);
                helper.setText(R.id.tv_progress, item.SectionItem + " 课时");
            }
        };

        listView.setAdapter(mAdapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Taken from the adapter, which holds the rows on screen, because each reload
                // reassigns list.
                final EntityVedioInfo info = mAdapter.getItem(position);
                ShowDialog.show(mContext, "确定要删除此课程下的所有课时吗？", new ShowDialog.DialogCallback() {
                    @Override
                    public void possitive() {
                        try {
                            // 删除view
                            mAdapter.remove(info);
                            // 从库里找出所有符合此课程的课时并删除
                            dbUtils.delete(EntityVedioInfo.class, WhereBuilder.b("CID", "=", info.CID));
                            // Lesson rows refer to their course through tid, so matching it to the
                            // course CID removes every lesson of the course.
                            dbUtils.delete(DownloadInfo.class, WhereBuilder.b("tid", "=", info.CID));
                            // 删除文件
                            File file = new File(Tools.getPath(mContext, info.CID));
                            Tools.DeleteFile(file);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true consumes the long press, so the item click listener does not also
                // open the course page.
                return true;
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                mContext.startActivity(new Intent(mContext, ActivityDownloadClass.class).putExtra("cid", mAdapter.getItem(position).CID));
            }
        });
        // 具体的下载类会发过来广播
        receiver = new RefreshReceiver();
        mContext.registerReceiver(receiver, new IntentFilter("down_refresh"));
    }

    /**
     * 刷新广播
     */
    private class RefreshReceiver extends BroadcastReceiver {

        /**
         * Reloads from the database, then calls clearBotNotify and addAll so the adapter shows the
         * fresh rows, including changed SectionItem counts.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            //更新列表
            getData();
            mAdapter.clearBotNotify();
            mAdapter.addAll(list);
            LogUtil.i("刷新");

        }

    }

    /**
     * If the query throws, list keeps its previous rows, so the receiver re-adds the old data.
     */
    private void getData() {
        // DbUtils.create hands back the app's one open database.
        dbUtils = DbUtils.create(mContext);
        try {
            list = dbUtils.findAll(Selector.from(EntityVedioInfo.class));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in init.
        mContext.unregisterReceiver(receiver);
    }


}
