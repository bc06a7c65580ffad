package com.galdalio.clash.act

import com.galdalio.clash.base.BaseActivity

// placeholder: completed by issue 10 — the first-commit ShareActivity.kt is still on the exclusion list;
// when it comes off, delete this file.
class ShareActivity : BaseActivity()
