/*
 * Renders one step of an order trace timeline from a TicketTrackEntity, and can expand a member
 * grid and open a user dialog from the header. bind fills the fixed views, then calls showHeader,
 * showMember and the photo step in that order. The optional sections (operate text, photos,
 * comment, urgency and members) sit in ViewStubs that are inflated only when there is something to
 * show. A blank value hides a section only if its stub was already inflated. showMember stores
 * memberHeight and keeps isMemberOpen, and openMember reads both when the subtitle or arrow
 * toggles the grid. showHeader sets userId, which the header click reads to open UserInfoDialog.
 */
package cn.welverex.sbp.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.setSvgImage
import cn.welverex.lzm.common.util.showHtml
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.connector.photo.FeedBackImg
import cn.welverex.lzm.connector.photo.MultiPhotoView
import cn.welverex.sbp.R
import cn.welverex.sbp.bean.home.order.TicketTrackEntity
import cn.welverex.sbp.bean.home.order.covertIconUrl
import cn.welverex.sbp.bean.home.order.covertMember
import cn.welverex.sbp.bean.home.order.getIcon
import cn.welverex.sbp.bean.home.order.valuationGrade
import cn.welverex.sbp.dialog.UserInfoDialog

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.willy.ratingbar.BaseRatingBar

class OrderTraceItemView(context: Context, attrs: AttributeSet? = null) : ConstraintLayout(context, attrs) {

    /**
     * Reading value inflates the stub exactly once, which the lazy guarantees, and styles the
     * result. It yields null if the stub's layout root is not a TextView, which is why every
     * caller uses ?.
     */
    private val tvOperate: Lazy<TextView?> = lazy {
        (findViewById<ViewStub>(R.id.vsOperate).inflate() as? TextView)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.c5))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, context.dp2px(5), 0, context.dp2px(5))
        }
    }
    /**
     * The photo grid has four columns with corner radius 4, styled once on first inflation.
     */
    private val mpvPhoto: Lazy<MultiPhotoView?> = lazy {
        (findViewById<ViewStub>(R.id.vsPhoto).inflate() as? MultiPhotoView)?.apply {
            radius = 4
            spanCount = 4
            setPadding(0, context.dp2px(5), 0, context.dp2px(5))
        }
    }
    private val tvComment: Lazy<TextView?> = lazy {
        (findViewById<ViewStub>(R.id.vsComment).inflate() as? TextView)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, context.dp2px(5), 0, context.dp2px(5))
        }
    }
    private val tvDegree: Lazy<TextView?> = lazy {
        (findViewById<ViewStub>(R.id.vsDegree).inflate() as? TextView)?.apply {
            setTextColor(ContextCompat.getColor(context, R.color.c4))
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(0, context.dp2px(5), 0, context.dp2px(5))
        }
    }
    private val rvMember: Lazy<RecyclerView?> = lazy {
        (findViewById<ViewStub>(R.id.vsMember).inflate() as? RecyclerView)?.apply {
            setPadding(0, context.dp2px(5), 0, context.dp2px(5))
        }
    }
    /**
     * Reading this forces rvMember to inflate and gives it a five-column grid layout. It is null
     * when the member stub did not produce a RecyclerView.
     */
    private val memberAdapter by lazy {
        rvMember.value?.run {
            OrderTraceMemberAdapter(context).also {
                layoutManager = GridLayoutManager(context, 5)
                overScrollMode = 2
                adapter = it
            }
        }
    }

    private var bean: TicketTrackEntity? = null

    /**
     * This is the open height the expand animation runs to, taken from showMember's measurement,
     * and it falls back to 0 when that yields nothing.
     */
    private var memberHeight = 0
    /**
     * HeightAni receives the Lazy itself, not its value, so building this field does not inflate
     * the member stub.
     */
    private val aniView = HeightAni(rvMember)
    /**
     * The running toggle animation is kept so the next toggle can cancel it before starting its
     * own.
     */
    private var memberAni: AnimatorSet? = null
    /**
     * This persists across bind calls, so a rebound row keeps the member grid open or closed as
     * the user last left it.
     */
    private var isMemberOpen = false

    /**
     * This is set only by showHeader, and only when the header is bound from a user rather than
     * given a fixed image.
     */
    private var userId: Int? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.sbp_layout_order_trace_item, this, true)

        findViewById<QMUIAlphaImageButton>(R.id.ivMember).setSvgImage(R.drawable.svg_down_more, R.color.c6)
        // The click does nothing unless the arrow is visible, which showMember allows only when
        // members exist, and the grid has been inflated.
        findViewById<QMUIAlphaTextView>(R.id.tvSubTitle).setOnClickListener {
            if (findViewById<QMUIAlphaImageButton>(R.id.ivMember).visibility != View.VISIBLE) {
                return@setOnClickListener
            }
            if (!rvMember.isInitialized()) {
                return@setOnClickListener
            }
            openMember(!isMemberOpen)
        }
        // The arrow click goes through the subtitle click, so both share the same guards.
        findViewById<QMUIAlphaImageButton>(R.id.ivMember).setOnClickListener {
            findViewById<QMUIAlphaTextView>(R.id.tvSubTitle).performClick()
        }
        findViewById<SbpHeaderView>(R.id.viewHeader).setOnClickListener {
            // A local copy allows the null check to smart-cast, which Kotlin does not allow on a
            // mutable property.
            val userId = userId
            if (userId != null) {
                (context as? FragmentActivity)?.let { activity ->
                    val tag = UserInfoDialog::class.java.simpleName
                    (activity.supportFragmentManager.findFragmentByTag(tag) as? UserInfoDialog)?.also { dialog ->
                        val ft = activity.supportFragmentManager.beginTransaction()
                        // An existing dialog with the same tag is removed first, so only one user
                        // dialog is shown at a time.
                        ft.remove(dialog)
                        // A synchronous commit finishes the removal before show adds the new
                        // dialog, and AllowingStateLoss avoids throwing after state has been
                        // saved.
                        ft.commitNowAllowingStateLoss()
                    }
                    UserInfoDialog().show(activity.supportFragmentManager, tag, userId.toString())
                }
            }
        }
    }

    fun bind(entity: TicketTrackEntity, first: Boolean, end: Boolean) {
        this.bean = entity
        // The user id is cleared first so that, if this entity has no user, the header click
        // cannot open the previous entity's user.
        userId = null

        // INVISIBLE keeps the connector lines' layout space, unlike GONE, while hiding the line
        // above the first step and below the last one.
        findViewById<View>(R.id.lineTop).visibility = if (first) View.INVISIBLE else View.VISIBLE
        findViewById<View>(R.id.lineBottom).visibility =
            if (end) View.INVISIBLE else View.VISIBLE

        findViewById<TextView>(R.id.tvTitle).showHtml(entity.title)
        findViewById<QMUIAlphaTextView>(R.id.tvSubTitle).showHtml(entity.subTitle)
        findViewById<QMUIAlphaTextView>(R.id.tvSubTitle).isVisible = !entity.subTitle.isNullOrBlank()

        findViewById<TextView>(R.id.tvTime).text = entity.createdAt

        // A blank comment hides the view only if it was already inflated. Otherwise the stub stays
        // uninflated, and a non-blank comment inflates it on first use.
        if (entity.commentText.isNullOrBlank()) {
            if (tvComment.isInitialized()) {
                tvComment.value?.isVisible = false
            }
        } else {
            tvComment.value?.isVisible = true
            tvComment.value?.text = entity.commentText
        }

        if (entity.urgencyLevel.isNullOrBlank()) {
            if (tvDegree.isInitialized()) {
                tvDegree.value?.isVisible = false
            }
        } else {
            tvDegree.value?.isVisible = true
            // Urgency codes "1", "2" and "3" each map to a fixed label.
            when (entity.urgencyLevel) {
                "1" -> {
                    tvDegree.value?.text = "“紧急程度：一般”"
                }
                "2" -> {
                    tvDegree.value?.text = "“紧急程度：紧急”"
                }
                "3" -> {
                    tvDegree.value?.text = "“紧急程度：特急”"
                }
            }
        }

        // The operate block shows when either the tip or the content is non-blank, with the two
        // joined by a newline.
        if (entity.operateTip.isNullOrBlank() && entity.operateContent.isNullOrBlank()) {
            if (tvOperate.isInitialized()) {
                tvOperate.value?.isVisible = false
            }
        } else {
            tvOperate.value?.isVisible = true
            tvOperate.value?.text = entity.operateTip + "\n" + entity.operateContent
        }

        // The rating bar shows compositeEvaluate only when valuationGrade() returns non-null, and
        // is removed from layout otherwise.
        val valuationGrade = entity.valuationGrade()
        if (valuationGrade != null) {
            findViewById<BaseRatingBar>(R.id.ratingBar).visibility = View.VISIBLE
            findViewById<BaseRatingBar>(R.id.ratingBar).rating = valuationGrade.compositeEvaluate
        } else {
            findViewById<BaseRatingBar>(R.id.ratingBar).visibility = View.GONE
        }

        // The order is fixed: showHeader(), then showMember(), then the photos. For example,
        // commentPicture "[\"a.jpg\",\"b.jpg\"]" splits into "a.jpg" and "b.jpg". Blank pieces are
        // dropped, and a null picture string leaves the photo view hidden.
        return entity.showHeader()
            .showMember()
            .commentPicture
            ?.split(",")
            ?.mapNotNull {
                // strip quotes and brackets left over from a serialized list
                val path = it.replace("\"", "").replace("[", "").replace("]", "")
                // Each non-blank piece becomes one FeedBackImg.
                if (path.isNotBlank()) FeedBackImg(path) else null
            }.let {
                // A null result from the chain and an empty list are handled alike: both hide the
                // photo view without inflating it.
                if (it.isNullOrEmpty()) {
                    if (mpvPhoto.isInitialized()) {
                        mpvPhoto.value?.isVisible = false
                    }
                } else {
                    mpvPhoto.value?.isVisible = true
                    // toMutableList gives bindData a fresh mutable copy of the parsed images.
                    mpvPhoto.value?.bindData(it.toMutableList(), 10, false, false)
                }
            }
    }

    /**
     * Three cases are possible. A null icon shows the small point in place of the avatar. A
     * non-null first shows that image. Otherwise the header is bound from third and realName, and
     * the user id is stored so a click can open that user. The badge depends only on second.
     */
    private fun TicketTrackEntity.showHeader(): TicketTrackEntity {
        val iconEntity = covertIconUrl()
        val header = iconEntity.getIcon()
        if (header?.second == null) {
            findViewById<ImageView>(R.id.ivSing).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.ivSing).visibility = View.VISIBLE
            // If setting the badge resource throws, the exception is printed and the badge is left
            // visible.
            try {
                findViewById<ImageView>(R.id.ivSing).setImageResource(header.second!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (header == null) {
            findViewById<SbpHeaderView>(R.id.viewHeader).visibility = View.GONE
            findViewById<View>(R.id.viewHeaderPoint).visibility = View.VISIBLE
        } else {
            findViewById<SbpHeaderView>(R.id.viewHeader).visibility = View.VISIBLE
            findViewById<View>(R.id.viewHeaderPoint).visibility = View.GONE
            if (header.first != null) {
                findViewById<SbpHeaderView>(R.id.viewHeader).setImage(header.first!!)
            } else {
                this@OrderTraceItemView.userId = iconEntity?.userId
                findViewById<SbpHeaderView>(R.id.viewHeader).bind(header.third, iconEntity?.realName)
            }
        }
        return this
    }

    /**
     * Members fill the adapter and the open height is recorded. The grid's visibility then follows
     * isMemberOpen, so a rebind does not collapse an expanded grid.
     */
    private fun TicketTrackEntity.showMember(): TicketTrackEntity {
        val member = covertMember()
        if (member.isNullOrEmpty()) {
            findViewById<QMUIAlphaImageButton>(R.id.ivMember).visibility = View.GONE
            if (rvMember.isInitialized()) {
                rvMember.value?.isVisible = false
            }
        } else {
            findViewById<QMUIAlphaImageButton>(R.id.ivMember).visibility = View.VISIBLE
            rvMember.value?.isVisible = true
            memberAdapter?.refreshData(member)
            if (!isMemberOpen) {
                rvMember.value?.isVisible = false
            } else {
                rvMember.value?.isVisible = true
            }
            // Element 1 of unDisplayViewSize becomes the open height, and 0 is used if the grid or
            // the result is null.
            memberHeight = rvMember.value?.unDisplayViewSize()?.get(1) ?: 0
        }
        return this
    }

    /**
     * Cancelling first stops an earlier toggle from fighting this one. Closing starts from the
     * current aniHeight, so a close during an opening shrinks from wherever the grid has reached.
     */
    private fun openMember(toOpen: Boolean) {
        memberAni?.cancel()
        if (!rvMember.isInitialized()) {
            return
        }
        isMemberOpen = toOpen
        // For example, opening runs 0 to memberHeight and closing runs the current height to 0,
        // with both driven through aniView's aniHeight accessors.
        val ani = ObjectAnimator.ofInt(
            aniView, "aniHeight",
            if (toOpen) 0 else aniView.aniHeight,
            if (toOpen) memberHeight else 0
        )
        ani.addListener(object : AnimatorListenerAdapter() {
            // The grid becomes visible when either animation starts, so growth is seen.
            override fun onAnimationStart(animation: Animator) {
                rvMember.value?.isVisible = true
            }

            // The grid is hidden again only at the end of a close.
            override fun onAnimationEnd(animation: Animator) {
                if (!toOpen) {
                    rvMember.value?.isVisible = false
                }
            }
        })
        // Opening turns the arrow from 0 to 180 degrees, and closing turns it from 180 to 360,
        // which looks the same as 0 for the next open.
        val aniIcon = ObjectAnimator.ofFloat(
            findViewById<QMUIAlphaImageButton>(R.id.ivMember),
            "rotation",
            if (toOpen) 0f else 180f,
            if (toOpen) 180f else 360f)

        // The height and arrow animations run together for 300 ms, and the set is stored for later
        // cancellation.
        AnimatorSet().also {
            it.play(ani).with(aniIcon)
            it.duration = 300
            it.start()
            memberAni = it
        }
    }

}
