package com.galdalio.clash.act

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.handler.LoadInstalledAppsTask
import com.galdalio.clash.R
import com.galdalio.clash.base.BaseActivity
import com.galdalio.clash.entity.AppInfoEntity
import com.galdalio.clash.view.adapter.InstallApplicationAdapter
import com.google.gson.Gson
import com.tencent.mmkv.MMKV

/**
 * The apps of the per-app access mode: every app with a launcher icon, the chosen ones marked; a
 * tap on a row or on the select-all header changes the choice, which is kept at once (MMKV
 * "appSettingInfo", a JSON list of the chosen apps) and shown again next time.
 */
class InstallApplicationActivity : BaseActivity(), InstallApplicationAdapter.OnItemClickListener {

    var savedApps: MutableList<AppInfoEntity> = ArrayList()
    val saveAppPackageSet: MutableSet<String> = HashSet()
    var selectedCount = 0
    var chosenCount = 0
    var allSelected = false
    val iAAdapter = InstallApplicationAdapter()
    lateinit var TVChooseName: TextView
    lateinit var tableTitleCB: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_application)
        showTitleBar(getString(R.string.choose_apps))
        TVChooseName = findViewById(R.id.tv_choose_name)
        tableTitleCB = findViewById(R.id.iv_table_title_cb)
        val list = findViewById<RecyclerView>(R.id.rv_install_application)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = iAAdapter
        iAAdapter.itemClickListener = this
        findViewById<View>(R.id.ll_choose_all).setOnClickListener { chooseAll(!allSelected) }

        showLoading(getString(R.string.loading_apps), this)
        LoadInstalledAppsTask(this).load()
    }

    /** The apps that show a launcher icon, each once. */
    fun getAllLauncherIconPackages(context: Context): MutableList<AppInfoEntity> {
        val pm = context.packageManager
        val apps = ArrayList<AppInfoEntity>()
        for (info in pm.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            val packageName = info.activityInfo.packageName
            if (apps.none { it.packageName == packageName }) {
                apps.add(AppInfoEntity(info.loadLabel(pm).toString(), packageName))
            }
        }
        return apps
    }

    override fun onItemClick(items: MutableList<AppInfoEntity>, position: Int) {
        // A row without a bound position (-1) has nothing to change.
        if (position !in items.indices) return
        items[position].choose = !items[position].choose
        iAAdapter.notifyItemChanged(position)
        keepChosen()
    }

    private fun chooseAll(choose: Boolean) {
        for (info in iAAdapter.items) {
            info.choose = choose
        }
        iAAdapter.notifyDataSetChanged()
        keepChosen()
    }

    /** Keeps the chosen apps and shows the select-all header for them. */
    private fun keepChosen() {
        val chosen = iAAdapter.items.filter { it.choose }
        MMKV.defaultMMKV().encode("appSettingInfo", Gson().toJson(chosen))
        savedApps = chosen.toMutableList()
        saveAppPackageSet.clear()
        chosen.forEach { saveAppPackageSet.add(it.packageName) }
        selectedCount = chosen.size
        allSelected = chosen.isNotEmpty() && chosen.size == iAAdapter.items.size
        chosenCount = if (allSelected) chosen.size else 0
        TVChooseName.text = if (allSelected) {
            getString(R.string.cancel) + getString(R.string.SelectAll)
        } else {
            getString(R.string.SelectAll)
        }
        tableTitleCB.setImageResource(
            when {
                allSelected -> R.drawable.ic_xianzhong
                chosen.isNotEmpty() -> R.drawable.ic_xianzhongjian
                else -> R.drawable.mode_unchecked
            }
        )
    }
}
