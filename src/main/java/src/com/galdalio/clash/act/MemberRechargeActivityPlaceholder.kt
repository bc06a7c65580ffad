package com.galdalio.clash.act

import com.galdalio.clash.base.BaseActivity

// placeholder: completed by issue 9 — the first-commit MemberRechargeActivity.kt is still on the exclusion
// list; when it comes off, delete this file.
class MemberRechargeActivity : BaseActivity()
