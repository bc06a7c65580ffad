package com.galdalio.clash.fragment

import androidx.fragment.app.Fragment

// placeholder: completed by issue 11 — the first-commit NewAccFragment.kt stays on the exclusion list
// until what it needs exists; when it comes off, delete this file. Only the running flag that the
// node and proxy mode screens read (issue 8) is served here.
class NewAccFragment : Fragment() {
    companion object {
        var clashRunning = false
    }
}
