/*
 * Binds one feedback record per row: the user's own text, time and images, plus the reply's time,
 * text and images. The reply group is shown only when the record's status is 2. Image fields hold
 * comma-separated strings that are split into lists for three-column ImgAdapter grids. A record
 * flagged with isAnim plays anim_alpha on viewAnim; when it ends, the flag is cleared and the row
 * rebound, which hides viewAnim.
 */
package cn.welverex.lzm.user.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.welverex.lzm.common.util.TimeUtil;
import cn.welverex.lzm.connector.image.ImgAdapter;
import cn.welverex.lzm.user.R;
import cn.welverex.lzm.user.data.bean.FeedBackRecordEntity;

import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.Arrays;
import java.util.List;

public class FeedBackRecordAdapter extends CommonAdapter<FeedBackRecordEntity> {
    public FeedBackRecordAdapter(Context context, List<FeedBackRecordEntity> datas) {
        super(context, R.layout.user_item_feed_back_record, datas);
    }

    @Override
    protected void convert(ViewHolder holder, FeedBackRecordEntity feedBackRecordEntity, int position) {
        RecyclerView rcvGm = holder.getView(R.id.rcvGmIv);
        RecyclerView rcvMy = holder.getView(R.id.rcvMyIv);
        // Each image grid is shown only when its string is non-empty; TextUtils.isEmpty treats
        // null as empty, so null hides it too.
        rcvGm.setVisibility(!TextUtils.isEmpty(feedBackRecordEntity.getReplyImage()) ? View.VISIBLE : View.GONE);
        rcvMy.setVisibility(!TextUtils.isEmpty(feedBackRecordEntity.getImage()) ? View.VISIBLE : View.GONE);
        // Both grids get a fresh three-column layout manager on every bind.
        rcvGm.setLayoutManager(new GridLayoutManager(mContext, 3));
        rcvMy.setLayoutManager(new GridLayoutManager(mContext, 3));
        if (!TextUtils.isEmpty(feedBackRecordEntity.getReplyImage())) {
            // For example "a.jpg,b.jpg" splits into two entries; an empty string leaves the
            // adapter unset and the grid hidden.
            rcvGm.setAdapter(new ImgAdapter(mContext, Arrays.asList(feedBackRecordEntity.getReplyImage().split(",")), true));
        }
        if (!TextUtils.isEmpty(feedBackRecordEntity.getImage())) {
            rcvMy.setAdapter(new ImgAdapter(mContext, Arrays.asList(feedBackRecordEntity.getImage().split(",")), true));
        }
        Group groupGm = holder.getView(R.id.groupGm);
        // Status 2 shows the reply group; any other status hides it with GONE.
        groupGm.setVisibility(feedBackRecordEntity.getStatus() == 2 ? View.VISIBLE : View.GONE);

        // Both sides' times go through formatDataAccurateMinute, and all four texts are set even
        // when the reply group is hidden.
        holder.setText(R.id.tvGmTime, TimeUtil.INSTANCE.formatDataAccurateMinute(feedBackRecordEntity.getReplyTime()))
                .setText(R.id.tvGmContent, feedBackRecordEntity.getReplyContent())
                .setText(R.id.tvMyTime, TimeUtil.INSTANCE.formatDataAccurateMinute(feedBackRecordEntity.getFeedbackTime()))
                .setText(R.id.tvMyContent, feedBackRecordEntity.getContent());

        View viewAnim = holder.getView(R.id.viewAnim);
        // viewAnim is visible only while the record's anim flag is set.
        if (feedBackRecordEntity.isAnim()) {
            viewAnim.setVisibility(View.VISIBLE);

            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_alpha);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationEnd(Animation animation) {
                    viewAnim.clearAnimation();
                    // Clearing the flag and calling notifyItemChanged rebinds the row through the
                    // else branch, which hides viewAnim, so the animation plays once for each time
                    // the flag is set.
                    mDatas.get(position).setAnim(false);
                    notifyItemChanged(position);
                }

                @Override public void onAnimationRepeat(Animation animation) {

                }
            });
            // The animation is loaded anew on each bind of a flagged record, with its own end
            // listener.
            viewAnim.setAnimation(animation);
            viewAnim.startAnimation(animation);
        } else {
            viewAnim.setVisibility(View.GONE);
        }
    }
}
