/*
 * Shows a drill-down contact picker: a horizontal breadcrumb of organization levels above a list
 * of the current level's sub-organizations and contacts, each selectable. On load it fetches the
 * address book through SbpVm, flattens every contact of the tree into userList, and pre-checks
 * those whose userId appears in the launching intent's "listJson". Checks made on single contacts,
 * whole teams, the select-all box, the selected-people dialog or the search screen all change the
 * check flags on the tree's own objects. resetNum then recounts userList to refresh the counter,
 * the select-all icon and the bottom button. The bottom button turns checked contacts into
 * TicketHandlerUserEntity objects and, depending on the "type" extra, returns them as a result or
 * opens CooperatorConfirmAty, then finishes.
 */
package cn.welverex.sbp.ui.home

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.ui.MultipleStatusBaseAty
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.showTipDialog
import cn.welverex.lzm.common.util.toDrawable
import cn.welverex.sbp.R
import cn.welverex.sbp.adapter.ContactLevelNewAdapter
import cn.welverex.sbp.adapter.ContactNewAdapter
import cn.welverex.sbp.bean.home.order.TicketHandlerUserEntity
import cn.welverex.sbp.bean.mine.AddressBookBean
import cn.welverex.sbp.bean.mine.Organization
import cn.welverex.sbp.bean.mine.Ungroup
import cn.welverex.sbp.bean.mine.convertContactData
import cn.welverex.sbp.bean.mine.convertLevelData
import cn.welverex.sbp.config.gson
import cn.welverex.sbp.service.vm.SbpVm
import cn.welverex.sbp.ui.home.order.CooperatorConfirmAty
import cn.welverex.sbp.ui.mine.NameSearchNewAty
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import kotlinx.android.synthetic.main.activity_sbp_user_books.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Route path matches the one built in lunch.
 */
@Route(path = "/sbp/SbpUserBooksActivity")
class SbpUserBooksActivity : MultipleStatusBaseAty(){
    /**
     * Extras are read lazily and fall back to an empty string, in which case none of the type
     * comparisons in the bottom-button handler match.
     */
    private val ticketSn by lazy { intent?.getStringExtra("ticketSn") ?: "" }
    private val taskId by lazy { intent?.getStringExtra("taskId") ?: "" }
    private val type by lazy { intent?.getStringExtra("type") ?: "" }
    /**
     * Checked and unchecked icons for the select-all box ivCheck.
     */
    private val checkDrawable by lazy { R.drawable.connector_svg_signed.toDrawable(this, R.color.c1) }
    private val unCheckDrawable by lazy { R.mipmap.lzm_icon_qj_fxk_mr.toDrawable(this) }

    private val sbpVm by lazy { ViewModelProviders.of(this).get(SbpVm::class.java) }
    /**
     * Flat list of every contact found anywhere in the tree, read by the counter, the search
     * launch, the selected dialog and the final result. It holds the same objects the adapter
     * shows, so a check toggled in the list is seen here.
     */
    private val userList = mutableListOf<Ungroup>()// 列表数据
    /**
     * Filled by backCheck while walking a level; only its size is read, to tell whether any
     * contact was visited.
     */
    private val temporaryList = mutableListOf<Ungroup>()// 列表数据

    private var addressBookBean: AddressBookBean? = null
    /**
     * Whether everything counts as checked; callers usually set it to true first and let a walk or
     * resetNum lower it when an unchecked contact is found.
     */
    private var checkFlag = false
    /**
     * Runs when a breadcrumb entry is tapped: recomputes the select-all state for that
     * organization and shows its contents.
     */
    private val setCurrentOrganization: (organization: Organization) -> Unit = {
        checkFlag = true
        temporaryList.clear()
        backCheck(it)
        contactAdapter.refreshData(it, getAvatar())
    }
    /**
     * First access creates the adapter and attaches it to rvLevels with a horizontal layout.
     */
    private val levelAdapter: ContactLevelNewAdapter by lazy {// 当前路径的适配器
        ContactLevelNewAdapter(this, setCurrentOrganization).apply {
            val linearLayoutManager = LinearLayoutManager(this@SbpUserBooksActivity, RecyclerView.HORIZONTAL, false)
            rvLevels?.layoutManager = linearLayoutManager
            rvLevels?.adapter = this
        }
    }

    private val contactAdapter: ContactNewAdapter by lazy {
        ContactNewAdapter(this).apply {
            // Tapping a sub-organization (the lambda's receiver) appends it to the breadcrumb,
            // scrolls the breadcrumb to its end, recomputes select-all for it and shows its
            // contents.
            listener = { val pair = this
                levelAdapter.addData(listOf(pair))
                rvLevels.scrollToPosition(levelAdapter.lastIndex())
                checkFlag = true
                temporaryList.clear()
                backCheck(pair)
                refreshData(pair, getAvatar())
            }
            // Shows the empty placeholder when the current level has no rows.
            dataSizeListener = { size ->
                rlEmpty.visibility = if (size == 0) View.VISIBLE else View.GONE
            }
            // The receiver of this and the next listener is the adapter position of the tapped
            // row.
            checkListener = { ungroup -> val pos = this
                check(pos, ungroup)
            }

            checkTmenListener = { organization -> val pos = this
                checkTeam(pos, organization)
            }

            // First access to contactAdapter also wires rvContact with a vertical layout and item
            // decoration.
            rvContact.layoutManager = LinearLayoutManager(this@SbpUserBooksActivity)
            rvContact.addItemDecoration(ContactItemDecoration(this@SbpUserBooksActivity))
            rvContact.adapter = this
        }
    }

    /**
     * Null until loadData succeeds; passed to the adapter and used as every result entry's avatar.
     */
    private fun getAvatar() = addressBookBean?.avatar

    override fun getLayoutRes() = R.layout.activity_sbp_user_books

    override fun loadData() {
        // Only Success and Failure are acted on; other states are ignored.
        sbpVm.contactsOrder().observe(this, Observer {
            when (it.state) {
                ResourceState.Success -> {
                    // When both the organization tree and the ungrouped list are null or empty,
                    // the empty state is shown and nothing else is set up.
                    if(it.data?.organizations.isNullOrEmpty() && it.data?.ungroup.isNullOrEmpty()){
                        rootView.showEmpty()
                        return@Observer
                    }
                    addressBookBean = it.data
                    it.data?.organizations?.forEach { organization ->
                        addUeerItem(organization)
                    }

                    it.data?.ungroup?.forEach { ungroup ->
                        userList.add(ungroup)
                    }

                    // Preselected handlers passed by the caller as JSON; a missing or malformed
                    // extra leaves list null and nothing is prechecked.
                    val list = try {
                        val type = object : TypeToken<List<TicketHandlerUserEntity>>() {}.type
                        Gson().fromJson<List<TicketHandlerUserEntity>>(intent?.getStringExtra("listJson"), type)
                    }catch (e: Exception){
                        e.printStackTrace()
                        null
                    }
                    // Matching is by userId against every object in userList, so each contact
                    // object with a listed id is checked.
                    list?.forEach { entity ->
                        userList.forEach {
                            if(entity.userId == it.userId){
                                it.check = true
                            }
                        }
                    }
                    rootView.showContent()
                    // The adapters get data built from the loaded bean; resetNum then sets
                    // counter, icon and button from the prechecks.
                    levelAdapter.refreshData(it.data.convertLevelData())
                    contactAdapter.refreshData(it.data.convertContactData(), getAvatar())
                    resetNum()
                }

                ResourceState.Failure -> {
                    rootView.showEmpty()
                }

                else -> {
                }
            }
        })
    }
    /**
     * Recursive walk, children first, then this organization's contacts. Each contact is collected
     * into temporaryList, and any unchecked one clears this organization's check and checkFlag.
     * Callers set checkFlag to true and clear temporaryList before calling. The icon is set at
     * every level of the recursion, so the outermost call decides what is shown.
     */
    internal fun backCheck(organization: Organization){
        // 循环
        organization.children.let { childList ->
            if (childList != null && childList.size > 0) {
                childList.forEach { child1 ->
                    backCheck(child1)
                }
            }
        }
        organization.contacts.forEach { contact ->
            temporaryList.add(contact)
            if(!contact.check){
                organization.check = false
                checkFlag = false
            }
        }
        // A subtree with no contacts at all counts as not fully checked, e.g. a level holding only
        // empty teams shows the unchecked icon.
        if(temporaryList.size == 0){
            checkFlag = false
        }
        if(checkFlag){
            ivCheck.setImageDrawable(checkDrawable)
        }else{
            ivCheck.setImageDrawable(unCheckDrawable)
        }
    }

    /**
     * Recursively appends every contact of the subtree to userList, children's contacts before the
     * organization's own.
     */
    private fun addUeerItem(organization: Organization){
        // 循环
        organization.children.let { childList ->
            if (!childList.isNullOrEmpty()) {
                childList.forEach { child1 ->
                    addUeerItem(child1)
                }
            }
        }
        organization.contacts.forEach { contact ->
            userList.add(contact)
        }
    }

    /**
     * The selected dialog gets the press first, then the breadcrumb steps up one level with
     * select-all recomputed for it, and only at the root does the screen close.
     */
    override fun onBackPressed() {
        // When the dialog's onBackPress returns true nothing else happens.
        if(dialogSelectedNew != null && dialogSelectedNew.onBackPress()){

        } else if(levelAdapter!!.dataSize > 1){
            // With more than one level, subData(1) trims the breadcrumb and currentData() gives
            // the level shown afterwards.
            levelAdapter!!.subData(1)
            checkFlag = true
            temporaryList.clear()
            levelAdapter.currentData()?.let { backCheck(it )}
            contactAdapter.refreshData(levelAdapter.currentData(), getAvatar())
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Builds the top bar in code: a bold title limited to half the screen width, a back button and
     * a hidden, empty right text view.
     */
    override fun initView() {
        val centerView = TextView(this).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            setText(getString(R.string.address_book))
            visibility = View.VISIBLE
            maxWidth = context.getScreenWidth() / 2
            ellipsize = TextUtils.TruncateAt.END
            maxLines = 1
            setTextColor(ContextCompat.getColor(context, R.color.c11))
        }
        val backButton = QMUIAlphaImageButton(this).apply {
            layoutParams = RelativeLayout.LayoutParams(context.dp2px(40), context.dp2px(40)).also { it.addRule(RelativeLayout.CENTER_VERTICAL) }
            scaleType = ImageView.ScaleType.FIT_XY
            setImageResource(R.mipmap.navigation_back_white)
            setOnClickListener { finish() }
            context.dp2px(10).let {
                setPadding(it, it, it, it)
            }
        }
        val rightView = QMUIAlphaTextView(this).apply {
            setTextColor(ContextCompat.getColor(context, cn.welverex.lzm.common.R.color.c1))
            text = ""
            visibility = View.GONE
            setPadding(QMUIDisplayHelper.dp2px(context, 20), 0, QMUIDisplayHelper.dp2px(context, 15), 0)
            gravity = Gravity.CENTER_VERTICAL
            setOnClickListener {  }
        }
        val rightParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT).also { it.addRule(RelativeLayout.CENTER_VERTICAL) }
        titleBar.apply {
            setCenterView(centerView)
            addLeftView(backButton, cn.welverex.lzm.common.R.id.left_back_icon)
            addRightView(rightView, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        }.let {
            // Bar color and translucent status bar are set inside a try so an exception there only
            // prints a stack trace.
            try {
                it.setBackgroundColor(ContextCompat.getColor(this, R.color.c1))

                QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, R.color.c1))
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            QMUIStatusBarHelper.setStatusBarDarkMode(this)
            // resetLeftImageOnClickListener replaces the finish() click set above, so the back
            // icon goes through onBackPressed's level handling.
            QMUITopBarWrapper(backButton,
                centerView,
                rightView,
                it)
                .resetLeftImageOnClickListener { onBackPressed() }

        }

        // Search gets the avatar and the currently checked contacts; nothing opens while the
        // avatar is null.
        tvSearch.setOnClickListener {
            val listNew: MutableList<Ungroup> = mutableListOf()
            userList.forEach { ungroup ->
                if(ungroup.check){
                    listNew.add(ungroup)
                }
            }

            getAvatar()?.let { it1 -> NameSearchNewAty.lunch(this, it1, listNew,
                USER_SEARCH_REQUEST_CODE
            ) }
        }

        // Opens the selected-people dialog only when at least one contact is checked.
        tvNum.setOnClickListener {
            val listNew: MutableList<Ungroup> = mutableListOf()
            userList.forEach { ungroup ->
                if(ungroup.check){
                    listNew.add(ungroup)
                }
            }
            if(listNew.isNullOrEmpty() || listNew.size == 0){

            } else {
                dialogSelectedNew.show(listNew, getAvatar())
            }
        }

        // Removing one person in the dialog unchecks that object, recomputes select-all for the
        // current level and refreshes list and counter.
        dialogSelectedNew.deleteListener = { ungroup ->
            ungroup.check = false
            var de = contactAdapter.getData()
            checkFlag = true
            temporaryList.clear()
            de?.let { it1 -> backCheck(it1 ) }
            contactAdapter.refreshData(de, getAvatar())
            resetNum()
        }
        // Clearing in the dialog unchecks only the current level's subtree, then recounts.
        dialogSelectedNew.clearListener = {
            var de = contactAdapter.getData()
            de?.let { it1 -> addUeer(it1, false ) }
            contactAdapter.refreshData(de, getAvatar())
            resetNum()
        }
        // The row and the icon both toggle select-all for the current level.
        llCheckView.setOnClickListener {
            checkBtn()
        }
        ivCheck.setOnClickListener {
            checkBtn()
        }

        // Each checked contact becomes a TicketHandlerUserEntity carrying the loaded avatar (empty
        // string if none), department, phone, position, name, ids and task count; other fields are
        // empty strings or zeros. "order" and "cooperatorEdit" return the list as JSON under
        // "handle_user_list_key", the latter also echoing ticketSn and taskId; "cooperator" opens
        // CooperatorConfirmAty instead; any other type sets no result.
        btnNewBottom.clickListener = View.OnClickListener {
            val listNew: MutableList<TicketHandlerUserEntity> = mutableListOf()
            userList.forEach { ungroup ->
                if(ungroup.check){
                    val avatar = if(getAvatar().isNullOrEmpty()) "" else getAvatar()!!
                    val ticketHandlerUserEntity = TicketHandlerUserEntity("", 0, avatar, 0, "", ungroup.departmentName, 0, 0, 0, 0, "", ungroup.phone, "", 0, ungroup.position, ungroup.realname,
                        ungroup.userId, departmentId = ungroup.departmentId, taskNum = ungroup.taskNum, check = true)
                    listNew.add(ticketHandlerUserEntity)
                }
            }
            val intent = Intent()
            if(type.equals("order")){
                intent.putExtra("handle_user_list_key", gson.toJson(listNew))
                setResult(Activity.RESULT_OK, intent)
            } else if(type.equals("cooperator")) {
                CooperatorConfirmAty.lunch(this, ticketSn, taskId, listNew)
            } else if(type.equals("cooperatorEdit")) {
                intent.putExtra("handle_user_list_key", gson.toJson(listNew))
                intent.putExtra("ticketSn", ticketSn)
                intent.putExtra("taskId", taskId)
                setResult(Activity.RESULT_OK, intent)
            }
            // The screen is finished directly, whichever level the user is in.
            finish()
        }
    }

    /**
     * Flips select-all and applies it to the whole subtree of the current level. resetNum lowers
     * checkFlag when any contact elsewhere is unchecked, so the flipped value is saved and
     * restored. Example: selecting all of one team while another stays unchecked leaves resetNum
     * with false, levelFlag keeps true, and the icon shows checked.
     */
    private fun checkBtn() {
        checkFlag = !checkFlag
        val de = contactAdapter.getData()
        de?.let {
            addUeer(it, checkFlag)
            val levelFlag = checkFlag
            resetNum()
            checkFlag = levelFlag
            ivCheck.setImageDrawable(if (checkFlag) checkDrawable else unCheckDrawable)
        }
        contactAdapter.refreshData(de, getAvatar())
    }

    /**
     * At most one pending check; a new tap cancels a prompt that is still waiting.
     */
    private var checkJob: Job? = null
    internal fun check(pos: Int, ungroup: Ungroup) {
        checkJob?.cancel()
        // Runs on the main dispatcher, starting immediately when already on the main thread.
        checkJob = GlobalScope.launch(Dispatchers.Main.immediate) {
            // A contact with open tasks is toggled only if the prompt, which names the person and
            // the task count, returns true; others toggle at once.
            if(ungroup.taskNum > 0){
                val showTipDialog = showTipDialog("提示", "“${ungroup.realname}”当前还有${ungroup.taskNum}条工单任务待办，是否继续选择？")
                if(showTipDialog){
                    ungroup.check = !ungroup.check
                    contactAdapter.notifyItemChanged(pos)
                    // Set to true so resetNum can lower it if any contact in userList is still
                    // unchecked.
                    checkFlag = true
                    resetNum()
                }
            } else {
                ungroup.check = !ungroup.check
                contactAdapter.notifyItemChanged(pos)
                checkFlag = true
                resetNum()
            }
        }
    }

    /**
     * Toggles a team row and pushes the new value down to all its descendant organizations and
     * contacts.
     */
    internal fun checkTeam(pos: Int, organization: Organization) {
        organization.check = !organization.check
        contactAdapter.notifyItemChanged(pos)

        addUeer(organization, organization.check)
        resetNum()
    }

    /**
     * Sets check to b on every descendant organization and every contact in the subtree; the
     * passed organization's own flag is left as it is.
     */
    private fun addUeer(organization: Organization, b: Boolean){
        organization.children.let {
            // 循环
            if (it != null && it.size > 0) {
                it.forEach { child1 ->
                    child1.check = b
                    addUeer(child1, b)
                }
            }
        }
        organization.contacts.forEach { contact ->
            contact.check = b
        }
    }

    /**
     * Counts checked contacts across userList and lowers checkFlag on any unchecked one, so the
     * icon shows checked only if checkFlag was true and every contact everywhere is checked.
     * Example: 5 contacts with 3 checked gives a counter of 3, the unchecked icon and an enabled
     * button; 0 checked disables the button.
     */
    private fun resetNum() {
        var index = 0
        userList.forEach { ungroup ->
            if(!ungroup.check){
                checkFlag = false
            }
            if(ungroup.check){
                index++
            }
        }
        if(checkFlag){
            ivCheck.setImageDrawable(checkDrawable)
        }else{
            ivCheck.setImageDrawable(unCheckDrawable)
        }
        btnNewBottom.setBtnEnable(if (index > 0) true else false)
        // For 3 checked contacts the text reads "已选(3人)".
        tvNum.text = "已选($index" + "人)"

    }

    companion object{
        /**
         * Request code for the search screen, matched in onActivityResult.
         */
        private const val USER_SEARCH_REQUEST_CODE = 0x01
        /**
         * @param context    所属页面
         * @param requestCode 状态码
         */
        fun lunch(context: Activity, list: MutableList<TicketHandlerUserEntity>?, ticketSn:String?, taskId:String?, type:String, requestCode: Int) {
            // Opens this screen by route for a result, passing ticket, task, the type that picks
            // the bottom button's behavior, and the preselected list serialized by Gson.
            ARouterUtil.getARouter().build("/sbp/SbpUserBooksActivity")
                .withString("ticketSn", ticketSn)
                .withString("taskId", taskId)
                .withString("type", type)
                .withString("listJson", Gson().toJson(list))
                .navigation(context, requestCode)

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK from the search screen is handled.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                USER_SEARCH_REQUEST_CODE -> {
                    // The search returns its checked contacts as JSON under "sbp_order_user_key";
                    // a parse failure yields null.
                    val list: List<Ungroup>? = try {
                        val type = object : TypeToken<List<Ungroup>>() {}.type
                        Gson().fromJson<List<Ungroup>>(data?.getStringExtra("sbp_order_user_key"), type)
                    }catch (e: Exception){
                        e.printStackTrace()
                        null
                    }
                    // The current level's subtree is fully unchecked first, then contacts whose
                    // userId is in the returned list are checked again; contacts outside this
                    // level keep their state. With a null list the level stays unchecked.
                    var de = contactAdapter.getData()
                    de?.let { addUeer(it, false ) }
                    checkFlag = true
                    if (list != null) {
                        de?.let { searchUser(it, list ) }
                    }
                    contactAdapter.refreshData(de, getAvatar())
                    resetNum()
                }

            }
        }
    }

    /**
     * Checks contacts in the subtree whose userId appears in list, then marks each organization by
     * whether all of its own contacts matched. Example: 3 contacts with 2 found gives index 2, not
     * 3, so the organization is unchecked and checkFlag false. An organization with no contacts
     * has index 0 equal to size 0 and counts as checked. Children are walked first, so checkFlag
     * ends with the passed organization's result.
     */
    private fun searchUser(organization: Organization, list: List<Ungroup>) {

        // Replaced below once its contacts are compared.
        organization.check = true

        organization.children.let {
            // 循环
            if (it != null && it.size > 0) {
                it.forEach { child1 ->
                    searchUser(child1, list)
                }
            }
        }

        var index = 0
        organization.contacts.forEach { contact ->
            list.forEach { ungroup ->
                if(ungroup.userId == contact.userId){
                    index ++
                    contact.check = true
                }
            }
        }
        if(index == organization.contacts.size){
            organization.check = true
            checkFlag = true
        } else {
            organization.check = false
            checkFlag = false
        }
        if(checkFlag){
            ivCheck.setImageDrawable(checkDrawable)
        }else{
            ivCheck.setImageDrawable(unCheckDrawable)
        }
    }
}
