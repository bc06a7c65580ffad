/*
 * Routes callbacks from list clicks, swipe refresh, bottom navigation, accessibility, animation,
 * H5 payment, IME content commits, SQLite setup and OkHttp listener creation onto the single
 * object in target. The kind value picks which concrete type target is cast to in onItemClick,
 * onRefresh and onPayResult; the other methods ignore it. A mismatched kind and target fails with
 * ClassCastException at the cast, not at construction.
 */
package app.adapter

import com.galdalio.clash.util.CommonUtils
import app.ui.handler.ActionRunnable
import kotlinx.coroutines.launch

/**
 * Shared implementation of several callback interfaces. [target] is the object the callback acts on;
 * methods that serve more than one caller pick their body by [kind].
 */
class TaggedCallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : kotlin.properties.ReadOnlyProperty<Any?, Any?>,
    com.chad.library.adapter.base.listener.OnItemClickListener,
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener,
    com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener,
    androidx.core.view.accessibility.AccessibilityManagerCompat.TouchExplorationStateChangeListener,
    com.google.android.material.animation.AnimatableView.Listener,
    com.alipay.sdk.app.H5PayCallback,
    androidx.arch.core.util.Function<Any, Any?>,
    androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener,
    okhttp3.EventListener.Factory {

    /**
     * As a property delegate, every read yields target itself, so the delegated property is a
     * read-only alias for it.
     */
    override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): Any? = this.target

    override fun onItemClick(
        adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>,
        view: android.view.View,
        position: Int,
    ) {
        // Kinds 2 and 3 are node lists in two activities that differ only in their background
        // step; any other kind is treated as the domain-choice dialog.
        when (kind) {
            2 -> with(target as com.galdalio.clash.act.ChangeNodeActivity) {
                val item = adapter.getItem(position) as com.galdalio.clash.entity.ClashNodebBean
                com.pelvarel.vpn.common.log.Log.i("select_node : " + item.name)
                // The node name is persisted under node_select_name_key before the UI update and
                // before the background step starts.
                com.tencent.mmkv.MMKV.defaultMMKV().encode("node_select_name_key", item.name)
                // The old row is redrawn before selectedPosition changes, since notifying
                // afterwards would refresh the wrong row. A second tap toggles off: with selection
                // 3, tapping 3 sets -1 and tapping 5 sets 5.
                nodeListAdapter.notifyItemChanged(nodeListAdapter.selectedPosition)
                nodeListAdapter.selectedPosition = if (nodeListAdapter.selectedPosition != position) position else -1
                nodeListAdapter.notifyItemChanged(position)
                // launch resolves against the activity as its coroutine scope, and Dispatchers.IO
                // keeps the node switch off the main thread.
                launch(kotlinx.coroutines.Dispatchers.IO) {
                    com.pelvarel.vpn.common.log.Log.i("select_node : 切换节点")
                    com.galdalio.clash.utils.PelvarelHelper.pelvarel.selector(item.name)
                }
            }
            3 -> with(target as com.galdalio.clash.act.ChangeNodeTzActivity) {
                val item = adapter.getItem(position) as com.galdalio.clash.entity.ClashNodebBean
                com.pelvarel.vpn.common.log.Log.i("select_node : " + item.name)
                com.tencent.mmkv.MMKV.defaultMMKV().encode("node_select_name_key", item.name)
                nodeListAdapter.notifyItemChanged(nodeListAdapter.selectedPosition)
                nodeListAdapter.selectedPosition = if (nodeListAdapter.selectedPosition != position) position else -1
                nodeListAdapter.notifyItemChanged(position)
                launch(kotlinx.coroutines.Dispatchers.IO) {
                    // Here the background step calls selectFastestNowServer instead of selecting
                    // item.name.
                    com.galdalio.clash.utils.AutoSelectNode.selectFastestNowServer()
                }
            }
            else -> with(target as com.galdalio.clash.view.dialog.DialogDoMainChoose) {
                val item = adapter.getItem(position) as com.galdalio.clash.entity.DomainItemBean
                // An empty or null address skips the host rewrite, but the selection still moves
                // and the listener is still notified.
                if (!android.text.TextUtils.isEmpty(item.address)) {
                    com.tencent.mmkv.MMKV.defaultMMKV().encode("current_host", item.address)
                    val pattern = "https://[^/]+/".toRegex()
                    if (!android.text.TextUtils.isEmpty(com.galdalio.clash.act.UIMainActivity.subUrl)) {
                        val sub = com.galdalio.clash.act.UIMainActivity.subUrl!!
                        val replacement = item.address + "/"
                        val finalSubUrl = sub.replace(pattern, replacement)
                        com.galdalio.clash.act.UIMainActivity.subUrl = finalSubUrl
                        // The static field and the PROFILE_SUB_URL entry are updated together so
                        // the in-memory and persisted values agree.
                        com.tencent.mmkv.MMKV.defaultMMKV().encode("PROFILE_SUB_URL", finalSubUrl)
                    }
                }
                domainListAdapter.notifyItemChanged(domainListAdapter.selectedPosition)
                domainListAdapter.selectedPosition = if (domainListAdapter.selectedPosition != position) position else -1
                domainListAdapter.notifyItemChanged(position)
                onDomainListItemListener.listItemClick()
            }
        }
    }

    override fun onRefresh() {
        when (kind) {
            4 -> with(target as com.galdalio.clash.act.MemberRechargeActivity) {
                // The selection is cleared before the refetch, so a grade from the old list is not
                // kept.
                selectedGrade = null
                val rememberUserName = CommonUtils.getMmkvString("remember_username", "")
                val phToken = CommonUtils.getMmkvString("ph_token", "")
                // decodeString yields null when user_id was never stored, and the !! then throws
                // NullPointerException inside the refresh callback.
                val userId = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("user_id")!!
                viewModel.getPhRechargeInfo(rememberUserName, phToken, userId)
            }
            else -> with(target as com.galdalio.clash.fragment.recharge.RechargeFragment) {
                // Unlike kind 4, this branch also resets the pay button label, and it reads the
                // username through MMKV directly.
                grade = null
                tvPay.text = resources.getString(com.galdalio.clash.R.string.PayNow)
                val rememberUserName = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("remember_username", "")!!
                val phToken = CommonUtils.getMmkvString("ph_token", "")
                val userId = com.tencent.mmkv.MMKV.defaultMMKV().decodeString("user_id")!!
                viewModel.getPhRechargeInfo(rememberUserName, phToken, userId)
            }
        }
    }

    /**
     * Fragments are created on first selection and reused afterwards; true is returned for every
     * item id, including ids that neither branch matches.
     */
    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean =
        with(target as com.galdalio.clash.act.UIMainActivity) {
            when (item.itemId) {
                com.galdalio.clash.R.id.navigation_home -> {
                    if (homeFragment == null) {
                        homeFragment = com.galdalio.clash.fragment.home.HomeFragment()
                    }
                    showFragment(homeFragment!!)
                }
                com.galdalio.clash.R.id.navigation_setting -> {
                    if (settingFragment == null) {
                        settingFragment = com.galdalio.clash.fragment.setting.SettingFragment()
                    }
                    showFragment(settingFragment!!)
                }
            }
            true
        }

    /**
     * Focusable-in-touch-mode is turned on while touch exploration is enabled and off when it is
     * disabled.
     */
    override fun onTouchExplorationStateChanged(enabled: Boolean) {
        (target as com.google.android.material.search.SearchBar).setFocusableInTouchMode(enabled)
    }

    /**
     * Restarting the animator each time it ends makes the animation repeat indefinitely.
     */
    override fun onAnimationEnd() {
        (target as android.animation.Animator).start()
    }

    override fun onCommitContent(
        inputContentInfo: androidx.core.view.inputmethod.InputContentInfoCompat,
        flags: Int,
        opts: android.os.Bundle?,
    ): Boolean {
        var extras = opts
        // Read permission on the URI is requested only on API 25 and above, and only when the IME
        // grants it; if the request fails, the content is rejected after logging.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1 && flags and androidx.core.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION != 0) {
            try {
                inputContentInfo.requestPermission()
            } catch (e: Exception) {
                android.util.Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentUri = inputContentInfo.unwrap() as android.os.Parcelable
            // The caller's bundle is copied rather than modified, or a new one is made when opts
            // is null, before the content info is attached.
            extras = extras?.let { android.os.Bundle(it) } ?: android.os.Bundle()
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentUri)
        }
        // The content URI becomes a single-item clip labelled with the IME's description and
        // tagged as coming from an input method.
        val clip = android.content.ClipData(
            inputContentInfo.description,
            android.content.ClipData.Item(inputContentInfo.contentUri),
        )
        val payload = androidx.core.view.ContentInfoCompat.Builder(clip, androidx.core.view.ContentInfoCompat.SOURCE_INPUT_METHOD)
            .setLinkUri(inputContentInfo.linkUri)
            .setExtras(extras)
            .build()
        // performReceiveContent returns the part the view did not consume, so null means the view
        // took everything and the commit counts as handled.
        return androidx.core.view.ViewCompat.performReceiveContent(target as android.view.View, payload) == null
    }

    /**
     * Applies target as the locale of the database passed in, and always returns null.
     */
    override fun apply(value: Any?): Any? {
        (value as androidx.sqlite.db.SupportSQLiteDatabase).setLocale(target as java.util.Locale)
        return null
    }

    /**
     * Every call receives the same EventListener instance, whichever call it is.
     */
    override fun create(call: okhttp3.Call): okhttp3.EventListener = target as okhttp3.EventListener

    /**
     * All three branches log the result the same way and post an ActionRunnable to the UI thread,
     * using code 4, 5 or 6 for kind 12, 13 or any other kind. Only kind 12 sets isPayed first.
     */
    override fun onPayResult(resultModel: com.alipay.sdk.util.H5PayResultModel) = when (kind) {
        12 -> with(target as com.galdalio.clash.webview.BZYWebViewActivity) {
            com.orhanobut.logger.Logger.d("支付结果返回:${resultModel.resultCode} : ${resultModel.returnUrl}")
            isPayed = true
            runOnUiThread(ActionRunnable(4, resultModel, this))
        }
        13 -> with(target as com.galdalio.clash.webview.BZYWebViewOther) {
            com.orhanobut.logger.Logger.d("支付结果返回:${resultModel.resultCode} : ${resultModel.returnUrl}")
            runOnUiThread(ActionRunnable(5, resultModel, this))
        }
        else -> with(target as com.galdalio.clash.webview.BZYWebViewOtherBiLai) {
            com.orhanobut.logger.Logger.d("支付结果返回:${resultModel.resultCode} : ${resultModel.returnUrl}")
            runOnUiThread(ActionRunnable(6, resultModel, this))
        }
    }
}
