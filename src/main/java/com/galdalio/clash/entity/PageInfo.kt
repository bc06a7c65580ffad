package com.galdalio.clash.entity

/** Paging state of a list screen: the page to ask for next (from 1) and the page size. */
class PageInfo(val pageSize: Int = 10) {
    var page = 1
        private set

    val isFirstPage: Boolean get() = page == 1

    fun nextPage() {
        page++
    }

    fun reset() {
        page = 1
    }
}
