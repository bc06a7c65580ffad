package app.adapter

// placeholder: completed by issue 12 — the first-commit TaggedCallbackAdapter.kt stays on the exclusion
// list until the classes of its other kinds exist; when it comes off, delete this file. Only the main
// screen's bottom navigation (issue 7) is served here, copied verbatim.
class TaggedCallbackAdapter(
    @JvmField val target: Any?,
    @JvmField val kind: Int,
) : com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: android.view.MenuItem): Boolean =
        with(target as com.galdalio.clash.act.UIMainActivity) {
            when (item.itemId) {
                com.galdalio.clash.R.id.navigation_home -> {
                    // Each fragment is created once on first selection and reused afterwards.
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
            // Returning true for every id marks the item selected even when no branch matched.
            true
        }
}
