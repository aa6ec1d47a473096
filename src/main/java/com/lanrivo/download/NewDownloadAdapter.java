/*
 * Binds a list of DownloadInfo items to rows that show name, progress and state, and lets a row
 * click stop or resume its download through the DownloadManager obtained from DownloadService.
 * getView either builds a holder for a new row or points a recycled holder at the new item, then
 * gives that item's running request callback a weak link to the holder. Download events reach
 * DownloadRequestCallBack, which redraws the linked holder from its DownloadInfo. The holders and
 * callbacks share the adapter's dList, and a finished item is removed from it on a later pass of
 * the message loop.
 */
package com.lanrivo.download;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lanrivo.R;
import com.cyvatix.utils.LogUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class NewDownloadAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty list with the caller's list object, so removals made
	 * here also change the caller's list.
	 */
	List<DownloadInfo> dList = new ArrayList<DownloadInfo>();
    private DownloadManager mDownloadManager;
    private BitmapUtils mBitmapUtils;
    private Context mContext;

    public NewDownloadAdapter(Context context,List<DownloadInfo> dList) {
        mContext=context;
    	// Looked up once here; getCount reports no rows while this is null.
    	mDownloadManager = DownloadService.getDownloadManager(context);
        this.dList=dList;
    }
    /**
     * Removes the item at position i through the manager and redraws only when that succeeds; a
     * DbException is logged and the rows are left as they were.
     */
    public void remove(int i){
        try {
			mDownloadManager.removeDownload(dList.get(i));
	        notifyDataSetChanged();
		} catch (DbException e) {
	          LogUtils.e(e.getMessage(), e);
		}
    	
    }
    @Override
    public int getCount() {
        return mDownloadManager == null ? 0 : dList.size();
    }

    @Override
    public DownloadInfo getItem(int position) {
        return dList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        DownloadItemViewHolder holder = null;
        final DownloadInfo downloadInfo = dList.get(position);
        // A new row gets its own holder; a recycled row keeps its holder, and update points it at
        // this position's item and redraws it.
        if(convertView==null){
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dowload, null);
            holder = new DownloadItemViewHolder(downloadInfo);
            // Injection has to run before refresh, because refresh writes to the injected views.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
            holder.refresh();
        }else{
        	holder = (DownloadItemViewHolder) convertView.getTag();
        	holder.update(downloadInfo);
        }
           
        // Only items with a running handler get callbacks. This item's callback is tagged with the
        // holder that now shows it; a row that scrolled away may still call refresh on that holder,
        // which draws the item the holder now shows.
        HttpHandler<File> handler = downloadInfo.getHandler();
        if (handler != null) {
            RequestCallBack<File> calBack = handler.getRequestCallBack();
            if (calBack instanceof DownloadManager.ManagerCallBack) {
                DownloadManager.ManagerCallBack managerCallBack = (DownloadManager.ManagerCallBack) calBack;
                // An existing base callback is kept, so a callback set earlier is not replaced on
                // every redraw.
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new DownloadRequestCallBack());
                }
            }
            // The weak reference keeps the callback from holding the holder and its views alive;
            // once the reference is cleared, refreshListItem does nothing.
            calBack.setUserTag(new WeakReference<DownloadItemViewHolder>(holder));
        }
        return convertView;
    }

    /**
     * Holds one row's views and the item that row currently shows; the item changes through update
     * when the row is reused.
     */
    public class DownloadItemViewHolder {

		private DownloadInfo downloadInfo;
		
		@ViewInject(R.id.img_state)
        ImageView img_state;

        @ViewInject(R.id.tv_title)
        TextView tv_title;

        @ViewInject(R.id.tv_progress)
        TextView tv_progress;

        @ViewInject(R.id.tv_state)
        TextView tv_state;

        @ViewInject(R.id.ll)
        LinearLayout mIvHeader;

        public DownloadItemViewHolder( DownloadInfo downloadInfo) {
			this.downloadInfo=downloadInfo;
		
		}

		/**
		 * Click handler for the whole row, acting on the item's current state: WAITING and STARTED
		 * only change the icon and label, LOADING stops the download, CANCELLED and FAILURE resume
		 * it, and SUCCESS does nothing.
		 */
		@OnClick(R.id.layout_click)
        public void stop(View view) {
        	    HttpHandler.State state=downloadInfo.getState();
        	   
                switch (state) {

                case WAITING:
                    img_state.setImageResource(R.drawable.icon_pause);
                    tv_state.setText("停止");
                    LogUtils.i("stop");
                    break;
                case STARTED:
                	img_state.setImageResource(R.drawable.icon_loading);
                    tv_state.setText("下载中");
                    LogUtil.i("start");
                    break;
                case LOADING:
                    LogUtil.i("load");
                    try {
						// The icon and label below are set even when stopping throws.
						mDownloadManager.stopDownload(downloadInfo);
					} catch (DbException e) {
			            LogUtils.e(e.getMessage(), e);
					}
                    img_state.setImageResource(R.drawable.icon_pause);
                    tv_state.setText("等待中");
                    break;
                case CANCELLED:
                	LogUtil.i("cancle");
                	img_state.setImageResource(R.drawable.icon_loading);
                    tv_state.setText("取消中");
                    // 继续执行下面的恢复下载
                case FAILURE:
                	LogUtil.i("failure");
                	try {
    	       			// Resumes with a fresh callback; the redraw that follows runs getView
    	       			// again, which tags this callback with the row's holder.
    	       			mDownloadManager.resumeDownload(downloadInfo,new DownloadRequestCallBack());
					} catch (DbException e) {
						 LogUtils.e(e.getMessage(), e);
					}
                	notifyDataSetChanged();
                	
                default:
                    break;
                }
        }


		public void update(DownloadInfo downloadInfo) {
			this.downloadInfo=downloadInfo;
            refresh();
		}

		/**刷新数据*/
		public void refresh() {
            tv_title.setText(downloadInfo.getFileName());
            // The progress text is written only when the length is known, which also avoids
            // dividing by zero.
            if (downloadInfo.getFileLength() > 0) {
            // Example: progress 2,097,152 bytes of a 10,485,760-byte file gives current 2048.0 KB,
            // so the MB branch shows 20 %, 2.00MB of 10.00MB.
            double current=downloadInfo.getProgress()/1024.0;
            double total =downloadInfo.getFileLength()/1024/1024.0;
            //如果已下载的流量超过1024kb显示单位为Mb
            if (current>1024) {
            	tv_progress.setText(
             		"已下载" +" "+
             		(int)(downloadInfo.getProgress() * 100 / downloadInfo.getFileLength())+" " +
             		"%" + " | " + String.format("%.2f", current/1024) + "MB" + "/" + String.format("%.2f", total)+"MB");
			}else{
				tv_progress.setText(
                 		"已下载" +" "+
                 		(int)(downloadInfo.getProgress() * 100 / downloadInfo.getFileLength())+" " +
                 		"%" + " | " + String.format("%.2f", current) + "KB" + "/" + String.format("%.2f", total)+"MB");
			} 
            }
            //默认状态
            img_state.setImageResource(R.drawable.icon_pause);
        	tv_state.setText("等待中");
            // The paused icon and waiting label were set first, so STARTED, which sets nothing,
            // shows them.
            HttpHandler.State state=downloadInfo.getState();
            switch (state) {
            case WAITING:
            	img_state.setImageResource(R.drawable.icon_pause);
            	tv_state.setText("等待中");
            	LogUtil.i("等待");
            	break;
            case FAILURE:
            	img_state.setImageResource(R.drawable.icon_loading);
            	tv_state.setText("下载失败");
            	break;
            case STARTED:
            	LogUtil.i("开始");
            	break;
            case LOADING:
            	img_state.setImageResource(R.drawable.icon_loading);
            	tv_state.setText("下载中");
            	LogUtil.i("下载中");
            	break;
            case SUCCESS:
            	img_state.setImageResource(R.drawable.icon_loading);
            	tv_state.setText("已完成");
            	//删除列表完成项目: after the list has laid out its rows, as getView may be running now
            	final DownloadInfo done = downloadInfo;
            	new Handler().post(new Runnable() {
            		@Override
            		public void run() {
            			dList.remove(done);
            			notifyDataSetChanged();
            		}
            	});
            	break;
            case CANCELLED:
            	img_state.setImageResource(R.drawable.icon_pause);
            	tv_state.setText("等待中");
            	break;
            default:
            	img_state.setImageResource(R.drawable.icon_pause);
            	tv_state.setText("等待中");
            	break;
            }
            
		}


    }

	/**
	 * Every download event handled here only redraws the row linked through userTag, reading the
	 * latest values from that row's DownloadInfo.
	 */
	private class DownloadRequestCallBack extends RequestCallBack<File> {

        @SuppressWarnings("unchecked")
		private void refreshListItem() {
        		// userTag stays null until getView has bound this callback to a row.
        		if (userTag != null) {
                WeakReference<DownloadItemViewHolder> tag = (WeakReference<DownloadItemViewHolder>) userTag;
                DownloadItemViewHolder holder = tag.get();
                if (holder != null) {
                    holder.refresh();
                    
                }
            }
        }

        @Override
        public void onStart() {
        	refreshListItem();
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            refreshListItem();
        }

        @Override
        public void onSuccess(ResponseInfo<File> responseInfo) {
            refreshListItem();
        }

        @Override
        public void onFailure(HttpException error, String msg) {
            refreshListItem();
        }
        
        @Override
        public void onCancelled() {
        	refreshListItem();
        }
    }
	
}
