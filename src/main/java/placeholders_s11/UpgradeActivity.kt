package com.galdalio.clash.act

import androidx.appcompat.app.AppCompatActivity

// placeholder: completed by issue 9 (the real file is com/galdalio/clash/act/UpgradeActivity.kt, still on
// the exclusion list; see README.md here). Delete this file when the real one leaves the list.
class UpgradeActivity : AppCompatActivity()
