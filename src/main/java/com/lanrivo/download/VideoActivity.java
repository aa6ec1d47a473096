/*
 * Plays one video from the URL in the launching intent in a landscape full-screen window, with a
 * title bar and a bottom control bar that fade in and out. Once the player is prepared, a runnable
 * reposts itself every second and sends UPDATE_PROGRESS to mHandle, which moves the seek bar,
 * updates the current-time label and counts played seconds in ActualTimeLength. The seek bar,
 * player positions and miDuration all use milliseconds. Touching the video shows or hides the
 * bars, and isGone, set by both the touch listener and the fade-out listener, records which of the
 * two applies.
 */
package com.lanrivo.download;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lanrivo.R;
import com.cyvatix.utils.DateUtils;

/**
 * 视频播放界面
 *
 */
public class VideoActivity extends Activity implements View.OnClickListener {
	/**
	 * 传递过来的URl
	 */
	private String mStrVideoUrl;
	/**
	 * 影片名称
	 */
	private String mStrTitle;
	private String mStrTid;
	private String mStrImg;
	/**
	 * 视频总时长(毫秒)
	 */
	private int miDuration;
	/**
	 * 视频播放控件
	 */
	@ViewInject(R.id.video_detail)
	private VideoView mVideoView;
	/**
	 * 影片名称显示
	 */
	@ViewInject(R.id.tv_title)
	private TextView mTvTitle;
	/**
	 * 显示当前播放时间
	 */
	@ViewInject(R.id.tv_finishTime)
	private TextView mTvCurrentTime;
	/**
	 * 显示总的播放时间
	 */
	@ViewInject(R.id.tv_totalTime)
	private TextView mTvTotalTime;
	/**
	 * 后退按钮
	 */
	@ViewInject(R.id.imgBtn_back)
	private ImageButton mImgBtnBack;
	/**
	 * 暂停/播放按钮
	 */
	@ViewInject(R.id.imgBtn_pause)
	private ImageButton mImgBtnPause;
	/**
	 * 屏幕正上方的矩形布局
	 */
	@ViewInject(R.id.rl_title)
	private RelativeLayout mRlTitle;
	/**
	 * 屏幕正下方的弹出窗口
	 */
	@ViewInject(R.id.showButton)
	private LinearLayout mLlBottom;
	/**
	 * 滑动条
	 */
	@ViewInject(R.id.sk_time)
	private SeekBar mSbarTime;
	/**
	 * 加载时的进度条
	 */
	@ViewInject(R.id.progressBar1)
	private ProgressBar mPbarDialog;
	/**
	 * 刷新播放进度的消息
	 */
	static final int UPDATE_PROGRESS = 257;
	/**
	 * True while the bars are hidden; the touch listener reads it to decide whether to show or
	 * hide them.
	 */
	private boolean isGone = false;
	/**
	 * Resume point in seconds; onPrepared converts it to milliseconds and seeks only when it is
	 * above zero.
	 */
	private long mlPlayTime = 0;
	private Animation mFadeInAnimation;
	private Animation mFadeOutAnimation;
	/**
	 * 总视频 的播放时间（秒）
	 */
	private static int ActualTimeLength = 0;
	private DbUtils mDbUtils;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mStrVideoUrl = bundle.getString("URL");
		mStrTitle = bundle.getString("STRING");
		// Window features must be requested before setContentView, which Android enforces by
		// throwing.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setContentView(R.layout.activity_video);
		// Injection has to follow setContentView, and the init calls after it all use the injected
		// fields.
		ViewUtils.inject(this);
		initViews();
		initAnimation();
		initVideo();
	}

	private void initViews() {
		mTvTitle.setText(mStrTitle);
		mImgBtnBack.setOnClickListener(this);
		mImgBtnPause.setOnClickListener(this);
		mSbarTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Progress is in milliseconds because onPrepared set the maximum to the duration
				// in milliseconds.
				mVideoView.seekTo(seekBar.getProgress());
				LogUtils.d("bzy:progress->" + seekBar.getProgress());
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}
		});
	}

	/**
	 * 初始化视频设置
	 */
	private void initVideo() {
		mVideoView.setOnCompletionListener(onCompletionListener);
		mVideoView.setOnPreparedListener(onPreparedListener);
		mVideoView.setOnErrorListener(onErrorListener);
		mVideoView.setOnTouchListener(onTouchListener);
		// Preparing runs asynchronously; playback and the progress loop begin in onPrepared.
		mVideoView.setVideoURI(Uri.parse(mStrVideoUrl));
	}

	private void initAnimation() {
		// 加载动画
		mFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		mFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				showOrHideOther(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Four seconds after the fade-in ends, the bars fade out, unless a touch has
				// started the fade-in again and it is still running.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mFadeInAnimation.hasEnded()) {
							mLlBottom.startAnimation(mFadeOutAnimation);
						}
					}
				}, 4000);
			}
		});

		// 加载动画
		mFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		mFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// Gives the title bar the same fade-out as the bottom bar.
				setFadeOutAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hides both bars once the fade-out finishes and records that state for the next
				// touch.
				showOrHideOther(View.GONE);
				isGone = true;
			}
		});
		// The bars show at launch and hide by themselves after the delayed fade-out.
		mLlBottom.startAnimation(mFadeInAnimation);
	}

	private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
		}
	};

	private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Duration is in milliseconds. For example, 125000 shows as 2:05 on the total label.
			miDuration = mp.getDuration();
			mSbarTime.setMax(miDuration);
			mPbarDialog.setVisibility(View.GONE);
			mTvTotalTime.setText(DateUtils.secondsToString(miDuration / 1000));
			mp.start();
			if (mlPlayTime > 0) {
				mVideoView.seekTo((int) (mlPlayTime * 1000));
			}
			// Removing any pending tick first means a second prepare does not start a second loop.
			mHandle.removeCallbacks(mUpdateTimeRunnable);
			mHandle.postDelayed(mUpdateTimeRunnable, 500);
		}
	};

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case UPDATE_PROGRESS:
				if (mVideoView != null) {
					int currentPosition = mVideoView.getCurrentPosition();
					mTvCurrentTime.setText(DateUtils.secondsToString(currentPosition / 1000));
					mSbarTime.setProgress(currentPosition);
					if (mVideoView.isPlaying()) {
						// Counts only ticks during playback; with ticks about 1000 ms apart, it
						// approximates the seconds watched.
						ActualTimeLength++;
					}
				}
				break;
			default:
				break;
			}

		}
	};


	/**
	 * 用于循环识别当前的秒数
	 */
	private Runnable mUpdateTimeRunnable = new Runnable() {
		@Override
		public void run() {
			if (mVideoView != null) {
				mHandle.obtainMessage(UPDATE_PROGRESS).sendToTarget();
				// The loop ends once onDestroy sets mVideoView to null.
				mHandle.postDelayed(this, 1000);
			}
		}
	};

	private MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			finish();
			mp.pause();
			mp.stop();
			// The video view releases its own player and drops it, so its teardown finds none.
			mVideoView.stopPlayback();
			// Returning false makes the player call the completion listener, which does nothing
			// here.
			return false;
		}
	};

	private void showOrHideOther(int hideOrShow) {
		mLlBottom.setVisibility(hideOrShow);
		mRlTitle.setVisibility(hideOrShow);
	}

	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the first touch-down toggles the bars, and returning false leaves the event
			// unconsumed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (isGone) {
					isGone = false;
					showOrHideOther(View.VISIBLE);
					setFadeInAnimation();
					mLlBottom.startAnimation(mFadeInAnimation);
				} else {
					isGone = true;
					showOrHideOther(View.GONE);
					setFadeOutAnimation();
				}
			}
			return false;
		}
	};

	private void setFadeOutAnimation() {
		mLlBottom.setAnimation(mFadeOutAnimation);
		mRlTitle.setAnimation(mFadeOutAnimation);
	}

	private void setFadeInAnimation() {
		mLlBottom.setAnimation(mFadeInAnimation);
		mRlTitle.setAnimation(mFadeInAnimation);
	}

	@Override
	public void onClick(View v) {
		// Toggles playback, and the button shows the action the next tap will take.
		if (v.equals(mImgBtnPause)) {
			if (mVideoView != null) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					mImgBtnPause.setBackgroundResource(R.drawable.play);
				} else {
					mVideoView.start();
					mImgBtnPause.setBackgroundResource(R.drawable.pasue);
				}
			}
		} else if (v.equals(mImgBtnBack)) {
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mVideoView != null) {
			mVideoView.pause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mVideoView != null) {
			mVideoView.start();
		}
	}

	@Override
	protected void onStop() {
		// The counter is static, so it is reset here and does not carry over to the next video.
		ActualTimeLength = 0;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
			}
			// Clearing the view stops the update runnable at its next tick.
			mVideoView = null;
		}
		WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Removes the full-screen and no-limits flags set in onCreate.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
}
