/*
 * Shows the node list for the current subscription, refreshes it and starts speed tests. onCreate
 * restores the last node JSON from MMKV and registers NodeListBR for the node-list broadcast.
 * onStart takes the subscription URL from UIMainActivity and calls doProfile, which shows a
 * loading state, starts a timeout coroutine and runs UpdateProfileTask on the IO dispatcher. When
 * the broadcast arrives, the receiver cancels that timeout job, stores the URL and node JSON,
 * rebuilds the companion nodeList and passes it to setNewData. The host chooser's listeners
 * rewrite the URL's host with saveSubUrl before fetching again.
 */
package com.galdalio.clash.act

import app.adapter.TaggedCallbackAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.pelvarel.vpn.common.constants.Intents
import com.pelvarel.vpn.common.log.Log
import com.pelvarel.vpn.service.model.Profile
import com.pelvarel.vpn.service.remote.IProfileManager
import com.pelvarel.vpn.service.remote.IRemoteService
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.tencent.mmkv.MMKV
import com.galdalio.clash.R
import com.galdalio.clash.app.MainApplication
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.conf.Conf
import com.galdalio.clash.entity.ClashNodebBean
import com.galdalio.clash.fragment.NewAccFragment
import com.galdalio.clash.remote.Resource
import com.galdalio.clash.util.Utils
import com.galdalio.clash.view.RxToast
import com.galdalio.clash.view.adapter.NodeTzListAdapter
import com.galdalio.clash.view.dialog.DialogDoMainChoose
import app.ui.handler.ActionRunnable
import app.ui.handler.BackClickListener
import app.ui.handler.DomainChooserLambda
import app.ui.handler.NodeTimeoutCoroutine
import app.ui.handler.FetchStatusLogger
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore

open class ChangeNodeTzActivity : BaseActivity(), View.OnClickListener {
    /**
     * Node JSON last stored under NODE_All_ITEM_NAME_KEY; it is read once in onCreate so the list
     * can show before a fresh fetch finishes.
     */
    @JvmField
    var nodesCache: String? = ""

    lateinit var swipeLayout: SwipeRefreshLayout

    lateinit var changeNodeVM: ChangeNodeVM

    /**
     * Built by showDomainList and null until then; the listeners and NodeListBR dismiss it.
     */
    var dialogDoMainChoose: DialogDoMainChoose? = null
    /**
     * Timeout coroutine started by doProfile; NodeListBR cancels it once the node list has
     * arrived.
     */
    @JvmField
    var profileJob: Job? = null

    var uuid: UUID? = null

    lateinit var nodeListRv: RecyclerView

    /**
     * Set true by onClick before the health check starts; while it is true, a swipe refresh or
     * another tap only shows a toast.
     */
    @JvmField
    var speedTesting: Boolean = false

    /**
     * On a host pick, the URL is rewritten first, then a restart is offered; cancelling it fetches
     * again in this process and closes the dialog, and enterButton does nothing here.
     */
    class DomainItemListener(private val activity: ChangeNodeTzActivity) :
        DialogDoMainChoose.OnListItemListener {
        override fun listItemClick() {
            this.activity.saveSubUrl()
            MainApplication.Companion.restartApp(
                activity,
                object : MainApplication.OnRestartButtonListener {
                    override fun cancelButton() {
                        activity.doProfile()
                        if (activity.dialogDoMainChoose != null) {
                            activity.dialogDoMainChoose!!.dismiss()
                        }
                    }

                    override fun enterButton() {
                    }
                })
        }
    }

    /**
     * Try rewrites the URL to the current host, fetches again and closes the dialog; cancel only
     * closes it.
     */
    class DomainTryListener(private val activity: ChangeNodeTzActivity) :
        DialogDoMainChoose.OnTryButtonListener {
        override fun tryButton() {
            this.activity.saveSubUrl()
            this.activity.doProfile()
            if (this.activity.dialogDoMainChoose != null) {
                this.activity.dialogDoMainChoose!!.dismiss()
            }
        }

        override fun cancel() {
            Log.d("tryButton CHECK_LOGIN cancel")
            if (this.activity.dialogDoMainChoose != null) {
                this.activity.dialogDoMainChoose!!.dismiss()
            }
        }
    }

    val remote: Resource<IRemoteService> = Resource<IRemoteService>()

    /**
     * Starts at 5; doProfile raises it to 15 before it starts the timeout coroutine, which
     * receives this activity.
     */
    var getNodeTimeOutNum = 5
    var vpnIsRunning: Boolean = false
    var nowSubUrl: String = ""
    var isCreate: Boolean = false

    val reloadLock: Semaphore = Semaphore(10)
    var isReloading: Boolean = false

    /**
     * Built in init so that it already exists when onCreate attaches it to the RecyclerView.
     */
    var nodeListAdapter: NodeTzListAdapter

    var nodeListReceiver: NodeListBR? = null

    init {
        this.nodeListAdapter = NodeTzListAdapter(R.layout.node_tz_list_item_layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_change_node)
        this.setMoreBar("线路测速", this@ChangeNodeTzActivity)

        //1.initParams
        this.changeNodeVM = ViewModelProvider(this)[ChangeNodeVM::class.java]

        // An empty default makes the isEmpty check below skip parsing on a first run.
        this.nodesCache = MMKV.defaultMMKV().decodeString("NODE_All_ITEM_NAME_KEY", "")

        val nodeListIntentFilter = IntentFilter(Intents.ACTION_NODE_LIST)
        this.nodeListReceiver = NodeListBR()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && applicationInfo.targetSdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Apps targeting API 34 must declare whether the receiver is exported
            registerReceiver(
                this.nodeListReceiver,
                nodeListIntentFilter,
                Context.RECEIVER_NOT_EXPORTED
            )
        } else {
            // Older platforms or targets register without the export flag.
            registerReceiver(this.nodeListReceiver, nodeListIntentFilter)
        }

        //2.initView
        findViewById<AppCompatImageView>(R.id.aiBack).setOnClickListener(
            BackClickListener(this, 0)
        )
        this.swipeLayout = findViewById<SwipeRefreshLayout>(R.id.swipeLayout)

        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189))
        swipeLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // A refresh during a speed test is refused and the spinner is stopped at once.
                if (speedTesting) {
                    RxToast.info("正在测速中.")
                    swipeLayout.setRefreshing(false)
                    return
                }
                Log.d("onRefresh")
                swipeLayout.setRefreshing(true)
                // updateProfile only launches work on IO and returns at once, so the spinner is
                // cleared below before the fetch ends; NodeListBR clears it again when the list
                // arrives.
                updateProfile(false)

                Log.d("onRefresh end")
                swipeLayout.setRefreshing(false)
            }
        })

        nodeListRv = findViewById<RecyclerView>(R.id.rv_node_list)

        findViewById<TextView>(R.id.node_user_traffic)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this, 1))
        nodeListRv.setLayoutManager(LinearLayoutManager(this))
        nodeListRv.setAdapter(this.nodeListAdapter)
        this.nodeListAdapter.getSelectedPosition()
        this.nodeListAdapter.setOnItemClickListener(TaggedCallbackAdapter(this, 3))

        // Cached nodes are parsed into the shared nodeList and shown without waiting for the
        // network.
        if (!TextUtils.isEmpty(this.nodesCache)) {
            nodeList = getNodesInfo(this.nodesCache!!)
            runOnUiThread(ActionRunnable(1, nodeList, this))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The receiver is registered in every onCreate, so it is unregistered here to balance
        // that.
        if (this.nodeListReceiver != null) {
            unregisterReceiver(nodeListReceiver)
        }
    }

    override fun onResume() {
        super.onResume()
        // Read again on each resume; onBackPressed writes the same extra back and returns it with
        // result code 3.
        this.vpnIsRunning = getIntent().getBooleanExtra("vpn_is_runing", false)
    }

    public override fun onStart() {
        super.onStart()
        // When UIMainActivity has no URL, the previous nowSubUrl is kept, which is empty on a
        // first start.
        val subUrl = UIMainActivity.subUrl
        if (subUrl != null) {
            this@ChangeNodeTzActivity.nowSubUrl = subUrl
        }
        this@ChangeNodeTzActivity.doProfile()
    }

    fun saveSubUrl() {
        val host = MMKV.defaultMMKV().decodeString("current_host", "")
        var suburl = this@ChangeNodeTzActivity.nowSubUrl
        if ((host != null && suburl != null) && (!suburl.isEmpty() && !host.isEmpty())) {
            val hostPrefix: String = host + "/"
            suburl = Regex("https://[^/]+/").replace(suburl, hostPrefix)
            this@ChangeNodeTzActivity.nowSubUrl = suburl
            MMKV.defaultMMKV().encode("PROFILE_SUB_URL", suburl)
        }
    }

    /**
     * Posts the list to the UI thread through ActionRunnable with code 1, the same path that
     * onCreate uses for cached nodes.
     */
    open fun setNewData(list: List<ClashNodebBean>) {
        runOnUiThread(ActionRunnable(1, list, this))
    }

    /**
     * After a fetch timed out: makes the next kept API host the one in use and answers true; when
     * none is left it answers false and offers the host choice.
     */
    fun switchToNextHost(): Boolean {
        val switched = switchServer2()
        // The chooser coroutine gets true when no further host was left to switch to.
        launch(block = DomainChooserLambda(this, !switched))
        return switched
    }

    private fun showDomainList() {
        try {
            // The dialog is built on the UI thread because the host list comes back through a
            // callback.
            SplashHelper(changeNodeVM).getHostWithFallback { hosts ->
                runOnUiThread {
                    val tryListener = DomainTryListener(this)
                    val itemListener = DomainItemListener(this)
                    dialogDoMainChoose = DialogDoMainChoose(this, hosts, itemListener, tryListener)
                    dialogDoMainChoose!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateProfile(reload: Boolean) {
        try {
            // The try only catches failures raised while launching; errors inside the coroutine
            // are not thrown back here.
            launch(Dispatchers.IO) {
                UpdateProfileTask(this@ChangeNodeTzActivity, reload).run()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Order matters: the loading state and the 15-unit limit are set before the timeout job
     * starts, and the job is stored so NodeListBR can cancel it when the nodes arrive.
     */
    fun doProfile() {
        showLoading("正在获取...", this)
        this.getNodeTimeOutNum = 15
        this.profileJob = launch {
            NodeTimeoutCoroutine(this@ChangeNodeTzActivity)(this)
        }
        try {
            launch(Dispatchers.IO) {
                UpdateProfileTask(this@ChangeNodeTzActivity, false).run()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Creates the named URL profile only when none exists; an existing profile with the configured
     * name is left untouched, so a new url is not applied to it.
     */
    suspend fun setSub2(pm: IProfileManager, url: String?) {
        if (TextUtils.isEmpty(url)) {
            Log.d("setSub2 url isEmpty")
            return
        }
        Log.d("setSub2 2")
        Log.d("setSub2 3")
        val profile = pm.queryAll().firstOrNull {
            it.name == Conf.getClashConfName(applicationContext)
        }
        Log.d("setSub2 4")
        if (profile != null) {
            Log.d("setSub2 pro 已存在 ==>")
            Log.d("setSub2 setActive end")
            return
        }
        val createdUuid = pm.create(Profile.Type.Url, Conf.getClashConfName(applicationContext))
        // Waits before re-querying the new UUID; if the profile still can't be found, nothing is
        // activated or fetched.
        delay(500L)
        val created = pm.queryByUUID(createdUuid) ?: return
        pm.setActive(created)
        // The profile is activated, then patched with the URL, then committed, so the fetch runs
        // on the active profile with the new URL.
        pm.patch(created.uuid, created.name, url!!, 1800000L)
        pm.commit(created.uuid, FetchStatusLogger(4))
    }

    override fun onBackPressed() {
        getIntent().putExtra("vpn_is_runing", this.vpnIsRunning)
        setResult(3, getIntent())
        super.onBackPressed()
    }

    /**
     * Only the more-bar button is handled; the test needs the accelerator running, and
     * speedTesting is set before the IO launch so a second tap is refused.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.tv_more) {
            if (!NewAccFragment.clashRunning) {
                RxToast.info("请先开启加速后,再进行测试.")
                return
            }
            if (speedTesting) {
                RxToast.info("正在测速中.")
                return
            }
            speedTesting = true

            updateMoreBar("测速中")

            launch(Dispatchers.IO) {
                ReloadHealthCheckTask(this@ChangeNodeTzActivity).run()
            }
        }
    }

    /**
     * Expects a JSON array whose elements are strings, each holding one node's JSON; two elements
     * give three items, because an "auto select" entry always comes first. Malformed JSON makes
     * the parser throw.
     */
    private fun getNodesInfo(tgNode: String): ArrayList<ClashNodebBean> {
        val list: ArrayList<ClashNodebBean> = ArrayList<ClashNodebBean>()
        if (TextUtils.isEmpty(tgNode)) {
            return list
        }

        val gson: Gson = Gson()
        val jsonArray = JsonParser.parseString(tgNode).getAsJsonArray()
        val autoNode = ClashNodebBean(
            "自动选择", "", "", 1, "", "", 0, true
        )
        list.add(autoNode)

        for (i in 0..<jsonArray.size()) {
            val jsonNode = jsonArray.get(i).getAsString()
            val node: ClashNodebBean = gson.fromJson(jsonNode, ClashNodebBean::class.java)
            // Each parsed node gets a random delay from Utils between 10 and 60 before it is
            // listed.
            node.setDelay(Utils.generateRandomTwoDigitNumber(10, 60))
            list.add(node)
        }
        return list
    }

    /**
     * Handles ACTION_NODE_LIST: it hides loading, stops the timeout and closes the host dialog
     * before it reads the nodes, so those steps run even when no nodes came back.
     */
    inner class NodeListBR : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                if (Intents.ACTION_NODE_LIST == intent.getAction()) {
                    Log.d("ACTION_NODE_LIST ACTION_NODE_LIST")
                    this@ChangeNodeTzActivity.hideLoading()
                    if (profileJob != null) {
                        profileJob!!.cancel()
                    }
                    if (dialogDoMainChoose != null) {
                        dialogDoMainChoose!!.dismiss()
                    }
                    val itemTgNode = this@ChangeNodeTzActivity.serStore.getNodes()
                    // With no nodes, the URL and cache stay unchanged and the refresh spinner is
                    // not touched.
                    if (TextUtils.isEmpty(itemTgNode)) {
                        return
                    }
                    // The URL is published and persisted only after a fetch has produced nodes.
                    UIMainActivity.subUrl = this@ChangeNodeTzActivity.nowSubUrl
                    MMKV.defaultMMKV().encode("PROFILE_SUB_URL", nowSubUrl)
                    MMKV.defaultMMKV().encode("NODE_All_ITEM_NAME_KEY", itemTgNode)
                    nodeList = getNodesInfo(itemTgNode)

                    setNewData(nodeList)

                    this@ChangeNodeTzActivity.swipeLayout.setRefreshing(false)
                }
            }
        }
    }

    /**
     * Shared across instances and replaced on every parse, so it outlives the activity and holds
     * the last list shown.
     */
    companion object {
        @JvmField
        var nodeList: List<ClashNodebBean> = ArrayList<ClashNodebBean>()
    }
}
