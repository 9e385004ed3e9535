/*
 * Runs on each tick of an RxJava Long stream and drives the video screen from the VideoView's
 * position. While playing it refreshes the time labels and seek bar; it also detects the end of
 * playback and stops a priced, unpaid video after a preview. It reads and writes the activity's
 * currentPosition, state and progressDisposable, and each terminal branch disposes that
 * subscription so the ticks stop.
 */
package com.bratalor.app.ui.neirong

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import com.bratalor.app.R
import com.jallarix.common.extutil.TimeUtils

import io.reactivex.functions.Consumer

import kotlin.math.min

internal class AutoPlayConsumer(val activity: VideoDetailActivity) : Consumer<Long> {

    override fun accept(value: Long?) {
        // VideoView reports a non-positive duration until the media is prepared, so ticks before
        // then do nothing and the divisions below never see zero.
        if (activity.findViewById<VideoView>(R.id.videoView).duration <= 0) {
            return
        }
        // Saved on every tick after preparation, even while paused, so the activity holds the
        // latest position.
        activity.currentPosition = activity.findViewById<VideoView>(R.id.videoView).currentPosition
        if (activity.findViewById<VideoView>(R.id.videoView).currentPosition > 0 && activity.findViewById<VideoView>(R.id.videoView).currentPosition < activity.findViewById<VideoView>(R.id.videoView).duration && activity.findViewById<VideoView>(R.id.videoView).isPlaying) {
            activity.findViewById<ImageView>(R.id.videoImage).visibility = View.GONE
            // UI(更新进度条，当前，总时间)
            activity.findViewById<TextView>(R.id.progressText).text = TimeUtils.milliseconds2String(activity.findViewById<VideoView>(R.id.videoView).currentPosition.toLong() + 16 * 3600 * 1000, TimeUtils.TIME_SDF)
            // Both times get a fixed 16*3600*1000 ms added before formatting with TIME_SDF.
            activity.findViewById<TextView>(R.id.totalText).text = TimeUtils.milliseconds2String(activity.findViewById<VideoView>(R.id.videoView).duration.toLong() + 16 * 3600 * 1000, TimeUtils.TIME_SDF)
            // Integer scaling to the bar's max: 30,000 ms of 120,000 ms with a max of 100 gives
            // 25.
            activity.findViewById<SeekBar>(R.id.videoProgress).progress = (activity.findViewById<VideoView>(R.id.videoView).currentPosition * activity.findViewById<SeekBar>(R.id.videoProgress).max) / activity.findViewById<VideoView>(R.id.videoView).duration
            activity.state = 1
        }
        // The state == 1 check limits this to playback that was seen running, and setting state 3
        // keeps the end from being handled twice.
        if (activity.findViewById<VideoView>(R.id.videoView).currentPosition >= activity.findViewById<VideoView>(R.id.videoView).duration && activity.state == 1) {
            activity.progressDisposable?.dispose()
            activity.state = 3
            activity.setVideoProgressClickable(false)
            activity.findViewById<ImageView>(R.id.replay).visibility = View.VISIBLE
        }
        val article = activity.articleDetail
        if (article != null && article.is_price == 1 && article.is_pay == 0) {
            // The preview limit is a tenth of the duration, capped at 600,000 ms: 3,600,000 ms
            // gives 360,000, while 10,000,000 ms hits the cap.
            if (activity.findViewById<VideoView>(R.id.videoView).isPlaying && activity.findViewById<VideoView>(R.id.videoView).currentPosition >= min(activity.findViewById<VideoView>(R.id.videoView).duration / 10, 600000)) {
                activity.findViewById<VideoView>(R.id.videoView).stopPlayback()
                activity.state = 4
                activity.setVideoProgressClickable(false)
                activity.findViewById<RelativeLayout>(R.id.videoTopTip).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.goToPay).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.playTip).text = "购买视频观看完整版"
                activity.findViewById<TextView>(R.id.goToPay).setOnClickListener (AutoPlayGoToPayClickListener(article, this))
                activity.findViewById<LinearLayout>(R.id.playOrBack).visibility = View.GONE
                activity.progressDisposable?.dispose()
            }
        }
    }
}
