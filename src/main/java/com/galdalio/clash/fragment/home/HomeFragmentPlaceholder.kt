package com.galdalio.clash.fragment.home

import androidx.fragment.app.Fragment

// placeholder: completed by issue 7 — the first-commit HomeFragment.kt stays on the exclusion list
// until what it needs exists; when it comes off, delete this file. Only the running flag that the
// connection mode screen reads (issue 8) is served here.
class HomeFragment : Fragment() {
    companion object {
        var clashRunning = false
    }
}
