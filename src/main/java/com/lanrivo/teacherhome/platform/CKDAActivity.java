/*
 * Shows a question and its answers, and plays the answers' voice clips one at a time. download
 * fetches the question by qid and fills in the header and the answer list; the adapter then calls
 * back through mUpdateCallback to start, pause, resume or stop a clip. mPlayer, mStrUrl and
 * miPosition describe the one clip in play, and mProgressRunnable polls the player every 500 ms to
 * move that row's progress bar, which it finds by a view tag built from the clip's url. Each state
 * change also updates the adapter through ipause and irun, then redraws the list.
 */
package com.lanrivo.teacherhome.platform;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.lanrivo.base.BaseActivity;
import com.lanrivo.body.BodyAnswer;
import com.lanrivo.body.EntityAnswerContent;
import com.lanrivo.entity.AQModel;
import com.lanrivo.entity.EntityAnswer;
import com.lanrivo.utils.GetUserInfoObject;
import com.lanrivo.utils.HttpTools;
import com.lanrivo.utils.UrlManager;
import com.cyvatix.utils.GsonQuick;
import com.cyvatix.utils.LogUtil;
import com.cyvatix.utils.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看答案: the question (extra qid, isCompany) and its answers through DAAdapter. The answers'
 * voice clips play here with one MediaPlayer; the adapter learns the paused and running state
 * through IsPauseCallback.
 */
public class CKDAActivity extends BaseActivity {

	/**
	 * ipause: a clip is paused; irun: a clip is connecting or playing.
	 */
	public interface IsPauseCallback {
		void ipause(boolean flg);

		void irun(boolean flg);
	}

	@ViewInject(R.id.common_left)
	ImageButton common_left;
	@ViewInject(R.id.common_title)
	TextView title;
	@ViewInject(R.id.head)
	ImageView head;
	@ViewInject(R.id.name)
	TextView name;
	@ViewInject(R.id.sj)
	TextView sj;
	@ViewInject(R.id.wt)
	TextView wt;
	@ViewInject(R.id.listView)
	ListView listView;
	@ViewInject(R.id.tv_comment)
	TextView tv_comment;

	private Context mContext;
	private String qId;
	private Boolean isCompany = false;
	private List<EntityAnswerContent> list = new ArrayList<EntityAnswerContent>();
	private DAAdapter mAdapter;

	private MediaPlayer mPlayer;
	/**
	 * The clip in the player: its url and its answer's row.
	 */
	private String mStrUrl;
	/**
	 * -1 means no clip. stopOtherTask checks the range before touching a row, so an index that no
	 * longer fits the list is ignored.
	 */
	private int miPosition = -1;
	private Handler mHandler = new Handler();
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Only a playing clip moves the bar; while a clip is paused, polling continues without
			// any update.
			if (mPlayer != null && mPlayer.isPlaying()) {
				ProgressBar bar = (ProgressBar) listView.findViewWithTag(mStrUrl + "progressBar");
				if (bar != null) {
					bar.setMax(mPlayer.getDuration());
					bar.setProgress(mPlayer.getCurrentPosition());
				}
			}
			// Polling continues while a player exists. stopOtherTask and onDestroy remove the
			// callback and clear the player, which ends the loop.
			if (mPlayer != null) {
				mHandler.postDelayed(this, 500);
			}
		}
	};

	@Override
	public void setView() {
		setContentView(R.layout.activity_ckda);
		ViewUtils.inject(this);
		mContext = this;
		qId = getIntent().getStringExtra("qid");
		isCompany = getIntent().getBooleanExtra("isCompany", false);
		title.setText("查看答案");
		common_left.setVisibility(View.VISIBLE);
		common_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, ActivityComment.class).putExtra("qid", qId)
						.putExtra("uid", "" + GetUserInfoObject.getObject(mContext).uid)
						.putExtra("isCompany", isCompany));
			}
		});
		// The adapter reads this same list object, so download refills it in place rather than
		// replacing it.
		mAdapter = new DAAdapter(mContext, list, "");
		mAdapter.setUpdateCallback(mUpdateCallback);
		listView.setAdapter(mAdapter);
		setListView(listView);
		showLoading();
		download();
	}

	private void download() {
		// When offline, the error state shows, and reLoad later retries the same request.
		if (!netIsAvailable()) {
			showError();
			return;
		}
		String url;
		if (isCompany) {
			// Company users send their sCode in the URL; everyone else uses a fixed code.
			url = UrlManager.getUrl("GetQuestionInfo", GetUserInfoObject.getObject(mContext).sCode, "YOUR_APP_ID");
		} else {
			url = UrlManager.getUrl("GetQuestionInfo", "sb", "YOUR_APP_ID");
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("QID", qId);
		HttpTools.getHttpUtilsInstance().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {
				LogUtil.i(res.result);
				BodyAnswer body;
				try {
					body = GsonQuick.toObject(res.result, BodyAnswer.class);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				// Any errCode other than "2002" shows errMsg and leaves the list as it was.
				if (!"2002".equals(body.errCode)) {
					Tools.showToastShort(mContext, body.errMsg);
					return;
				}
				EntityAnswer answer = body.data;
				name.setText(answer.qUserInfo_UName);
				// Keeps the first 19 characters after T is swapped for a space, so
				// 2016-03-01T10:20:30.123 becomes 2016-03-01 10:20:30.
				sj.setText(answer.crTime.replace("T", " ").substring(0, 19));
				wt.setText(answer.qContent);
				new BitmapUtils(mContext).display(head, answer.qUserInfo_UHeadImage);
				// The adapter reads these flags as booleans, so each is set before the rows bind.
				for (EntityAnswerContent a : answer.answerList) {
					a.aContent.setIsPlaying(false);
					a.aContent.setIsLoading(false);
					a.aContent.setIsUploading(false);
				}
				// Cleared and refilled only after a valid response, so a failed reload keeps the
				// old rows.
				list.clear();
				list.addAll(answer.answerList);
				mAdapter.notifyDataSetChanged();
				if (list.size() == 0) {
					showEmpty();
				}
			}
		});
	}

	/**
	 * Plays the answers' voice clips for DAAdapter. It is a member rather than the activity's own
	 * interface, since DAAdapter already implements this class's IsPauseCallback and javac refuses
	 * the two classes implementing each other's member types.
	 */
	private DAAdapter.UpdateCallback mUpdateCallback = new DAAdapter.UpdateCallback() {
		@Override
		public void startProgress(String url, int position, int voiceTime) {
			// position indexes list, so it must be a row in the current data.
			final AQModel model = list.get(position).aContent;
			mStrUrl = url;
			miPosition = position;
			// The row first shows as loading; onPrepared clears that flag once the clip is ready
			// to play.
			model.setIsPlaying(true);
			model.setIsLoading(true);
			mAdapter.ipause(false);
			mAdapter.irun(true);
			mAdapter.notifyDataSetChanged();
			mPlayer = new MediaPlayer();
			mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					model.setIsLoading(false);
					mAdapter.notifyDataSetChanged();
					mp.start();
					showPlaying(true);
					// Removing before posting keeps a single polling loop, even if an earlier one
					// is still queued.
					mHandler.removeCallbacks(mProgressRunnable);
					mHandler.post(mProgressRunnable);
				}
			});
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// A clip that ends goes through the same cleanup as a stop, which puts its row
					// back to the play button and its bar back to zero.
					stopOtherTask();
				}
			});
			mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					Tools.showToastShort(mContext, "语音播放失败");
					stopOtherTask();
					// Returning true marks the error as handled, so MediaPlayer does not also call
					// onCompletion.
					return true;
				}
			});
			try {
				mPlayer.setDataSource(url);
				// Preparation is asynchronous, so playback starts in onPrepared. A bad url or
				// player state throws here instead and is cleaned up at once.
				mPlayer.prepareAsync();
			} catch (Exception e) {
				e.printStackTrace();
				Tools.showToastShort(mContext, "语音播放失败");
				stopOtherTask();
			}
		}

		@Override
		public void pause() {
			// Pausing while the clip is still preparing skips the player call but still marks the
			// adapter as paused.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
			}
			mAdapter.ipause(true);
			mAdapter.irun(false);
		}

		@Override
		public void reStart() {
			// Without a player there is nothing to resume, so the adapter flags stay as they are.
			if (mPlayer == null) {
				return;
			}
			mPlayer.start();
			mAdapter.ipause(false);
			mAdapter.irun(true);
			showPlaying(true);
		}

		/**
		 * Stops and releases the clip in the player, if any, and puts its row back to 播放.
		 */
		@Override
		public void stopOtherTask() {
			mHandler.removeCallbacks(mProgressRunnable);
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			// A row is reset only while miPosition still points into the list.
			if (miPosition >= 0 && miPosition < list.size()) {
				AQModel model = list.get(miPosition).aContent;
				model.setIsPlaying(false);
				model.setIsLoading(false);
				showPlaying(false);
				// The bar is found by the same url tag the polling used, and is set back to zero.
				ProgressBar bar = (ProgressBar) listView.findViewWithTag(mStrUrl + "progressBar");
				if (bar != null) {
					bar.setProgress(0);
				}
				mAdapter.notifyDataSetChanged();
			}
			miPosition = -1;
			// Both flags end up false, whether or not a clip was playing.
			mAdapter.ipause(false);
			mAdapter.irun(false);
		}
	};

	/**
	 * The row's play and pause buttons carry the clip's url as their tags.
	 */
	private void showPlaying(boolean playing) {
		View play = listView.findViewWithTag(mStrUrl);
		View pause = listView.findViewWithTag(mStrUrl + "pause");
		// An off-screen row has no such views, so nothing changes for it.
		if (play != null && pause != null) {
			play.setVisibility(playing ? View.GONE : View.VISIBLE);
			pause.setVisibility(playing ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void reLoad() {
		download();
	}

	@Override
	protected void onDestroy() {
		// Stops polling and releases the player, so neither outlives the screen.
		mHandler.removeCallbacks(mProgressRunnable);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
