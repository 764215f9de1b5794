/*
 * Binds ParkNews entries to list rows. Each row shows the title, the like, comment and view
 * counts, the formatted publish time and the cover image, with a divider between rows and a tap
 * that opens the news detail.
 */
package cn.welverex.lzm.connector.menu.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.menu.bean.ParkNews
import cn.welverex.lzm.connector.route.RouterJumpUtil
import coil.Coil
import coil.request.ImageRequest
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * newsList is kept as a field so that convert can tell which position is the last one.
 */
class NewsAdapter(val context: Context, private val newsList: List<ParkNews>)
    : CommonAdapter<ParkNews>(context, R.layout.connector_item_news_item, newsList) {
    override fun convert(holder: ViewHolder, news: ParkNews, position: Int) {
        val view: View = holder.getView(R.id.divider_view)
        holder.setText(R.id.title_tv, news.title)
                .setText(R.id.like_tv, news.likeNum.toString())
                .setText(R.id.comment_tv, news.commentNum.toString())
                .setText(R.id.viewer_tv, news.viewNum.toString())
                .setText(R.id.time_tv, TimeUtil.getTimeFormat(news.publishTime))
        // The divider is hidden only on the final row: with three items, positions 0 and 1 pass
        // true and position 2 passes false.
        ViewUtil.visibility(view, position != newsList.size - 1)
        val imageIv = holder.getView<ImageView>(R.id.image_iv)
        // Coil fetches the cover asynchronously and places it into image_iv once it has loaded.
        Coil.imageLoader(imageIv.context).enqueue(
                ImageRequest.Builder(imageIv.context).data(news.coverImg).target(imageIv).build())


        //点击事件
        holder.convertView.setOnClickListener {
            // Every news item opens jump NEWS_DETAIL with its discoveryId as the target.
            RouterJumpUtil.onJump(this@NewsAdapter.context, RouterJumpUtil.NEWS_DETAIL, JumpEntity(RouterJumpUtil.NEWS_DETAIL, news.discoveryId))
        }
    }
}
